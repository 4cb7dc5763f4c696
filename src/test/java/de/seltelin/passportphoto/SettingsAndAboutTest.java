/*
 * Robolectric tests, run with native graphics, that drive the app's activities the way a user
 * would and check that settings chosen in SettingsActivity reach the rest of the app. Settings are
 * opened through MainActivity's button, and the Intent it records is used to build the next
 * activity. The tests then read the chosen unit, print correction and border flag back from the
 * AppResources getters. They also check that these values reach the template spinner, the
 * OutputActivity labels and photo, and the position of the photo in the print layout. A last test
 * opens the About screen from the options menu and checks its texts.
 */
package de.seltelin.passportphoto;

import static de.seltelin.passportphoto.AppDriver.idle;
import static de.seltelin.passportphoto.AppDriver.startMain;
import static de.seltelin.passportphoto.AppDriver.startOutput;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.pdf.PdfDocument;
import android.os.CancellationSignal;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsAndAboutTest {

    /** Opens the settings through MainActivity's settings button. */
    private static SettingsActivity openSettings(MainActivity main) {
        main.findViewById(R.id.buttonThree).performClick();
        // The shadow records the Intent that MainActivity started, and building SettingsActivity
        // from it matches a real launch, including any extras.
        Intent intent = shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        return settings;
    }

    /**
     * The settings activity is left open, because test one shows the unit is stored as soon as the
     * radio button is clicked.
     */
    private static void chooseInch(MainActivity main) {
        SettingsActivity settings = openSettings(main);
        settings.findViewById(R.id.radioButtonInch).performClick();
    }

    @Test
    public void settingsAreSavedAndShownAgain() {
        MainActivity main = startMain();
        SettingsActivity settings = openSettings(main);
        assertTrue(((RadioButton) settings.findViewById(R.id.radioButtonCm)).isChecked());
        settings.findViewById(R.id.radioButtonInch).performClick();
        assertEquals(AppResources.MeasuringUnit.INCH, AppResources.getMeasuringUnit());

        // A start value of 50 is the default, and moving to 60 shows 102.0 % on the label and
        // stores a factor of 2.
        SeekBar seekBar = (SeekBar) settings.findViewById(R.id.seekBarPrintCorrection);
        assertEquals(50, seekBar.getProgress());
        seekBar.setProgress(60);
        assertEquals("Print correction factor 102.0 %",
                ((TextView) settings.findViewById(R.id.textViewPrintCorrection)).getText().toString());
        // A drag is ended by hand through the recorded listener before the stored factor is
        // checked, since setProgress alone does not fire onStopTrackingTouch.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(2f, AppResources.getPrintCorrection(), 0f);

        settings.findViewById(R.id.switchDrawBorder).performClick();
        assertFalse(AppResources.getDrawBorder());

        // A second SettingsActivity is built from a new Intent, so its controls must show the
        // saved values rather than state left in the first one.
        SettingsActivity again = openSettings(main);
        assertTrue(((RadioButton) again.findViewById(R.id.radioButtonInch)).isChecked());
        assertEquals(60, ((SeekBar) again.findViewById(R.id.seekBarPrintCorrection)).getProgress());
        assertFalse(((Switch) again.findViewById(R.id.switchDrawBorder)).isChecked());
    }

    @Test
    public void inchReachesTheTemplateListAndTheOutputScreen() {
        // A controller is kept so that pause and resume can be driven after the unit changes, and
        // the spinner is read only after MainActivity has resumed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        chooseInch(controller.get());
        controller.pause().resume();
        idle();
        Spinner spinner = (Spinner) controller.get().findViewById(R.id.templateSpinner);
        // 35 x 45 mm divided by 25.4 gives 1.378 x 1.772 inch.
        assertEquals("1.378 x 1.772 inch",
                ((TextView) spinner.getSelectedView().findViewById(R.id.SizeString)).getText().toString());

        OutputActivity output = startOutput(controller.get()).get();
        assertEquals("4\" x 6\"", ((TextView) output.findViewById(R.id.textView10x15)).getText().toString());
        assertEquals("1.378\" x 1.772\"", ((TextView) output.findViewById(R.id.textViewSingleImage)).getText().toString());
    }

    @Test
    public void borderSettingReachesTheOutputPhotos() {
        MainActivity main = startMain();
        // The border switch starts on (test one turns it off with one click), so this click turns
        // the border off.
        openSettings(main).findViewById(R.id.switchDrawBorder).performClick();
        OutputActivity output = startOutput(main).get();
        Bitmap single = ((BitmapDrawable) ((ImageView) output.findViewById(R.id.imageSingleImage)).getDrawable()).getBitmap();
        // With the border off, the single photo keeps the width of AppResources.pendingBitmap.
        assertEquals(AppResources.pendingBitmap.getWidth(), single.getWidth());
    }

    @Test
    public void printCorrectionScalesThePrintedSize() throws Exception {
        SettingsActivity settings = openSettings(startMain());
        SeekBar seekBar = (SeekBar) settings.findViewById(R.id.seekBarPrintCorrection);
        seekBar.setProgress(60);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);

        // one inch at 300 dpi on a 4 x 6 inch page: 72 points and 2 % more
        PdfPrintAdapter adapter = new PdfPrintAdapter(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888), 300, "photo", 1f);
        // MediaSize takes its size in thousandths of an inch, so 4000 x 6000 is a 4 x 6 inch page,
        // which is 288 x 432 points.
        PrintAttributes attributes = new PrintAttributes.Builder()
                .setMediaSize(new PrintAttributes.MediaSize("photo", "Photo 4x6", 4000, 6000))
                .setResolution(new PrintAttributes.Resolution("r", "r", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        // The old attributes and the extras are null, and the empty callback ignores any result
        // the adapter reports.
        adapter.onLayout(null, attributes, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() { }, null);

        // PdfDocument has no native side here: the page is drawn on a canvas that records where the photo goes
        final RectF[] drawn = new RectF[1];
        // Only this drawBitmap overload is overridden, so drawn[0] stays null if the adapter draws
        // through any other one.
        Canvas canvas = new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
                drawn[0] = dst;
            }
        };
        // Page has no public constructor, so reflection builds one around the recording canvas;
        // drawBitmapOnPage is also reached through reflection.
        Constructor<PdfDocument.Page> page = PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
        page.setAccessible(true);
        Method draw = PdfPrintAdapter.class.getDeclaredMethod("drawBitmapOnPage", PdfDocument.Page.class);
        draw.setAccessible(true);
        draw.invoke(adapter, page.newInstance(canvas, new PdfDocument.PageInfo.Builder(288, 432, 1).create()));
        // The expected rectangle is 73 points on each side, centred at (144, 216), which is the
        // middle of the 288 x 432 point page.
        assertEquals(new RectF(107.5f, 179.5f, 180.5f, 252.5f), drawn[0]);
    }

    @Test
    public void aboutShowsTheVersionAndTheNotices() {
        MainActivity main = startMain();
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        // The About entry must be the first item that onCreateOptionsMenu adds.
        assertEquals(main.getString(R.string.About), menu.getItem(0).getTitle().toString());
        main.onOptionsItemSelected(menu.getItem(0));
        Intent intent = shadowOf(main).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        String version = ((TextView) about.findViewById(R.id.textViewVersionCopyright)).getText().toString();
        // The full text is passed as the message, so a failure shows what the version line held.
        assertTrue(version, version.startsWith("Passport Photo v1.0 "));
        // The EXIF notice is the string resource followed, on a new line, by the library's project
        // address.
        assertEquals(about.getString(R.string.CopyrightNotice4) + "\nhttps://github.com/sephiroth74/Android-Exif-Extended",
                ((TextView) about.findViewById(R.id.textViewExif)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.textViewAppRater)).getText().toString().startsWith(
                about.getString(R.string.CopyrightNotice6)));
    }
}
