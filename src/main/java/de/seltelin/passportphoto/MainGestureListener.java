/*
 * Gesture listener that reports every double tap as consumed by returning true, without acting on
 * it; it keeps its MainActivity.
 */
package de.seltelin.passportphoto;

import android.view.MotionEvent;

class MainGestureListener extends NoOpGestureListener {
    final MainActivity activity;

    MainGestureListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean onDoubleTap (MotionEvent e) {
        return true;
    }
}
