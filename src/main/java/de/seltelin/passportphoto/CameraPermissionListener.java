/*
 * A dialog button listener that, whatever button is clicked, asks the system for the camera
 * permission on behalf of the given Activity. The answer arrives in that Activity's permission
 * callback under MainActivity.REQUEST_CAMERA_PERMISSION.
 */
package de.seltelin.passportphoto;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

final class CameraPermissionListener implements DialogInterface.OnClickListener {

    final Context context;

    CameraPermissionListener(Context context)
    {
        this.context = context;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onClick(DialogInterface dialog, int which) {
        // The stored context must be an Activity, or this cast throws ClassCastException.
        android.support.v4.app.ActivityCompat.requestPermissions((Activity) context,
                new String[]{ Manifest.permission.CAMERA }, MainActivity.REQUEST_CAMERA_PERMISSION );

    }
}
