/*
 * Turns raw touches on a RecyclerView into item tap and long-press callbacks. Intercepted events
 * are fed to a GestureDetector. A completed single tap is reported from onInterceptTouchEvent, and
 * a long press from the detector's own callback. Positions come from getChildAdapterPosition, so
 * they can be RecyclerView.NO_POSITION for a child being removed.
 */
package com.jalnoria.eber.interfaces;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {
    private RecyclerItemListener listener;
    private GestureDetector gestureDetector;

    public RecyclerItemTouchListener(Context context, final RecyclerView recyclerView, final RecyclerItemListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent return true for the lifting
                // event of a single tap, and that is what triggers onItemTap.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The detector calls this once a press is held long enough, and the child is
                // looked up from the press position.
                View touchedView =
                        recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (touchedView != null && listener!=null) {
                    listener.onItemLongPress(touchedView,recyclerView.getChildAdapterPosition(touchedView));
                }
            }
        });
    }
    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {

        View touchedView =
                recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (touchedView != null && listener!=null && gestureDetector.onTouchEvent(e)) {
            listener.onItemTap(touchedView,recyclerView.getChildAdapterPosition(touchedView));
        }
        // Returning false lets the RecyclerView keep scrolling and lets its children still receive
        // the touch.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

}
