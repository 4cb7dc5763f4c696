/*
 * Click handler that closes its dialog and passes the stored bitmap, file name, subject and body
 * to OutputActivity.sendBitmap. All four values are fixed when the listener is built, so sending
 * different content needs a new listener.
 */
package de.seltelin.passportphoto;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;

class ExportDialogClickListener implements View.OnClickListener {
	
	final OutputActivity activity;
	final Dialog dialog;
	final Bitmap bitmap;
	final String fileName;
	final String subject;
	final String body;
	
	ExportDialogClickListener(OutputActivity activity, Dialog dialog, Bitmap bitmap, String fileName, String subject, String body) {
		
		this.activity = activity;
		this.dialog = dialog;
		this.bitmap = bitmap;
		this.fileName = fileName;
		this.subject = subject;
		this.body = body;
	}
	
	@Override
	public void onClick(View v) {
		this.dialog.dismiss();
		activity.sendBitmap(bitmap, fileName, subject, body);
	}

}
