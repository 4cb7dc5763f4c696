/*
 * Gesture callbacks that report down, scroll, fling and confirmed single tap as handled while
 * doing nothing, and that ignore long press.
 */
package de.seltelin.passportphoto;

import android.view.GestureDetector;
import android.view.MotionEvent;

// gesture listener that consumes gestures without reacting to them
class NoOpGestureListener extends GestureDetector.SimpleOnGestureListener{

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true from onDown lets GestureDetector go on to deliver the later scroll, fling
		// and tap events, which are then swallowed here.
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return true;		
	}
}
