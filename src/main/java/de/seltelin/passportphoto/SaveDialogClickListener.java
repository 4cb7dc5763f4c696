/*
 * Click handler that closes its dialog and then asks OutputActivity to save the bitmap under the
 * file name it was given at construction.
 */
package de.seltelin.passportphoto;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;

class SaveDialogClickListener implements View.OnClickListener {
	
	final OutputActivity activity;
	final Dialog dialog;
	final Bitmap bitmap;
	final String fileName;
	
	SaveDialogClickListener(OutputActivity activity, Dialog dialog, Bitmap bitmap, String fileName) {
		
		this.activity = activity;
		this.dialog = dialog;
		this.bitmap = bitmap;
		this.fileName = fileName;
	}
	
	@Override
	public void onClick(View v) {
		this.dialog.dismiss();
		activity.saveBitmap(bitmap, fileName);
	}

}
