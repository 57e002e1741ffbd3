/*
 * Turns a short tap on a touched view into a click on a given target view. ACTION_DOWN records the
 * time, and an ACTION_UP within 200 ms calls the target's callOnClick if the tap lies above the
 * target's bottom edge. onTouch always returns false, so the touched view still handles the events
 * itself, for example to scroll.
 */
package com.jalnoria.eber.touch;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import java.util.Calendar;

public class TapToClickListener implements View.OnTouchListener {

    private final View view;
    private long downTime;

    public TapToClickListener(View view) {
        this.view = view;
    }

    private void clickIfTapInside(View v, MotionEvent event) {
        int tapY = (int) event.getY();

        int maxHeight = view.getBottom();

        // In a ScrollView the tap's y is shifted by the scroll offset: a tap at y 150 with a
        // scroll of 300 tests 450 against the target's bottom.
        int effectiveTapY = v instanceof ScrollView ? tapY + v.getScrollY() : tapY;

        if (effectiveTapY < maxHeight) {
            view.callOnClick();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = Calendar.getInstance().getTimeInMillis();
                return false;
            case MotionEvent.ACTION_UP:
                long clickDuration = Calendar.getInstance().getTimeInMillis() - downTime;
                long TAP_MAX_DURATION_MILLIS = 200;
                if (clickDuration < TAP_MAX_DURATION_MILLIS) {
                    clickIfTapInside(v, event);
                }
        }

        return false;
    }
}
