package de.seltelin.passportphoto;

import static de.seltelin.passportphoto.AppDriver.idle;
import static de.seltelin.passportphoto.AppDriver.startMain;
import static de.seltelin.passportphoto.AppDriver.startOutput;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = OutputActivityTest.PrintManagerRecorder.class)
public class OutputActivityTest {

    /** Robolectric has no print service: this records what the app hands to PrintManager.print. */
    @Implements(PrintManager.class)
    public static class PrintManagerRecorder {
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            adapter = documentAdapter;
            return null;
        }
    }

    private static Dialog openSheet(OutputActivity output, int imageId) {
        output.findViewById(imageId).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogTitle(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.textViewDialogTitle)).getText().toString();
    }

    private static boolean ratingPromptShown() {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        return prompt != null && prompt.isShowing() && "Rate this app".equals(shadowOf(prompt).getTitle().toString());
    }

    @Test
    public void showsThePhotoAndTheSheetsLabelledInCm() {
        OutputActivity output = startOutput(startMain()).get();
        int[] images = {R.id.imageSingleImage, R.id.image9x13, R.id.image10x13, R.id.image10x15, R.id.image11x15, R.id.image13x18};
        for (int id : images) {
            assertTrue(((ImageView) output.findViewById(id)).getDrawable() instanceof BitmapDrawable);
        }
        assertEquals("10 x 15", ((TextView) output.findViewById(R.id.textView10x15)).getText().toString());
        assertEquals("35 x 45 mm", ((TextView) output.findViewById(R.id.textViewSingleImage)).getText().toString());
        // the single photo with its border of 2 px on each side
        Bitmap single = ((BitmapDrawable) ((ImageView) output.findViewById(R.id.imageSingleImage)).getDrawable()).getBitmap();
        assertEquals(AppResources.pendingBitmap.getWidth() + 4, single.getWidth());
    }

    @Test
    public void sheetHoldsAsManyCopiesAsFitTurnedWhenMoreFitThatWay() {
        OutputActivity output = startOutput(startMain()).get();
        Dialog dialog = openSheet(output, R.id.image9x13);
        assertTrue(dialogTitle(dialog).startsWith("9 x 13\n"));
        assertEquals(2, output.columns);
        assertEquals(2, output.rows);

        // upright 2 x 3 copies fit on 10 x 15, turned 2 x 4
        openSheet(output, R.id.image10x15);
        assertEquals(2, output.columns);
        assertEquals(4, output.rows);
        assertEquals(8, output.photoCount);
    }

    @Test
    public void saveWritesTheJpegWithItsDpiThenPromptsForRating() throws Exception {
        OutputActivity output = startOutput(startMain()).get();
        openSheet(output, R.id.image10x13).findViewById(R.id.buttonDialogSave).performClick();
        idle();

        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures/Passport Photo");
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        String name = saved[0].getName();
        assertTrue(name, name.matches("Passport_Photo_Germany_35_x_45_mm_10_x_13_\\d{8}_\\d{6}_DPI_\\d+\\.jpg"));
        int dpi = Integer.parseInt(name.replaceAll(".*_DPI_(\\d+)\\.jpg", "$1"));

        byte[] jpeg = Files.readAllBytes(saved[0].toPath());
        // the JFIF header, behind the EXIF block that the app writes before it
        int jfif = new String(jpeg, "ISO-8859-1").indexOf("JFIF\0");
        assertEquals(1, jpeg[jfif + 7]);
        assertEquals(dpi, ((jpeg[jfif + 8] & 0xff) << 8) | (jpeg[jfif + 9] & 0xff));
        assertEquals(dpi, ((jpeg[jfif + 10] & 0xff) << 8) | (jpeg[jfif + 11] & 0xff));
        ExifInterface exif = new ExifInterface(saved[0].getPath());
        assertEquals(dpi, exif.getAttributeDouble(ExifInterface.TAG_X_RESOLUTION, 0), 0);
        assertEquals(dpi, exif.getAttributeDouble(ExifInterface.TAG_Y_RESOLUTION, 0), 0);
        assertTrue(exif.getAttribute(ExifInterface.TAG_SOFTWARE).startsWith("Passport Photo"));
        assertEquals("Passport Photo: 35.0 x 45.0", AppResources.readUserComment(saved[0].getPath()));
        assertEquals(dpi, AppResources.readDpi(saved[0], 72));

        assertTrue(ShadowAlertDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && output.getString(R.string.The_image_was_successfully_saved).equals(
                        shadowOf((AlertDialog) d).getMessage().toString())));
        assertTrue(ratingPromptShown());
    }

    @Test
    public void failedSaveShowsTheErrorAndTheAppGoesOn() throws Exception {
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        pictures.mkdirs();
        // a file where the app's folder should be: the folder can't be written
        assertTrue(new File(pictures, "Passport Photo").createNewFile());
        OutputActivity output = startOutput(startMain()).get();
        openSheet(output, R.id.image9x13).findViewById(R.id.buttonDialogSave).performClick();
        idle();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(output.getString(R.string.Error), shadowOf(error).getTitle().toString());
        assertFalse(output.isFinishing());
        assertNotNull(openSheet(output, R.id.image10x15));
    }

    @Test
    public void shareSendsTheJpegThroughTheFileProviderThenPromptsForRating() throws Exception {
        ActivityController<OutputActivity> controller = startOutput(startMain());
        OutputActivity output = controller.get();
        openSheet(output, R.id.image13x18).findViewById(R.id.buttonDialogShare).performClick();
        idle();

        Intent chooser = shadowOf(output).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Passport Photo Germany 35 x 45 mm (13 x 18)", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("13 x 18 (5.12 x 7.09 inch)", share.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("de.seltelin.passportphoto.provider", uri.getAuthority());
        try (InputStream jpeg = output.getContentResolver().openInputStream(uri)) {
            assertEquals(0xFFD8, (jpeg.read() << 8) | jpeg.read());
        }

        controller.pause().stop();
        shadowOf(output).receiveResult(chooser, Activity.RESULT_OK, null);
        idle();
        assertTrue(ratingPromptShown());
    }

    @Test
    public void printHandsThePdfAdapterAndKeepsThePrintSettings() throws Exception {
        ActivityController<OutputActivity> controller = startOutput(startMain());
        OutputActivity output = controller.get();
        openSheet(output, R.id.image10x15).findViewById(R.id.buttonDialogPrint).performClick();
        idle();
        assertNotNull(PrintManagerRecorder.adapter);

        PrintAttributes attributes = new PrintAttributes.Builder()
                .setMediaSize(new PrintAttributes.MediaSize("photo", "Photo 4x6", 4000, 6000))
                .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                .setResolution(new PrintAttributes.Resolution("r", "r", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        final PrintDocumentInfo[] laidOut = new PrintDocumentInfo[1];
        PrintManagerRecorder.adapter.onLayout(null, attributes, new CancellationSignal(),
                new PrintDocumentAdapter.LayoutResultCallback() {
                    @Override
                    public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                        laidOut[0] = info;
                    }
                }, null);
        assertTrue(laidOut[0].getName().matches("Passport_Photo_Germany_35_x_45_mm_10_x_15_.*_DPI_\\d+\\.pdf"));
        assertEquals(1, laidOut[0].getPageCount());
        idle();
        PrintAttributes next = AppResources.getPrintAttributes();
        assertEquals(6000, next.getMediaSize().getHeightMils());
        assertEquals(PrintAttributes.COLOR_MODE_COLOR, next.getColorMode());

        // the PDF page can't be written here (PdfDocument has no native side): the failure is reported
        final CharSequence[] failed = new CharSequence[1];
        PrintManagerRecorder.adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES},
                ParcelFileDescriptor.open(File.createTempFile("print", ".pdf"), ParcelFileDescriptor.MODE_READ_WRITE),
                new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFailed(CharSequence error) {
                        failed[0] = error;
                    }
                });
        assertNotNull(failed[0]);

        controller.pause().resume();
        assertTrue(ratingPromptShown());
    }

    @Test
    public void readDpiFallsBackToTheFileName() throws Exception {
        AppResources.setContext(RuntimeEnvironment.getApplication());
        File folder = Files.createTempDirectory("dpi").toFile();
        File named = new File(folder, "Share_128x160_DPI_200.jpg");
        Files.write(named.toPath(), AppDriver.jpeg(20, 20));
        assertEquals(200, AppResources.readDpi(named, 72));
        File plain = new File(folder, "plain.jpg");
        Files.write(plain.toPath(), AppDriver.jpeg(20, 20));
        assertEquals(72, AppResources.readDpi(plain, 72));
    }
}
