package de.seltelin.passportphoto;

import static de.seltelin.passportphoto.AppDriver.grant;
import static de.seltelin.passportphoto.AppDriver.idle;
import static de.seltelin.passportphoto.AppDriver.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void startsWithTemplatesListed() {
        MainActivity activity = startMain();
        Spinner spinner = (Spinner) activity.findViewById(R.id.templateSpinner);
        StringBuilder listed = new StringBuilder("Templates listed:");
        for (int i = 0; i < spinner.getCount(); i++) {
            PassportTemplate template = (PassportTemplate) spinner.getItemAtPosition(i);
            listed.append("\n  ").append(template.getKey()).append(", ").append(template.getDisplayLabel());
        }
        System.out.println(listed);
        // the countries sorted by name, then the portrait without guides
        assertEquals("Germany", ((PassportTemplate) spinner.getItemAtPosition(0)).getKey());
        assertEquals("USA", ((PassportTemplate) spinner.getItemAtPosition(2)).getKey());
        assertFalse(((PassportTemplate) spinner.getItemAtPosition(3)).showGuides);
        View frame = activity.findViewById(R.id.photoFrame);
        assertEquals(45f / 35f, (float) frame.getHeight() / frame.getWidth(), 0.01f);
    }

    @Test
    public void cameraPhotoIsLoadedUprightAndItsFileDeleted() throws Exception {
        MainActivity activity = startMain();
        activity.findViewById(R.id.buttonOne).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity).clearNextStartedActivities();

        grant(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(MainActivity.REQUEST_CAMERA_PERMISSION,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
        Uri uri = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("de.seltelin.passportphoto.provider", uri.getAuthority());

        // the camera app writes a landscape picture taken with the phone turned by 90 degrees
        File picture = File.createTempFile("camera", ".jpg");
        try (OutputStream out = new FileOutputStream(picture)) {
            out.write(AppDriver.jpeg(300, 200));
        }
        ExifInterface exif = new ExifInterface(picture.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            out.write(Files.readAllBytes(picture.toPath()));
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        idle();

        assertEquals(200, activity.photo.getWidth());
        assertEquals(300, activity.photo.getHeight());
        assertEquals(0, AppResources.getTempDirectory().list().length);
    }

    @Test
    public void cameraPhotoIsLoadedWhenTheScreenWasRecreatedMeanwhile() throws Exception {
        startMain();
        grant(Manifest.permission.CAMERA);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.buttonOne).performClick();
        Intent request = shadowOf(controller.get()).getNextStartedActivity();
        // the screen turns while the camera app is open
        MainActivity recreated = controller.recreate().get();
        try (OutputStream out = recreated.getContentResolver().openOutputStream(
                (Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(AppDriver.jpeg(300, 200));
        }
        shadowOf(recreated).receiveResult(request, Activity.RESULT_OK, null);
        idle();
        assertEquals(300, recreated.photo.getWidth());
    }

    @Test
    public void deniedCameraPermissionStartsNoCamera() {
        MainActivity activity = startMain();
        activity.findViewById(R.id.buttonOne).performClick();
        shadowOf(activity).clearNextStartedActivities();
        activity.onRequestPermissionsResult(MainActivity.REQUEST_CAMERA_PERMISSION,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void galleryPhotoCoversTheFrame() {
        MainActivity activity = startMain();
        AppDriver.pickPhoto(activity, 400, 300);
        assertEquals(400, activity.photo.getWidth());
        View frame = activity.findViewById(R.id.photoFrame);
        float scale = AppResources.getScale(activity.photoMatrix);
        assertEquals(frame.getHeight(), 300 * scale, 1f);
        assertTrue(400 * scale >= frame.getWidth());
    }

    @Test
    public void chosenTemplateShapesTheFrameAndIsKept() {
        MainActivity activity = startMain();
        ((Spinner) activity.findViewById(R.id.templateSpinner)).setSelection(2);
        idle();
        assertEquals(51f, AppResources.photoSize.widthMm, 0f);
        View frame = activity.findViewById(R.id.photoFrame);
        assertEquals(frame.getWidth(), frame.getHeight());

        MainActivity restarted = startMain();
        assertEquals(2, ((Spinner) restarted.findViewById(R.id.templateSpinner)).getSelectedItemPosition());
    }

    @Test
    public void oneFingerMovesAndTwoFingersZoomThePhoto() {
        MainActivity activity = startMain();
        AppDriver.pickPhoto(activity, 400, 300);
        View frame = activity.findViewById(R.id.photoFrame);
        float[] before = values(activity.photoMatrix);

        touch(frame, MotionEvent.ACTION_DOWN, 50, 50);
        touch(frame, MotionEvent.ACTION_MOVE, 70, 80);
        touch(frame, MotionEvent.ACTION_UP, 70, 80);
        float[] moved = values(activity.photoMatrix);
        assertEquals(before[Matrix.MTRANS_X] + 20, moved[Matrix.MTRANS_X], 0.01f);
        assertEquals(before[Matrix.MTRANS_Y] + 30, moved[Matrix.MTRANS_Y], 0.01f);

        touch(frame, MotionEvent.ACTION_DOWN, 50, 100);
        touch(frame, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 100, 150, 100);
        touch(frame, MotionEvent.ACTION_MOVE, 0, 100, 200, 100);
        assertEquals(2 * moved[Matrix.MSCALE_X], values(activity.photoMatrix)[Matrix.MSCALE_X], 0.001f);
    }

    @Test
    public void outputCutsTheFramedPartAtThePhotosResolution() {
        MainActivity activity = startMain();
        AppDriver.pickPhoto(activity, 400, 300);
        activity.findViewById(R.id.buttonFour).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity).clearNextStartedActivities();

        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(MainActivity.REQUEST_WRITE_PERMISSION,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OutputActivity.class.getName(), intent.getComponent().getClassName());
        Bitmap cut = AppResources.pendingBitmap;
        assertEquals(300, cut.getHeight());
        assertEquals(35f / 45f, (float) cut.getWidth() / cut.getHeight(), 0.01f);
        // the middle of the photo, where red meets blue, stays in the middle
        assertTrue(Color.red(cut.getPixel(cut.getWidth() / 2 - 10, 150)) > 200);
        assertTrue(Color.blue(cut.getPixel(cut.getWidth() / 2 + 10, 150)) > 200);
    }

    @Test
    public void outputWithoutPhotoOffersTheGallery() {
        MainActivity activity = startMain();
        activity.findViewById(R.id.buttonFour).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.No_photo_loaded), shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());

        activity.findViewById(R.id.buttonFour).performClick();
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    @Config(qualifiers = "w800dp-h400dp")
    public void wideScreenWidensTheSidePanelAndFitsTheFrameBeside() {
        MainActivity activity = startMain();
        assertEquals(View.GONE, activity.sidePanelHint.getVisibility());
        View frame = activity.findViewById(R.id.photoFrame);
        int space = activity.rootLayout.getWidth() - activity.sidePanel.getWidth();
        assertEquals(activity.rootLayout.getHeight(), frame.getHeight());
        assertTrue(frame.getWidth() < space);
    }

    private static float[] values(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    private static void touch(View view, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
