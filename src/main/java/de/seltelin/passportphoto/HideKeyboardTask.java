/*
 * Runnable that hides the soft keyboard for the activity's window, so the hiding can be posted and
 * run later.
 */
package de.seltelin.passportphoto;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardTask implements Runnable {
	
	final OutputActivity activity;
	
	HideKeyboardTask(OutputActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = activity.getCurrentFocus();
		// When nothing has focus, a new View takes its place, so a view is always there to ask for
		// a window token.
		if(v == null) v = new View(activity);
		// The input method service may come back null, and then nothing is done.
		if(imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
