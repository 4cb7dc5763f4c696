/*
 * Shows the prepared photo in AppResources.pendingBitmap as a single print and laid out on five
 * fixed paper sizes, and lets the user save, print or share a full-resolution rendering of any of
 * them. onCreate loads the paper sizes, then updatePreviews renders small previews and
 * updateLabels names each size in the current measuring unit. A tap opens showSizeDialog, which
 * renders the chosen sheet from the full bitmap and hands it, with a generated file name and
 * captions, to the save, print and share button listeners. renderSheet and computeLayout share the
 * columns, rows, photoCount and page size fields, so a layout must be computed right before it is
 * drawn. The shareInProgress and printPending flags carry state across onStop, onActivityResult
 * and onResume so a rating prompt appears once the user comes back.
 */
package de.seltelin.passportphoto;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.print.PrintManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lib.rating.prompt.PromptHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OutputActivity extends AppCompatActivity {

    /**
     * Copy of the pending bitmap shrunk to previewWidthPx wide; the sheet previews are built from
     * it, and onDestroy recycles it.
     */
    Bitmap scaledBitmap;

    PhotoSize singleImageSize;
    PhotoSize size9x13;
    PhotoSize size10x13;
    PhotoSize size10x15;
    PhotoSize size11x15;
    PhotoSize size13x18;
    ImageView singleImage;
    ImageView image9x13;
    ImageView image10x13;
    ImageView image10x15;
    ImageView image11x15;
    ImageView image13x18;
    TextView singleImageText;
    TextView text9x13;
    TextView text10x13;
    TextView text10x15;
    TextView text11x15;
    TextView text13x18;

    /**
     * Layout state written by computeLayout and read by renderSheet: grid size, copies per sheet
     * and page size in pixels at the current dpi.
     */
    int columns;
    int rows;
    int photoCount;
    float pageHeight;
    float pageWidth;
    int borderColor;
    /**
     * Frame thickness in pixels on each side; renderSheet drops it to 1 for bitmaps under 200 px
     * wide.
     */
    int borderWidth = 2;
    boolean drawBorder = true;
    Paint borderPaint;
    /**
     * Resolution caps in dots per inch; updatePreviews resets them from the available memory
     * before it renders anything.
     */
    int maxSingleImageDpi = 1079;
    int maxSheetDpi = 600;
    int previewWidthPx = 160;

    /**
     * Set in onStop and read in onActivityResult to tell that the share chooser took the activity
     * off screen; results are delivered before onResume, so the flag is still set when
     * onActivityResult runs, and onResume clears it afterwards.
     */
    private boolean shareInProgress = false;
    /**
     * Set once a print job is handed to the PrintManager so the next onResume shows the rating
     * prompt.
     */
    private boolean printPending = false;

    private void showSizeDialog(final PhotoSize photoSize) {

        try {
            final Dialog dialog = new Dialog(OutputActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_print_save_share);

            ((TextView) dialog.findViewById(R.id.textViewDialogTitle)).setText(
                    photoSize.name + "\n" +
                            AppResources.getStringRes(R.string.What_do_you_want_to_do_with_the_photo));

            // Renders from the full pending bitmap rather than the preview copy, so the output
            // reaches up to maxSheetDpi, or maxSingleImageDpi for the single image.
            final Bitmap bitmap = renderSheet(AppResources.pendingBitmap, AppResources.photoSize, photoSize);

            // The bitmap density holds its dpi, which becomes part of the file name.
            final String fileName = fileName(photoSize, bitmap.getDensity());
            final String title = shareTitle(photoSize);
            final String label = sizeLabel(photoSize);

            ((Button) dialog.findViewById(R.id.buttonDialogSave)).setOnClickListener(
                    new SaveDialogClickListener(OutputActivity.this, dialog, bitmap, fileName));

            ((Button) dialog.findViewById(R.id.buttonDialogPrint)).setOnClickListener(
                    new DismissDialogActionListener(OutputActivity.this, dialog, bitmap, fileName));

            ((Button) dialog.findViewById(R.id.buttonDialogShare)).setOnClickListener(
                    new ExportDialogClickListener(OutputActivity.this, dialog, bitmap, fileName, title, label));

            dialog.show();

        } catch (Exception ex) {
            AppResources.showErrorDialog(OutputActivity.this, ex);
        }
    }

    /**
     * Produces the single-image output: a mutable copy of the source, resized so its dpi (pixel
     * width over the template width plus cut margin, in inches) does not exceed maxSingleImageDpi,
     * tagged with that dpi as its density and optionally framed. Example: 1500 px across a
     * photo-plus-margin width of 2 inches is 750 dpi; under a cap of 600 the width becomes 1200 px
     * and the height follows the aspect ratio.
     */
    private Bitmap scaleBitmap(Bitmap source, PassportTemplate photoSize) {
        Bitmap bitmap = source.copy(source.getConfig(), true);

        int bitmapDpiWidth = bitmap.getWidth();
        int dpi = (int) Math.round(bitmapDpiWidth / ((photoSize.widthMm + PhotoDefaults.cutMarginMm) / 25.4f));

        if (dpi > maxSingleImageDpi) {
            bitmapDpiWidth = (int) Math.round(maxSingleImageDpi * ((photoSize.widthMm + PhotoDefaults.cutMarginMm) / 25.4f));
        }

        // Multiplying before dividing keeps the integer truncation to a single step.
        int bitmapDpiHeight = bitmap.getHeight() * bitmapDpiWidth / bitmap.getWidth();

        if (bitmap.getWidth() != bitmapDpiWidth) {
            bitmap = AppResources.resizeBitmap(bitmap, bitmapDpiWidth, bitmapDpiHeight);
        }

        // Recomputed from the final width so the density matches the pixels actually kept, whether
        // or not a resize happened.
        int density = (int) Math.round(bitmapDpiWidth / ((photoSize.widthMm + PhotoDefaults.cutMarginMm) / 25.4f));
        bitmap.setDensity(density);

        if (!drawBorder) return bitmap;

        // addBorder returns a new bitmap, so the density has to be set on it again.
        Bitmap borderedBitmap = AppResources.addBorder(bitmap, borderColor, borderWidth);
        borderedBitmap.setDensity(density);

        return borderedBitmap;
    }

    /**
     * Lays as many copies of the photo as fit onto a white page of paperSize at the photo's dpi,
     * trying the photo upright and turned by 90 degrees and keeping whichever fits more. A paper
     * size flagged isCustom skips the layout and returns the single scaled image instead.
     */
    private Bitmap renderSheet(Bitmap bitmap, PassportTemplate photoSize, PhotoSize paperSize) {
        if (paperSize.isCustom) {
            return scaleBitmap(bitmap, photoSize);
        }

        int bitmapDpiWidth = bitmap.getWidth();
        int dpi = (int) Math.round(bitmapDpiWidth / ((photoSize.widthMm + PhotoDefaults.cutMarginMm) / 25.4f));

        // Same cap as in scaleBitmap but with the lower sheet limit, since the page bitmap is much
        // larger than one photo.
        if (dpi > maxSheetDpi) {
            bitmapDpiWidth = (int) Math.round(maxSheetDpi * ((photoSize.widthMm + PhotoDefaults.cutMarginMm) / 25.4f));
        }

        int bitmapDpiHeight = bitmap.getHeight() * bitmapDpiWidth / bitmap.getWidth();

        if (bitmap.getWidth() != bitmapDpiWidth) {
            bitmap = AppResources.resizeBitmap(bitmap, bitmapDpiWidth, bitmapDpiHeight);
        }

        // Recomputed after the resize; this dpi sets both the page size in pixels and the result's
        // density, so each copy keeps its physical size on paper.
        dpi = (int) Math.round(bitmapDpiWidth / ((photoSize.widthMm + PhotoDefaults.cutMarginMm) / 25.4f));

        // Page size in pixels; for example a page of 4 by 6 inches at 300 dpi is 1200 x 1800.
        Bitmap renderedBitmap = Bitmap.createBitmap(
                Math.round(paperSize.getWidthInches() * dpi),
                Math.round(dpi * paperSize.getHeightInches()),
                Bitmap.Config.ARGB_8888);

        // Upright trial first; computeLayout overwrites the shared layout fields, so they are
        // saved right after.
        photoCount = computeLayout(bitmap.getWidth(), bitmap.getHeight(),
                photoSize.scaleFactor, new Point(paperSize.getWidthInches(), paperSize.getHeightInches()), photoSize.widthMm);

        int oldColumns = columns;
        int oldRows = rows;
        int oldPhotoCount = photoCount;
        float oldPageWidth = pageWidth;
        float oldPageHeight = pageHeight;

        // Rotate the photo if more copies fit on the sheet that way.
        if (computeLayout(bitmap.getHeight(), bitmap.getWidth(),
                photoSize.scaleFactor, new Point(paperSize.getWidthInches(), paperSize.getHeightInches()), photoSize.heightMm) > oldPhotoCount) {
            // The rotated layout is already in the fields from the second computeLayout call, so
            // only the bitmap and the step sizes change here.
            bitmap = AppResources.rotateBitmap(bitmap, 90.0f);
            bitmapDpiWidth = bitmap.getWidth();
            bitmapDpiHeight = bitmap.getHeight();
        } else {
            // The rotated trial overwrote the fields, so the upright layout is restored; a tie
            // keeps the photo upright.
            columns = oldColumns;
            rows = oldRows;
            photoCount = oldPhotoCount;
            pageWidth = oldPageWidth;
            pageHeight = oldPageHeight;
        }

        // One millimetre in pixels, used as the total outer page margin with half of it on each
        // side.
        int margin = (int) Math.round(dpi / 25.4d);

        // Leftover space after the margin and all copies, split evenly over count + 1 gaps so
        // copies sit centred with equal spacing. Example: page 1200 px, margin 12, two columns of
        // 413 px give (1188 - 826) / 3 ≈ 121 px per gap.
        int pictureSpaceH = Math.round(((pageWidth - margin) - (bitmap.getWidth() * columns)) / (columns + 1.0f));
        int pictureSpaceV = Math.round(((pageHeight - margin) - (bitmap.getHeight() * rows)) / (rows + 1.0f));

        Canvas canvas = new Canvas(renderedBitmap);
        canvas.drawColor(Color.WHITE);
        // The first copy starts after half the margin and one gap.
        int left = Math.round(margin / 2.0f) + pictureSpaceH;
        int top  = Math.round(margin / 2.0f) + pictureSpaceV;

        int leftSpace = left;
        int rowCount = 0;

        // Copies are drawn row by row; rowCount counts the copies placed in the current row and
        // wraps after columns.
        for (int i = 0; i < photoCount; i++) {
            rowCount++;

            if (drawBorder) {
                // Draw a filled frame behind the bitmap.
                int borderW = borderWidth;

                // Bitmaps under 200 px wide, such as the sheet previews, get a 1 px frame.
                if (bitmap.getWidth() < 200) {
                    borderW = 1;
                }

                // The filled rectangle reaches borderW past the photo on each side, so the photo
                // drawn on top leaves only the frame visible.
                canvas.drawRect(
                        new Rect(left - borderW, top - borderW, left + bitmap.getWidth() + borderW, top + bitmap.getHeight() + borderW),
                        borderPaint);
            }

            Rect rSource = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rDest = new RectF(left, top, left + bitmap.getWidth(), top + bitmap.getHeight());
            canvas.drawBitmap(bitmap, rSource, rDest, new Paint(Paint.FILTER_BITMAP_FLAG));

            // Move to the next column.
            left += pictureSpaceH;
            // bitmapDpiWidth equals the bitmap's current width whether rotated or not, so each
            // step moves exactly one copy plus one gap.
            left += bitmapDpiWidth;

            if (rowCount == columns) {
                // New row.
                top += pictureSpaceV;
                top += bitmapDpiHeight;
                rowCount = 0;
                left = leftSpace;
            }
        }

        canvas.setDensity(dpi);
        renderedBitmap.setDensity(dpi);

        return renderedBitmap;
    }

    /**
     * Fills columns, rows, photoCount, pageWidth and pageHeight for an image of the given pixel
     * size and returns the copy count. dpi comes from the pixel width over widthMm plus the cut
     * margin, and each copy needs scaleFactor millimetres of extra space. Example: a 413 px image
     * on a 35 mm photo-plus-margin width is 300 dpi; on a 4 inch wide page with scaleFactor 1 that
     * is 1200 px, an allowance of about 11.8 px and (int) (1200 / 424.8) = 2 columns. The rotated
     * trial passes heightMm here because the image sides are swapped.
     */
    private int computeLayout(int imageWidth, int imageHeight, float scaleFactor, Point paperSize, float widthMm) {

        float paperWidth = paperSize.posX;
        float paperHeight = paperSize.posY;

        int dpi = (int) Math.round(imageWidth / ((widthMm + PhotoDefaults.cutMarginMm) / 25.4f));

        pageWidth = paperWidth * dpi;
        pageHeight = dpi * paperHeight;

        float distance = ((float) (dpi / 25.4d)) * scaleFactor;
        columns = (int) (pageWidth / (imageWidth + distance));
        rows = (int) (pageHeight / (imageHeight + distance));
        photoCount = columns * rows;
        return photoCount;
    }

    /**
     * Builds a label for the chosen paper size with the current unit first: for CM the paper name
     * with colons turned into hyphens, then its label in brackets; for inches the reverse. The
     * single image (isCustom) uses the template's own mm and inch labels instead.
     */
    private String sizeLabel(PhotoSize photoSize) {
        String label;

        if (AppResources.getMeasuringUnit() == AppResources.MeasuringUnit.CM) {
            if (photoSize.isCustom) {
                label = AppResources.photoSize.getMmLabel() + "(" +
                        AppResources.photoSize.getInchLabel() + ")";
            } else {
                label = photoSize.name.replace(":", "-") + " (" + photoSize.getLabel() + ")";
            }
        } else {
            if (photoSize.isCustom) {
                label = AppResources.photoSize.getInchLabel() + "(" +
                        AppResources.photoSize.getMmLabel() + ")";
            } else {
                label = photoSize.getLabel() + " (" +
                        photoSize.name.replace(":", "-") + ")";
            }
        }

        return label;
    }

    /**
     * Builds the output base name from a title, the template's fileKey, its display label, the
     * paper name (CM) or paper label (inches) for non-custom sizes, a timestamp and the dpi.
     * Spaces become underscores, so a paper name of 10 x 15 appears as 10_x_15.
     */
    private String fileName(PhotoSize photoSize, int dpi) {
        String title = AppResources.getStringRes(R.string.Passport_Photo);
        String extension = "_" + AppResources.photoSize.fileKey;
        String fileName;
        AppResources.MeasuringUnit unit = AppResources.getMeasuringUnit();

        // Without guides the title changes and the fileKey is left out.
        if (!AppResources.photoSize.showGuides) {
            title = AppResources.getStringRes(R.string.Portrait_Photography);
            extension = "";
        }

        if (unit == AppResources.MeasuringUnit.CM) {
            if (!photoSize.isCustom) {
                fileName = title + extension +
                        "_" + AppResources.photoSize.getDisplayLabel() +
                        "_" + photoSize.name.replace(":", "-");
            } else {
                fileName = title + extension +
                        "_" + AppResources.photoSize.getDisplayLabel();
            }
        } else {
            if (!photoSize.isCustom) {
                fileName = title + extension +
                        "_" + AppResources.photoSize.getDisplayLabel() +
                        "_" + photoSize.getLabel().replace(":", "-");
            } else {
                fileName = title + extension +
                        "_" + AppResources.photoSize.getDisplayLabel();
            }
        }

        // Second resolution: two saves of the same size only get the same name when made within
        // the same second.
        String timeString = (new SimpleDateFormat("ddMMyyyy_HHmmss")).format(new Date());

        return (fileName + "_" + timeString + "_DPI_" + dpi).replace(" ", "_");
    }

    /**
     * Same parts as fileName, but joined with spaces, with the paper part in brackets and without
     * timestamp or dpi.
     */
    private String shareTitle(PhotoSize photoSize) {
        String title = AppResources.getStringRes(R.string.Passport_Photo);
        String extension = " " + AppResources.photoSize.fileKey;
        String caption;
        AppResources.MeasuringUnit unit = AppResources.getMeasuringUnit();

        if (!AppResources.photoSize.showGuides) {
            title = AppResources.getStringRes(R.string.Portrait_Photography);
            extension = "";
        }

        if (unit == AppResources.MeasuringUnit.CM) {
            if (photoSize.isCustom) {
                caption = title + extension +
                        " " + AppResources.photoSize.getDisplayLabel();
            } else {
                caption = title + extension +
                        " " + AppResources.photoSize.getDisplayLabel() +
                        " (" + photoSize.name.replace(":", "-") + ")";
            }
        } else {
            if (photoSize.isCustom) {
                caption = title + extension +
                        " " + AppResources.photoSize.getDisplayLabel();
            } else {
                caption = title + extension +
                        " " + AppResources.photoSize.getDisplayLabel() +
                        " (" + photoSize.getLabel().replace(":", "-") + ")";
            }
        }

        return caption;
    }

    /**
     * Hands the bitmap to the system print service through PdfPrintAdapter, passing its density
     * and the template width in inches, with the file name as job name. Without a PrintManager
     * nothing happens and printPending stays unset.
     */
    void doPrint(Bitmap bitmap, String fileName) {
        try {
            PrintManager printManager = (PrintManager) getSystemService(PRINT_SERVICE);

            if(printManager != null) {
                printManager.print(fileName, new PdfPrintAdapter(bitmap, bitmap.getDensity(), fileName, AppResources.photoSize.getWidthInches()), AppResources.getPrintAttributes());

                printPending = true;
            }

        } catch (Exception ex) {
            AppResources.showErrorDialog(OutputActivity.this, ex);
        }
    }

    /**
     * Writes the bitmap as JPEG into the share directory, asks the media scanner to index it, then
     * offers it through a SEND chooser with a FileProvider content URI.
     */
    void sendBitmap(Bitmap bitmap, String fileName, String title, String caption) {
        Uri uri;

        try {
            File shareImageFile = new File(AppResources.getShareDirectory(), fileName + ".jpg");

            AppResources.saveJpeg(bitmap, shareImageFile, bitmap.getDensity());

            // A failed media scan is only logged; sharing goes on.
            try {
                Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                uri = Uri.fromFile(shareImageFile);
                mediaScanIntent.setData(uri);
                sendBroadcast(mediaScanIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            Intent share = new Intent("android.intent.action.SEND");
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The authority has to match a provider declared for the app, otherwise getUriForFile
            // throws and the error dialog appears.
            uri = FileProvider.getUriForFile(OutputActivity.this, "de.seltelin.passportphoto.provider", shareImageFile);
            share.putExtra("android.intent.extra.STREAM", uri);
            share.setType("image/jpeg");
            share.putExtra("android.intent.extra.SUBJECT", title);
            share.putExtra("android.intent.extra.TEXT", caption);
            // Request code 7 is the only one onActivityResult reacts to.
            startActivityForResult(Intent.createChooser(share, ""), 7);

        } catch (Exception ex) {
            AppResources.showErrorDialog(OutputActivity.this, ex);
        }
    }

    /**
     * Writes the bitmap as JPEG into the pictures directory and requests a media scan; only when
     * the write succeeds does it show a confirmation and the rating prompt, while a failed write
     * shows the error dialog instead.
     */
    final void saveBitmap(Bitmap bitmap, String fileName) {
        boolean success = false;
        Uri uri;

        try {
            File picturesFolder = AppResources.getPicturesDirectory();
            File picFile = new File(picturesFolder, fileName + ".jpg");

            AppResources.saveJpeg(bitmap, picFile, bitmap.getDensity());

            try {
                Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                uri = Uri.fromFile(picFile);
                mediaScanIntent.setData(uri);
                sendBroadcast(mediaScanIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            success = true;
        } catch (Exception ex) {
            AppResources.showErrorDialog(OutputActivity.this, ex);
        }

        if (success) {
            AppResources.showDialog(OutputActivity.this, "", AppResources.getStringRes(R.string.The_image_was_successfully_saved));
            showRatingPrompt();
        }
    }

    /**
     * Sets resolution limits from the available memory, then renders the single-image preview from
     * the full pending bitmap and the five sheet previews from a copy previewWidthPx wide. Does
     * nothing while no pending bitmap exists.
     */
    private void updatePreviews() {
        if (AppResources.pendingBitmap != null) {
            int maxMem = AppResources.getMaxMemoryMb();
            // A bordered single image is capped at 1076 dpi, one without border at 1079.
            int singleImageDpi = 1076;

            if (!drawBorder) singleImageDpi = 1079;

            maxSheetDpi = 600;
            maxSingleImageDpi = singleImageDpi;
            previewWidthPx = 160 ;

            // Only the 128 MB tier lowers the limits, to 60 px previews, 150 dpi sheets and 600
            // dpi single images; the other tiers keep the defaults above.
            if (maxMem <= 2048) {
                maxSheetDpi = 600;
                maxSingleImageDpi = singleImageDpi;
            }
            if (maxMem <= 1024) {
                maxSheetDpi = 600;
                maxSingleImageDpi = singleImageDpi;
            }
            if (maxMem <= 512) {
                maxSheetDpi = 600;
                maxSingleImageDpi = singleImageDpi;
            }
            if (maxMem <= 128) {
                previewWidthPx = 60;
                maxSheetDpi = 150;
                maxSingleImageDpi = 600;
            }

            try {
                int bitmapWidth = AppResources.pendingBitmap.getWidth();
                int bitmapHeight = AppResources.pendingBitmap.getHeight();
                // Keeps the aspect ratio: an 800 x 1000 bitmap at 160 px wide gives 200 px high.
                int scaledHeight = previewWidthPx * bitmapHeight / bitmapWidth;

                scaledBitmap = AppResources.resizeBitmap(AppResources.pendingBitmap, previewWidthPx, scaledHeight);
                singleImage.setImageBitmap(scaleBitmap(AppResources.pendingBitmap, AppResources.photoSize));
                image9x13.setImageBitmap(renderSheet(scaledBitmap, AppResources.photoSize, size9x13));
                image10x13.setImageBitmap(renderSheet(scaledBitmap, AppResources.photoSize, size10x13));
                image10x15.setImageBitmap(renderSheet(scaledBitmap, AppResources.photoSize, size10x15));
                image11x15.setImageBitmap(renderSheet(scaledBitmap, AppResources.photoSize, size11x15));
                image13x18.setImageBitmap(renderSheet(scaledBitmap, AppResources.photoSize, size13x18));

            } catch (Exception ex) {
                // Rendering errors are only logged, leaving the previews as they were.
                Log.d("e", "e:" + ex);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    /**
     * Exceptions from the prompt are swallowed so they do not reach the save, print or share path.
     */
    private void showRatingPrompt() {
        PromptHelper promptHelper = new PromptHelper(OutputActivity.this);

        try {
            promptHelper.show();
        } catch (Exception ignored) { }

    }

    /**
     * Initialises shared resources and the border paint, then finds the views; loadSizes runs
     * before loadSingleImage because preview and label code uses the size fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_output);

        AppResources.setContext(getApplicationContext());
        AppResources.initShareDirectory();
        drawBorder = AppResources.getDrawBorder();
        borderColor = ContextCompat.getColor(OutputActivity.this, R.color.colorImageBorder);
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.FILL);
        borderPaint.setColor(borderColor);
        int padding = AppResources.dpToPx(PhotoDefaults.defaultPaddingDp);
        LinearLayout paddingView = (LinearLayout) findViewById(R.id.paddingView);

        // A narrow padding view, or one sized as MATCH_PARENT or WRAP_CONTENT (both negative
        // constants), gets 10 dp padding instead of the default.
        if (paddingView.getLayoutParams().width < 800) {
            padding = AppResources.dpToPx(10);
        }

        paddingView.setPadding(padding, padding, padding, padding);
        singleImage = (ImageView) findViewById(R.id.imageSingleImage);
        image9x13 = (ImageView) findViewById(R.id.image9x13);
        image10x13 = (ImageView) findViewById(R.id.image10x13);
        image10x15 = (ImageView) findViewById(R.id.image10x15);
        image11x15 = (ImageView) findViewById(R.id.image11x15);
        image13x18 = (ImageView) findViewById(R.id.image13x18);
        singleImageText = (TextView) findViewById(R.id.textViewSingleImage);
        text9x13 = (TextView) findViewById(R.id.textView9x13);
        text10x13 = (TextView) findViewById(R.id.textView10x13);
        text10x15 = (TextView) findViewById(R.id.textView10x15);
        text11x15 = (TextView) findViewById(R.id.textView11x15);
        text13x18 = (TextView) findViewById(R.id.textView13x18);
        loadSizes();
        loadSingleImage();
    }

    public void loadSingleImage() {
        // The single image's size is the template plus the cut margin on each side length;
        // updateLabels later writes its name, so it must exist first.
        singleImageSize = new PhotoSize(AppResources.photoSize.fileKey, (float) (AppResources.photoSize.widthMm + PhotoDefaults.cutMarginMm), (float) (AppResources.photoSize.heightMm + PhotoDefaults.cutMarginMm), true);
        updatePreviews();
        updateLabels();
    }

    /**
     * Takes entries 2 to 6 of the loaded list by position, so the list needs at least seven
     * entries in this order.
     */
    public void loadSizes() {
        ArrayList<PhotoSize> sizes = PaperSizeLoader.loadPaperSizes();
        size9x13 = sizes.get(2);
        size10x13 = sizes.get(3);
        size10x15 = sizes.get(4);
        size11x15 = sizes.get(5);
        size13x18 = sizes.get(6);
    }

    /**
     * Sets fixed labels for the current unit, then copies each text into its size's name, which
     * the dialog title, file name and share captions read.
     */
    public void updateLabels() {
        if (AppResources.getMeasuringUnit() == AppResources.MeasuringUnit.CM) {
            singleImageText.setText(AppResources.photoSize.getDisplayLabel());
            text9x13.setText("9 x 13");
            text10x13.setText("10 x 13");
            text10x15.setText("10 x 15");
            text11x15.setText("11 x 15");
            text13x18.setText("13 x 18");
        } else {
            String sizeLabel = AppResources.photoSize.getWidthInches() + "\" x " + AppResources.photoSize.getHeightInches() + "\"";
            singleImageText.setText(sizeLabel);
            text9x13.setText("3.5\" x 5.25\"");
            text10x13.setText("4\" x 5.25\"");
            text10x15.setText("4\" x 6\"");
            text11x15.setText("4.5\" x 6\"");
            text13x18.setText("5\" x 7\"");
        }

        singleImageSize.name = singleImageText.getText().toString();
        size9x13.name = text9x13.getText().toString();
        size10x13.name = text10x13.getText().toString();
        size10x15.name = text10x15.getText().toString();
        size11x15.name = text11x15.getText().toString();
        size13x18.name = text13x18.getText().toString();
    }

    /**
     * Recycles the preview copy and each bitmap shown in the preview views, then drops the
     * references. Any exception is logged, and super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {

        try {
            if (scaledBitmap != null) {
                scaledBitmap.recycle();
                scaledBitmap = null;
            }

            if (singleImage != null && singleImage.getDrawable() instanceof BitmapDrawable) {
                if (((BitmapDrawable) singleImage.getDrawable()).getBitmap() != null)
                    ((BitmapDrawable) singleImage.getDrawable()).getBitmap().recycle();
            }

            if (image9x13 != null && image9x13.getDrawable() instanceof BitmapDrawable) {
                if (((BitmapDrawable) image9x13.getDrawable()).getBitmap() != null)
                    ((BitmapDrawable) image9x13.getDrawable()).getBitmap().recycle();
            }

            if (image10x13 != null && image10x13.getDrawable() instanceof BitmapDrawable) {
                if (((BitmapDrawable) image10x13.getDrawable()).getBitmap() != null)
                    ((BitmapDrawable) image10x13.getDrawable()).getBitmap().recycle();
            }

            if (image10x15 != null && image10x15.getDrawable() instanceof BitmapDrawable) {
                if (((BitmapDrawable) image10x15.getDrawable()).getBitmap() != null)
                    ((BitmapDrawable) image10x15.getDrawable()).getBitmap().recycle();
            }

            if (image11x15 != null && image11x15.getDrawable() instanceof BitmapDrawable) {
                if (((BitmapDrawable) image11x15.getDrawable()).getBitmap() != null)
                    ((BitmapDrawable) image11x15.getDrawable()).getBitmap().recycle();
            }

            if (image13x18 != null && image13x18.getDrawable() instanceof BitmapDrawable) {
                if (((BitmapDrawable) image13x18.getDrawable()).getBitmap() != null)
                    ((BitmapDrawable) image13x18.getDrawable()).getBitmap().recycle();
            }

            size9x13 = null;
            size10x13 = null;
            size10x15 = null;
            size11x15 = null;
            size13x18 = null;
            singleImage = null;
            image9x13 = null;
            image10x13 = null;
            image10x15 = null;
            image11x15 = null;
            image13x18 = null;

            AppResources.initShareDirectory();
            AppResources.postDeferred();

        } catch (Exception ex) {
            Log.d("e", "e:" + ex);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 7) { return; }

        try {
            if (shareInProgress) {
                try {
                    (new Handler()).postDelayed(new HideKeyboardTask(OutputActivity.this), 300);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (shareInProgress) {
                    shareInProgress = false;
                    showRatingPrompt();
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cleared after onActivityResult has read it, so a later stop starts fresh.
        shareInProgress = false;

        if (printPending) {
            printPending = false;
            showRatingPrompt();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Marks that another screen, such as the share target, covered this one.
        shareInProgress = true;
    }
    /**
     * Each handler opens the save, print and share dialog for its own size.
     */
    public void onClickSingleImage(View view) {
        showSizeDialog(singleImageSize);
    }

    public void onClick9x13(View view) {
        showSizeDialog(size9x13);
    }

    public void onClick10x13(View view) {
        showSizeDialog(size10x13);
    }

    public void onClick10x15(View view) {
        showSizeDialog(size10x15);
    }

    public void onClick11x15(View view) {
        showSizeDialog(size11x15);
    }

    public void onClick13x18(View view) {
        showSizeDialog(size13x18);
    }
}
