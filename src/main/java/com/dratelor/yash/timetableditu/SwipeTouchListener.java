/*
 * Turns flings on a view into four direction callbacks, which subclasses override because the base
 * versions do nothing. Horizontal wins when its distance is larger than the vertical distance, and
 * the winning distance must exceed SWIPE_DISTANCE pixels; fling velocity is not checked.
 */
package com.dratelor.yash.timetableditu;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {

    private static final int SWIPE_DISTANCE = 100;
    private final GestureDetector gestureDetector;

    public SwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down makes onTouch report the gesture as handled, so the view
                // keeps receiving the later events and onFling can fire.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float dx = e2.getX() - e1.getX(), dy = e2.getY() - e1.getY();
                // dx -150 and dy 40 is a left swipe. dx 60 and dy 120 fails the horizontal test
                // and becomes a down swipe.
                if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > SWIPE_DISTANCE) {
                    if (dx > 0) onSwipeRight();
                    else onSwipeLeft();
                    return true;
                } else if (Math.abs(dy) > SWIPE_DISTANCE) {
                    if (dy > 0) onSwipeDown();
                    else onSwipeUp();
                    return true;
                }
                // A fling shorter than 100 pixels in both directions is left unhandled.
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }
}
