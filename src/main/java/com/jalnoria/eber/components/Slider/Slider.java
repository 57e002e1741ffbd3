/*
 * A FrameLayout that hosts a vertically draggable panel. It inflates its own frame and sends child
 * views added later into the inner panel. It moves the frame as the user drags the handle or the
 * panel. A touch goes down, then move, then up or cancel. On release, the SliderCoordinator reads
 * SliderState to choose between animating to the open Y or the closed Y, and the same coordinator
 * supplies the targets for open, close and snapClosed. SliderState keeps the frame's Y at
 * construction as its start, and its max height is refreshed on every global layout.
 */
package com.jalnoria.eber.components.Slider;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.jalnoria.eber.StyleableAttrIds;
import com.queencar.users.R;

public class Slider extends FrameLayout {
    /**
     * True only between a down event on a slider that is not fixed and the following up or cancel.
     * Move events are ignored at other times.
     */
    private boolean dragging = false;
    /**
     * Milliseconds of animation per pixel travelled. It is computed once in init from the screen
     * size.
     */
    private float speedFactor = 1;
    /**
     * Set when an open or close animation starts and by snapClosed. Dragging by hand does not
     * change it.
     */
    private boolean expanded = false;

    SliderState state;

    /**
     * Y of the down event in the touched view's coordinates. Each move measures its offset from
     * this value.
     */
    float touchStartY = 0;
    /**
     * When true, down events no longer start a drag. A release still snaps the slider by its
     * position.
     */
    boolean fixed = false;

    private SliderCoordinator coordinator = new DefaultSliderCoordinator();

    /**
     * Both the handle and the panel share this listener. Returning false leaves the event
     * unconsumed, so the view's own touch handling still runs afterwards.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            v.performClick();

            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    Slider.this.onTouchMove(v, event);
                    break;

                // A parent that takes over the drag sends cancel instead of up.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    Slider.this.onTouchUp(v, event);
                    break;

                case MotionEvent.ACTION_DOWN:
                    Slider.this.onTouchDown(v, event);
                    break;
            }
            return false;
        }
    };

    private ViewGroup topContent;
    private ViewGroup panelContent;
    private ViewGroup tripStatusLayout;
    private View contentView;
    private View sliderButton;

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Sets the state's max height to the panel's height plus the trip status height, for example
     * 600 + 150 = 750. This runs on every global layout and replaces the screen height set in
     * init.
     */
    private void updatePeekHeight() {
        state.setMaxHeight(panelContent.getHeight() + tripStatusLayout.getHeight());
    }

    public void setSliderButtonVisible(boolean visible) {
        sliderButton.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (contentView == null || panelContent == null) {
            // we may get here as a result of one of the constructors being called,
            // but the content views haven't been set up yet.
            super.addView(child, index, params);
        } else {
            // Children added after init go into the inner panel and are also recorded in state in
            // the order they were added. TrackedViewsCoordinator uses those positions as its
            // indices.
            panelContent.addView(child, index, params);
            state.addChild(child);
        }
    }

    /**
     * Jumps straight to the coordinator's closed Y with no animation and marks the slider
     * collapsed.
     */
    public void snapClosed() {
        expanded = false;
        contentView.clearAnimation();
        contentView.setY(getSlideOutDestinationY());
    }

    /**
     * The order matters: the frame must be added before the findViewById lookups, because they
     * search this view's children. topContent must be found before custom content is inflated into
     * it. State is created last, so its start Y is the frame's Y during construction, before any
     * layout.
     */
    protected void init(Context context, AttributeSet attrs) {
        contentView = FrameLayout.inflate(getContext(), R.layout.new_component_slider, null);
        // panelContent is still null at this point, so addView hands the frame to the FrameLayout
        // itself instead of redirecting it.
        addView(contentView);
        sliderButton = findViewById(R.id.sliderButton);
        panelContent = findViewById(R.id.panelContent);
        tripStatusLayout = findViewById(R.id.layout_trip_status);
        topContent = (ViewGroup) findViewById(R.id.topContent);

        inflateCustomContent(context, attrs);

        state = new SliderState((ViewGroup) contentView);

        ViewTreeObserver vto = contentView.getViewTreeObserver();
        // The listener is registered only on a live observer. Once registered, it runs on every
        // layout pass, not just the first.
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(() -> updatePeekHeight());
        }

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Example: 2000 px tall at density 2.5 gives 800 × 0.0007 = 0.56 ms per pixel, so a 500 px
        // slide takes 280 ms.
        speedFactor = displayMetrics.heightPixels / displayMetrics.density * 0.0007f;

