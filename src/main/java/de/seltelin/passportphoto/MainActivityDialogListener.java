/*
 * Dialog button listener that forwards every click to MainActivity.handleDialogClick, whichever
 * button was pressed; the which argument is ignored.
 */
package de.seltelin.passportphoto;

import android.content.DialogInterface;

class MainActivityDialogListener  implements DialogInterface.OnClickListener{
	
	final MainActivity activity;
	
	MainActivityDialogListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) { activity.handleDialogClick(); }
}
