/*
 * Stand-in for the AppRater rating library (https://github.com/delight-im/AppRater), which no
 * package registry serves. show() asks the user in a plain dialog to rate the app; its positive
 * button opens the app's store page, the other button closes the dialog.
 */
package lib.rating.prompt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class PromptHelper implements DialogInterface.OnClickListener {

    private final Activity activity;

    public PromptHelper(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you like this app, please take a moment to rate it. Thank you!")
                .setPositiveButton("Rate now", this)
                .setNegativeButton("No, thanks", null)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException ignored) {
            // no store app on this device
        }
    }
}