        sliderButton.setOnTouchListener(touchListener);
        panelContent.setOnTouchListener(touchListener);

        // The full screen height in pixels is only a starting value. The first layout callback
        // replaces it through updatePeekHeight.
        state.setMaxHeight(displayMetrics.heightPixels);
    }

    /**
     * Reads index 0 of sliderAttrs. If it is set, that layout is inflated into topContent. The
     * TypedArray is recycled whether or not a value was found.
     */
    protected void inflateCustomContent(Context context, AttributeSet attrs) {
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, StyleableAttrIds.sliderAttrs);
        if (styledAttributes.hasValue(0)) {
            int customContentLayout = styledAttributes.getResourceId(0, 0);
            FrameLayout.inflate(getContext(), customContentLayout, topContent);
        }

        styledAttributes.recycle();
    }

    public boolean isExpanded() {
        return expanded;
    }

    protected float getSlideInDestinationY() {
        return coordinator.getOpenY(state);
    }

    protected float getSlideOutDestinationY() {
        return coordinator.getClosedY(state);
    }

    /**
     * A down event records the start point only when the slider is not fixed. Otherwise later
     * moves are ignored.
     */
    protected void onTouchDown(View v, MotionEvent event) {
        if (!fixed) {
            dragging = true;
            touchStartY = event.getY();
        }
    }

    protected void onTouchMove(View v, MotionEvent event) {
        if (dragging) {
            // Adds the pointer's offset from the down point to the frame's Y. For example, a frame
            // at 300, a down at 40 and a move to 70 give 330. Values above the start Y are
            // clamped, so the panel can't be pulled past its open position.
            float newTranslationY = contentView.getY() + event.getY() - touchStartY;
            if (newTranslationY < state.getStartY()) {
                newTranslationY = state.getStartY();
            }
            contentView.setY(newTranslationY);
        }
    }

    /**
     * Runs on every up or cancel, even when no drag started, so the slider always snaps to open or
     * closed based on where the frame now sits.
     */
    protected void onTouchUp(View v, MotionEvent event) {
        touchStartY = 0;
        dragging = false;
        if (coordinator.isPastMidpoint(state)) {
            close();
        } else {
            open();
        }
    }

    public void open() {
        animateOpen(null);
    }

    /**
     * expanded is set as soon as the animation starts, not when it ends. Example: going from Y 800
     * to 200 at 0.56 ms per pixel takes 600 × 0.56 = 336 ms. If the frame is already at the
     * destination, the duration is 0.
     */
    public void animateOpen(Animator.AnimatorListener listener) {
        expanded = true;
        final float destinationY = getSlideInDestinationY();
        final float distance = Math.abs(destinationY - contentView.getY());
        contentView.clearAnimation();
        contentView.animate()
                .translationY(destinationY)
                .setDuration((long) (distance * speedFactor))
                .setListener(listener);
    }

    public void close() {
        animateClose(null);
    }

    /**
     * Mirrors animateOpen but heads to the coordinator's closed Y and clears expanded.
     */
    public void animateClose(Animator.AnimatorListener listener) {
        expanded = false;
        final float destinationY = getSlideOutDestinationY();
        final float distance = Math.abs(destinationY - contentView.getY());
        contentView.clearAnimation();
        contentView.animate()
                .translationY(destinationY)
                .setDuration((long) (distance * speedFactor))
                .setListener(listener);
    }

    /**
     * Only later down events check this flag. A drag already under way continues.
     */
    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    /**
     * Must not be null, because every release, open and close asks the coordinator for its target.
     * The new coordinator applies from the next such call.
     */
    public void setSliderCoordinator(SliderCoordinator coordinator) {
        this.coordinator = coordinator;
    }
}
