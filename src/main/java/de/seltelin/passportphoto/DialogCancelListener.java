/*
 * Dialog button handler that cancels the dialog it was pressed in, whatever the button; it keeps
 * the MainActivity it was created with.
 */
package de.seltelin.passportphoto;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    DialogCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
