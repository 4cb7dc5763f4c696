/*
 * Static helpers that share one Context, stored by setContext; most methods use it unchecked, so
 * it must be set before preferences, strings, folders or dialogs are touched. Pictures go from a
 * content URI into a temp file (getPathFromUri), are decoded downsampled and upright
 * (decodeScaledBitmap), and are edited with the border, resize and rotate helpers. saveJpeg then
 * writes them, stamping the DPI into the JFIF header, the EXIF tags and a maker note that readDpi
 * reads back. The Share and Temp cache folders are emptied whenever they are fetched. Every
 * preference sits in one private SharedPreferences file.
 */
package de.seltelin.passportphoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.print.PrintAttributes;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import it.sephiroth.android.library.exif2.ExifInterface;
import it.sephiroth.android.library.exif2.Rational;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AppResources {

    /**
     * Set only by setContext. While it is null, dpToPx returns its input unchanged,
     * getLocalizedString returns its text and getDisplayMetrics returns null. The other helpers
     * that use it fail or fall into their catch blocks.
     */
    public static Context appContext;

    /**
     * Built during class initialization with the no-argument constructor, so it is bound to the
     * Looper of the thread that first loads this class. postDeferred queues its tasks here.
     */
    private static Handler handler = new Handler();

    /**
     * writeExifMetadata puts its widthMm and heightMm into the EXIF UserComment. If it is still
     * null there, the resulting exception is caught and none of that method's tags get saved.
     */
    static PassportTemplate photoSize;

    /**
     * Converts with the display density and truncates toward zero. At density 2.0, 16 dp gives 32
     * px; at density 1.5, 3 dp gives 4.5, which becomes 4.
     */
    public static int dpToPx(int dp) {
        if (appContext != null) {
            Resources r = appContext.getResources();
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        }
        return dp;
    }

    /**
     * Inverse of dpToPx, but rounded to the nearest value: 45 px at density 2.0 gives 22.5, which
     * rounds to 23.
     */
    public static int pxToDp(int px) {
        Resources resources = appContext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return Math.round(px / metrics.density);
    }

    /**
     * Rounds half up in the scaled domain: 2.3456 becomes 234.56, rounds to 235 and gives 2.35.
     * The float cast keeps only float precision.
     */
    static float roundToHundredths(double v) {
        return (float) (Math.round(v * 100.0) / 100.0);
    }

    /**
     * Same scheme at three places: 0.12345 becomes 123.45, rounds to 123 and gives 0.123.
     */
    static float roundToThousandths(double v) {
        return (float) (Math.round(v * 1000.0) / 1000.0);
    }

    /**
     * Decodes the image at path so that its longer edge comes down toward size, using a
     * power-of-two sample factor, then turns it upright from the EXIF orientation. A size of zero
     * or less keeps the full resolution. With deleteMode 2 the source file and its media store
     * rows are removed after decoding. If anything outside the delete step throws, the result is
     * null.
     */
    static Bitmap decodeScaledBitmap(String path, int size, int deleteMode) {
        try {
            System.gc();
            File file = new File(path);
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Header-only pass that fills outWidth and outHeight without allocating pixels, so the
            // sample factor can be chosen before the real decode.
            o.inJustDecodeBounds = true;
            o.inScaled = false;

            // Decode with inJustDecodeBounds=true to check dimensions
            try (InputStream in = new FileInputStream(file)) {
                BitmapFactory.decodeStream(in, null, o);
            }
            // With no limit, the longer side becomes the limit. Neither side then exceeds it, so
            // the full-size branch below is taken.
            if (size <= 0) {
                if (o.outWidth > o.outHeight)
                    size = o.outWidth;
                else
                    size = o.outHeight;
            }
            Bitmap bitmap = null;
            if ((o.outWidth > size) || (o.outHeight > size)) {
                int sampleSize = 1;
                int tw = o.outWidth;
                int th = o.outHeight;
                // The target keeps the aspect ratio with the longer side set to size. A 4000 x
                // 3000 image with size 1000 gives tw 1000 and th 3000*1000/4000 = 750.
                if (tw > th) {
                    if (tw > size) {
                        tw = size;
                        th = (th * size) / o.outWidth;
                    }
                } else {
                    if (th > size) {
                        th = size;
                        tw = (tw * size) / o.outHeight;
                    }

                }

                // Doubles the factor while one more halving still leaves both sides at or above
                // the target, so the decoded bitmap is not smaller than tw x th. For 4000 x 3000
                // to 1000 x 750: factor 1 passes (2000, 1500), factor 2 passes (1000, 750) and
                // factor 4 fails (500). The image is decoded with factor 4 at 1000 x 750.
                while ((o.outWidth / sampleSize) / 2 >= tw && (o.outHeight / sampleSize) / 2 >= th) {
                    sampleSize *= 2;
                }
                // Decode with inSampleSize
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inSampleSize = sampleSize;
                try (InputStream in = new FileInputStream(file)) {
                    bitmap = BitmapFactory.decodeStream(in, null, o2);
                }

            } else {
                // The image already fits, so it is decoded fully, with inScaled off so no density
                // scaling is applied.
                BitmapFactory.Options o3 = new BitmapFactory.Options();
                o3.inScaled = false;
                bitmap = BitmapFactory.decodeFile(path, o3);
            }

            android.media.ExifInterface exif = new android.media.ExifInterface(path);
            // A missing tag yields 0 and leaves the bitmap as decoded. Only the three pure
            // rotations are handled; mirrored orientation values fall through untouched.
            int orientation = exif.getAttributeInt("Orientation", 0);
            // EXIF orientation values: 6 = rotate 90, 3 = rotate 180, 8 = rotate 270
            switch (orientation) {
                case android.media.ExifInterface.ORIENTATION_ROTATE_90:
                    bitmap = rotateBitmap(bitmap, 90);
                    break;
                case android.media.ExifInterface.ORIENTATION_ROTATE_180:
                    bitmap = rotateBitmap(bitmap, 180);
                    break;
                case android.media.ExifInterface.ORIENTATION_ROTATE_270:
                    bitmap = rotateBitmap(bitmap, 270);
                    break;
            }

            // Mode 2 consumes the source: the file is deleted and its media store rows are
            // removed. A failure here is only logged, and the decoded bitmap is still returned.
            // Any other mode keeps the file.
            if (deleteMode == 2) {
                try {
                    if (!file.delete()) {
                        Log.d("Helper", "Can not create file: " + file.getName());
                    }
                    deleteMediaEntry(appContext.getContentResolver(), file);
                } catch (Exception ex) {
                    Log.d("e", "e:" + ex);
                }
            }
            return bitmap;
        } catch (Exception ex) {
            android.util.Log.d("e", "e:" + ex);
        }
        return null;

    }


    /**
     * Returns a new ARGB_8888 bitmap that is larger by the border on every side and filled with
     * color, with the source drawn unscaled inside it. For example, 100 x 80 with a border of 10
     * gives 120 x 100, and the picture covers (10,10) to (110,90).
     */
    static Bitmap addBorder(Bitmap bm, int color, int customBorderSizePx) {
        // get the current bitmap width and height
        int width = bm.getWidth();
        int height = bm.getHeight();

        // add border size on each side
        int offsetWidth = width + (customBorderSizePx * 2);
        int offsetHeight = height + (customBorderSizePx * 2);

        // create a bitmap for the result
        Bitmap mutableBitmap = Bitmap.createBitmap(offsetWidth, offsetHeight, Bitmap.Config.ARGB_8888);

        // setup canvas for painting
        Canvas canvas = new Canvas(mutableBitmap);

        // set a background color for the border
        canvas.drawColor(color);

        Rect originalImageRect = new Rect(0, 0, bm.getWidth(), bm.getHeight());
        RectF newBitmapRect = new RectF(customBorderSizePx, customBorderSizePx, bm.getWidth() + customBorderSizePx, bm.getHeight() + customBorderSizePx);

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        canvas.drawBitmap(bm, originalImageRect, newBitmapRect, paint);

        return mutableBitmap;
    }

    /**
     * Stretches the whole source into width x height with bitmap filtering, so the aspect ratio is
     * not preserved. The result is always a new ARGB_8888 bitmap.
     */
    static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Rect originalImageRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF newBitmapRect = new RectF(0, 0, width, height);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmap, originalImageRect, newBitmapRect, paint);
        return output;
    }

    /**
     * Rotates with a matrix and filtering on, and createBitmap sizes the output to the rotated
     * bounds. At 90 or 270 degrees width and height swap, so a 400 x 300 source becomes 300 x 400.
     */
    static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Reads an image bundled in the app's assets. Any failure, such as a missing asset, yields
     * null rather than an exception.
     */
    static Bitmap loadAssetBitmap(String assetName) {

        // get input stream
        try (InputStream ims = appContext.getAssets().open(assetName)) {
            // decode image as Bitmap
            return BitmapFactory.decodeStream(ims);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Queues a new DeferredTask on the class handler with a 1 ms delay, so it runs later on the
     * handler's thread instead of inside this call.
     */
    static void postDeferred() {
        try {
            handler.postDelayed(new DeferredTask(), 1);
        } catch (Exception ex) {
            Log.d("e", "e:" + ex);
        }
    }

    /**
     * Writes the bitmap as a JPEG marked with dpi in three ways: in the JFIF density fields,
     * through writeExifMetadata, and through a second EXIF pass that sets rational resolution
     * tags. An IOException from the file write propagates. Both EXIF steps swallow their failures,
     * so the JFIF density stays in the file.
     */
    static void saveJpeg(Bitmap bitmap, File file, int dpi) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 98, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        // The header is patched in the byte array before anything reaches disk. The two EXIF steps
        // afterwards reopen the file by its path.
        writeDpiToJpegHeader(byteArray, dpi);
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            fileOutputStream.write(byteArray);
        }
        try {
            writeExifMetadata(file, dpi);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // Second pass with the exif2 library. Tags that are absent are built and added, and
            // tags that are present get their value replaced, so both end up as dpi/1, for example
            // 300/1. Any failure here is ignored, and the file keeps what the earlier steps wrote.
            ExifInterface exif = new ExifInterface();
            exif.readExif(file.getAbsolutePath(), ExifInterface.Options.OPTION_ALL);
            if (exif.getTag(ExifInterface.TAG_X_RESOLUTION) == null) {
                exif.setTag(exif.buildTag(ExifInterface.TAG_X_RESOLUTION, new Rational(dpi, 1L)));
            } else {
                exif.setTagValue(ExifInterface.TAG_X_RESOLUTION, new Rational(dpi, 1L));
            }
            if (exif.getTag(ExifInterface.TAG_Y_RESOLUTION) == null) {
                exif.setTag(exif.buildTag(ExifInterface.TAG_Y_RESOLUTION, new Rational(dpi, 1L)));
            } else {
                exif.setTagValue(ExifInterface.TAG_Y_RESOLUTION, new Rational(dpi, 1L));
            }
            exif.writeExif(file.getAbsolutePath());
        } catch (Exception ex) {
            // resolution tags are optional
        }
    }

    // Writes the DPI into the density fields of the JPEG header
    private static void writeDpiToJpegHeader(byte[] jpeg, int dpi) {
        // Assumes the compressor output starts with a JFIF APP0 segment. Offset 13 is the density
        // unit (1 means dots per inch), 14–15 hold the big-endian horizontal density and 16–17 the
        // vertical one. For 300 dpi the pairs are 0x01, 0x2C.
        jpeg[13] = 1;
        jpeg[14] = (byte) (dpi >> 8);
        jpeg[15] = (byte) (dpi & 0xff);
        jpeg[16] = jpeg[14];
        jpeg[17] = jpeg[15];
    }

    /**
     * Removes the media store rows that point at file: first from the images table by its path,
     * then from the general files table by its canonical path. A failure in either step is printed
     * and does not stop the other.
     */
    private static void deleteMediaEntry(ContentResolver resolver, File file) {
        try {
            appContext.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + "=?", new String[]{file.getPath()});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            String canonicalPath = null;
            try {
                canonicalPath = file.getCanonicalPath();
            } catch (IOException e) {
                canonicalPath = file.getAbsolutePath();
            }
            Uri filesUri = MediaStore.Files.getContentUri("external");
            int deleted = resolver.delete(filesUri, MediaStore.Images.Media.DATA + "=?", new String[]{canonicalPath});
            // The absolute path is tried as well only when the canonical path matched no rows and
            // differs from it, for example when a symbolic link lies in the path.
            if (deleted == 0) {
                String absolutePath = file.getAbsolutePath();
                if (!absolutePath.equals(canonicalPath)) {
                    resolver.delete(filesUri, MediaStore.Images.Media.DATA + "=?", new String[]{absolutePath});
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes only the direct entries of folder along with their media rows. A subfolder that is
     * not empty fails to delete, and that is just logged.
     */
    private static void clearDirectory(File folder) {
        File[] files = folder.listFiles();
        for (File file : files) {
            if (!file.delete()) {
                Log.d("cleanDir", "Can not delete file: " + file.getName());
            }
            deleteMediaEntry(appContext.getContentResolver(), file);

        }
    }

    /**
     * Empties folder one level deep, then removes it. A missing folder is left alone and any error
     * is logged, so callers cannot tell whether it is gone.
     */
    private static void deleteDirectory(File folder) {
        try {
            if (folder.exists()) {
                clearDirectory(folder);
                if (!folder.delete()) {
                    Log.d("deleteDirectory", "Can not delete directory: " + folder.getName());
                }
            }
        } catch (Exception ex) {
            android.util.Log.d("e", "e:" + ex);
        }
    }

    /**
     * Called for the side effect of getShareDirectory: the Share folder is wiped and recreated
     * empty.
     */
    static void initShareDirectory() {
        getShareDirectory();
    }

    /**
     * Reads from the app's private preference file. If the read throws, the result is false, even
     * when defValue is true.
     */
    static boolean getPrefBool(String prefKey, boolean defValue) {
        try {
            SharedPreferences sharedPref = appContext.getSharedPreferences(
                    "de.seltelin.passportphoto.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
            return sharedPref.getBoolean(prefKey, defValue);
        } catch (Exception ex) {
            return false;
        }
    }

    static void setDrawBorder(boolean drawBorder) {
        try {
            putPrefBool("DrawBorder", drawBorder);
        }catch (Exception ex){
            android.util.Log.d("e", "e:" + ex);
        }
    }

    /**
     * The border setting defaults to on when it has never been stored.
     */
    static boolean getDrawBorder(){
        boolean ret=true;
        try {
            ret=getPrefBool("DrawBorder", true);
        }catch (Exception ex){
            android.util.Log.d("e", "e:" + ex);
        }
        return ret;
    }

    /**
     * apply() saves to disk asynchronously: the new value is visible at once in memory but may not
     * be on disk yet when this returns.
     */
    static void putPrefBool(String prefKey, boolean prefValue) {
        try {
            SharedPreferences sharedPref = appContext.getSharedPreferences(
                    "de.seltelin.passportphoto.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(prefKey, prefValue);
            editor.apply();
        } catch (Exception ex) {
            android.util.Log.d("e", "e:" + ex);
        }
    }

    /**
     * Falls back to 0, not defValue, when the read throws, for example when the key holds a value
     * that is not an int.
     */
    static int getPrefInt(String prefKey, int defValue) {
        try {
            SharedPreferences sharedPref = appContext.getSharedPreferences(
                    "de.seltelin.passportphoto.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
            return sharedPref.getInt(prefKey, defValue);
        } catch (Exception ex) {
            return 0;
        }
    }

    static void putPrefInt(String prefKey, int prefValue) {
        try {
            SharedPreferences sharedPref = appContext.getSharedPreferences(
                    "de.seltelin.passportphoto.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(prefKey, prefValue);
            editor.apply();
        } catch (Exception ex) {
            android.util.Log.d("e", "e:" + ex);
        }
    }

    static void putPrefString(String prefKey, String prefValue) {
        try {
            SharedPreferences sharedPref = appContext.getSharedPreferences(
                    "de.seltelin.passportphoto.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(prefKey, prefValue);
            editor.apply();
        } catch (Exception ex) {
            android.util.Log.d("e", "e:" + ex);
        }
    }

    /**
     * Unlike the int and boolean readers, this one returns defValue on failure.
     */
    private static String getPrefString(String prefKey, String defValue) {
        try {
            SharedPreferences sharedPref = appContext.getSharedPreferences(
                    "de.seltelin.passportphoto.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
            return sharedPref.getString(prefKey, defValue);
        } catch (Exception ex) {
            return defValue;
        }
    }

    /**
     * Records the app name as Software and the template's widthMm and heightMm in UserComment. It
     * also sets inches as the resolution unit, dpi for both resolutions, and a "[DPI:n:DPI]" maker
     * note that readDpi can parse when the resolution tags cannot be read. Any failure is printed,
     * and nothing is saved.
     */
    private static void writeExifMetadata(File file, int dpi) {
        try {
            String software = getAppName() + " App (www.appmaker.example)";
            String userComment =getStringRes(R.string.Passport_Photo) + ": "
                    + photoSize.widthMm + " x " + photoSize.heightMm;
            android.media.ExifInterface exif = new android.media.ExifInterface(file.getAbsolutePath());
            exif.setAttribute("Software", software);
            exif.setAttribute("UserComment", userComment);
            // An EXIF resolution unit of 2 means inches, so the resolution values read as dots per
            // inch.
            exif.setAttribute("ResolutionUnit", "2");
            exif.setAttribute("XResolution", String.valueOf(dpi));
            exif.setAttribute("YResolution", String.valueOf(dpi));
            exif.setAttribute("MakerNote", "[DPI:" + String.valueOf(dpi) + ":DPI]");
            exif.saveAttributes();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    static Bitmap pendingBitmap;

    /**
     * Each call first empties the Temp folder through getTempDirectory, so any earlier temp
     * picture is gone.
     */
    private static File getTempPictureFile() {
        return new File(getTempDirectory(), "tempPicture.jpg");
    }

    /**
     * Returns an empty Share folder inside the external cache when external storage is mounted,
     * and inside the internal cache otherwise. The folder is deleted and recreated on every call,
     * so files from an earlier call no longer exist. The result is null only when no cache folder
     * is available.
     */
    static File getShareDirectory() {
        String appShareFolderName = "Share";
        File externalCacheDir;
        if (isExternalStorageMounted()) {
            externalCacheDir = appContext.getExternalCacheDir();
        } else {
            externalCacheDir = appContext.getCacheDir();
        }
        File mediaStorageDir = null;
        if (externalCacheDir != null) {
            if (!externalCacheDir.exists()) {
                externalCacheDir.mkdirs();
            }
            String path = externalCacheDir.getPath() + "/" + appShareFolderName;
            mediaStorageDir = new File(path);
            deleteDirectory(mediaStorageDir);
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    Log.d("getAppShareDirectory", "Can not create directory: " + mediaStorageDir.getName());
                }
            }
        }
        return mediaStorageDir;
    }

    /**
     * Same wipe-and-recreate behaviour as getShareDirectory, applied to a folder named Temp.
     */
    static File getTempDirectory() {
        String appShareFolderName = "Temp";
        File externalCacheDir;
        if (isExternalStorageMounted()) {
            externalCacheDir = appContext.getExternalCacheDir();
        } else {
            externalCacheDir = appContext.getCacheDir();
        }
        if (!externalCacheDir.exists())
            externalCacheDir.mkdirs();
        String path = externalCacheDir.getPath() + "/" + appShareFolderName;
        File mediaStorageDir = new File(path);
        deleteDirectory(mediaStorageDir);
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("getAppShareDirectory", "Can not create directory: " + mediaStorageDir.getName());
            }
        }
        return mediaStorageDir;
    }

    /**
     * Returns the app's folder under the shared Pictures directory and creates it when missing. A
     * failed mkdirs is only logged, so the returned folder may not exist.
     */
    static File getPicturesDirectory() {
        File dir = new File(getPicturesPath());
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Log.d("Helper", "Can not create directory: " + dir.getName());
            }

        }
        return dir;
    }

    /**
     * Builds the external-storage path Pictures/<app name>/ with a trailing slash and makes sure
     * the parent Pictures folder exists. getPicturesDirectory creates the app subfolder itself.
     */
    private static String getPicturesPath() {
        String root = Environment.getExternalStorageDirectory().toString();
        try {
            File dir = new File(root + "/Pictures/");
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    Log.d("Helper", "Can not create directory: " + dir.getName());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return root + "/Pictures/" + getAppName() + "/";

    }

    /**
     * Cuts at the last dot, but only when the first dot is past position 0. "photo.tar.gz" gives
     * "photo.tar", while ".hidden" and ".a.b" come back unchanged.
     */
    static String stripExtension(String fileName) {
        if (fileName.indexOf(".") > 0) {
            return fileName.substring(0, fileName.lastIndexOf("."));
        } else {
            return fileName;
        }
    }

    /**
     * Zero means the value has not been computed yet.
     */
    private static long cachedMaxMemory;

    /**
     * Maximum heap in whole megabytes, computed once and cached: a limit of 268435456 bytes gives
     * 256.
     */
    static int getMaxMemoryMb() {
        if (cachedMaxMemory == 0) {
            cachedMaxMemory = (Runtime.getRuntime().maxMemory() / 1024 / 1024);
            android.util.Log.v("getMaxMemory", "maxMemory:" + Long.toString(cachedMaxMemory));
        }
        return (int) cachedMaxMemory;
    }

    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Returns true when the camera may be used now, which is always the case below API 23.
     * Otherwise it either shows an explanation dialog whose OK button continues through
     * CameraPermissionListener, or asks directly with MainActivity.REQUEST_CAMERA_PERMISSION. It
     * then returns false so the caller waits for the permission result. The context must be an
     * Activity because of the casts.
     */
    static boolean requestCameraPermission(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, android.Manifest.permission.CAMERA)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(true);
                    builder.setMessage(getStringRes(R.string.permission_necessary_camera));
                    builder.setPositiveButton(android.R.string.ok, new CameraPermissionListener(context));
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.CAMERA}, MainActivity.REQUEST_CAMERA_PERMISSION);
                }
                return false;
            }
        }
        return true;

    }


    /**
     * Same flow as requestCameraPermission, for reading storage. The caller's requestID is passed
     * on to the request or to ReadStoragePermissionListener.
     */
    static boolean requestReadStoragePermission(Context context, int requestID) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(true);
                    builder.setMessage(getStringRes(R.string.permission_necessary_photos));
                    builder.setPositiveButton(android.R.string.ok, new ReadStoragePermissionListener(context, requestID));
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, requestID);
                }
                return false;
            }
        }
        return true;

    }

    /**
     * Same flow, for writing storage. The explanation dialog reuses the photos permission text.
     */
    static boolean requestWriteStoragePermission(Context context, int requestID) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(true);
                    builder.setMessage(getStringRes(R.string.permission_necessary_photos));
                    builder.setPositiveButton(android.R.string.ok, new WriteStoragePermissionListener(context, requestID));
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestID);
                }
                return false;
            }
        }
        return true;

    }

    public static String getAppName() {
        return getStringRes(R.string.app_name);
    }

    /**
     * Turns a display string into a resource name by replacing spaces with underscores, then looks
     * it up among the app's string resources; for example, "Passport Photo" finds
     * R.string.Passport_Photo. If no resource matches, the underscored form is returned, not the
     * original text.
     */
    static String getLocalizedString(String value) {
        try {
            if (appContext != null) {
                value = value.replace(" ", "_");
                String packageName = appContext.getPackageName();
                int id = appContext.getResources().getIdentifier(value, "string", packageName);
                if (id != 0) {
                    return appContext.getString(id);
                }
            }
            return value;
        } catch (Exception ex) {
            return value;
        }
    }

    public static String getStringRes(int resID) {
        return appContext.getString(resID);
    }

    /**
     * Accepts a comma as the decimal separator, so "3,5" parses as 3.5. Anything that cannot be
     * parsed gives 0, for example "1.234,5", which becomes "1.234.5".
     */
    static float parseFloatLocale(String s){
        s = s.replace(',', '.');
        try {
            return Float.parseFloat(s);
        }catch (Exception ex){
            return 0;
        }
    }

    /**
     * Whole numbers print without a fraction and others with at most two decimals: 35.0 gives
     * "35", and 35.456 gives "35.46".
     */
    static String formatNumber(double amount) {
        if (amount == (long) amount)
            return Long.toString((long) amount);
        else
            return Float.toString(AppResources.roundToHundredths(amount));
    }

    static DisplayMetrics getDisplayMetrics() {
        if (appContext != null)
            return appContext.getResources().getDisplayMetrics();
        else
            return null;
    }

    /**
     * Maps the stored value linearly, one unit per 5 steps. The default 50 gives 0, 0 gives -10,
     * 75 gives 5 and 100 gives 10.
     */
    static float getPrintCorrection() {
        try {
            int printPrefValue = AppResources.getPrefInt("PrintCorrection", 50);
            return printPrefValue / 5.0f - 10.0f;
        } catch (Exception ex) {
            android.util.Log.d("e", "e:" + ex);
        }
        return 0;
    }

    /**
     * Rebuilds print attributes from the stored media size and color mode preferences. If the
     * stored size cannot become a MediaSize, the attributes are built without one; any other
     * failure returns null.
     */
    static PrintAttributes getPrintAttributes() {
        try {
            String MediaSize_ID = AppResources.getPrefString("MediaSize_ID", "");
            String MediaSize_Label = AppResources.getPrefString("MediaSize_Label", "");
            int MediaSize_WidthMils = AppResources.getPrefInt("MediaSize_WidthMils", 0);
            int MediaSize_HeightMils = AppResources.getPrefInt("MediaSize_HeightMils", 0);
            PrintAttributes.MediaSize mediaSize = null;
            try {
                // With the defaults (an empty id and label and a zero size) the constructor
                // rejects the arguments, so a size that was never saved leaves the media size
                // unset.
                mediaSize = new PrintAttributes.MediaSize(MediaSize_ID, MediaSize_Label, MediaSize_WidthMils, MediaSize_HeightMils);
            } catch (Exception ex) {
                android.util.Log.d("e", "e:" + ex);
            }
            PrintAttributes.Builder builder = new PrintAttributes.Builder();
            if (mediaSize != null)
                builder.setMediaSize(mediaSize);
            try {
                int MediaSize_ColorMode = AppResources.getPrefInt("MediaSize_ColorMode", 0);
                // A stored 2 means color and 1 means monochrome. Any other value, including the
                // default 0, leaves the color mode unset.
                if (MediaSize_ColorMode == 2)
                    builder.setColorMode(PrintAttributes.COLOR_MODE_COLOR);
                else if (MediaSize_ColorMode == 1)
                    builder.setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME);
            } catch (Exception ex) {
                android.util.Log.d("e", "e:" + ex);
            }
            return builder.build();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Shows the exception's localized message under the app's error title with a single OK button.
     * If building or showing the dialog fails, the failure is only logged.
     */
    static void showErrorDialog(Context context, Exception ex) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(true);
            builder.setTitle(getStringRes(R.string.Error));
            builder.setMessage(ex.getLocalizedMessage());
            builder.setNeutralButton(android.R.string.ok, null);
            AlertDialog dlg = builder.create();
            dlg.show();
        } catch (Exception exex) {
            android.util.Log.d("e", "e:" + exex);
        }
    }

    static void showDialog(Context context, String title, String text) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(true);
            builder.setTitle(title);
            builder.setMessage(text);
            builder.setNeutralButton(android.R.string.ok, null);
            AlertDialog dlg = builder.create();
            dlg.show();
        } catch (Exception ex) {
            android.util.Log.d("e", "e:" + ex);
        }
    }

    /**
     * Returns "" if the file cannot be read and null when the tag is absent, so callers must
     * handle both.
     */
    static String readUserComment(String filePath) {
        String userComment = "";
        try {
            android.media.ExifInterface exif = new android.media.ExifInterface(filePath);
            userComment = exif.getAttribute("UserComment");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return userComment;
    }

    private static String readMakerNote(String filePath) {
        String makerNote = "";
        try {
            android.media.ExifInterface exif = new android.media.ExifInterface(filePath);
            makerNote = exif.getAttribute("MakerNote");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return makerNote;
    }

    /**
     * Reads the file's resolution with fallbacks: first the EXIF resolution tags, then the
     * "[DPI:n:DPI]" maker note, then a "_DPI_n" part of the file name. Each fallback runs only
     * when the previous step throws. defaultDpi is returned when no step yields a value.
     */
    static int readDpi(File file, int defaultDpi) {
        int dpi = defaultDpi;
        try {
            ExifInterface exif = new ExifInterface();
            String path = file.getAbsolutePath();
            exif.readExif(path, ExifInterface.Options.OPTION_ALL);
            int resolutionUnit = exif.getTagIntValue(ExifInterface.TAG_RESOLUTION_UNIT);
            int x = (int) exif.getTagRationalValue(ExifInterface.TAG_X_RESOLUTION).toDouble();
            int y = (int) exif.getTagRationalValue(ExifInterface.TAG_Y_RESOLUTION).toDouble();
            // Only an inch unit with equal horizontal and vertical values counts. Otherwise
            // defaultDpi stays, and no fallback is tried because nothing was thrown.
            if (resolutionUnit == ExifInterface.ResolutionUnit.INCHES && (x == y)) {
                dpi = x;
            }
        } catch (Exception ex) {
            try {
                String makerNote = readMakerNote(file.getAbsolutePath());
                if (makerNote.contains("[DPI:")) {
                    // For "[DPI:300:DPI]" the substring up to ":DPI]" is "[DPI:300", which is
                    // stripped to "300".
                    String dpiString = makerNote.substring(makerNote.indexOf("[DPI:"), makerNote.indexOf(":DPI]"))
                            .replace("[DPI:", "").replace(":DPI]", "");
                    dpi = Integer.parseInt(dpiString);
                }
            } catch (Exception ex2) {
                // Reached only when the maker note step throws, for example with a null note or a
                // number that does not parse. A note without the marker ends the search with
                // defaultDpi. The sample name below yields 200, the text between "_DPI_" and the
                // last dot.
                try {
                    String fileName = file.getName(); //Share_128x160_DPI_200.jpg
                    if (fileName.contains("_DPI_")) {
                        dpi = Integer.parseInt(fileName.substring(fileName.indexOf("_DPI_") + 5, fileName.lastIndexOf(".")));
                    }
                } catch (Exception ex3) {
                }
            }
        }
        return dpi;
    }

    private static final int DEFAULT_BUFFER_SIZE = 1024 * 8;

    /**
     * Copies the stream in 8 KiB chunks into the fixed file Temp/tempPicture.jpg, replacing
     * whatever was there, and returns that file; a null stream gives null. The output is closed in
     * finally even if the copy fails. The input stream is left for the caller to close.
     */
    private static File copyStreamToTempFile(InputStream fromStream) throws IOException {
        if (fromStream != null) {
            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            File toFile = getTempPictureFile();
            FileOutputStream out = new FileOutputStream(toFile);
            int len;
            try {
                while ((len = fromStream.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.flush();
            } finally {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return toFile;
        }
        return null;
    }

    /**
     * For a URI with an authority, copies its content into the temp picture file and returns the
     * path of that copy. Every call reuses the same file, so a path returned earlier then holds
     * the newer content. Returns null without an authority or when opening or copying fails.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String filePath = null;
        String scheme = uri.getAuthority();
        // Only URIs that carry an authority, as content URIs do, are copied; other URIs return
        // null.
        if (scheme != null) {
            // content-scheme
            InputStream inputStream = null;
            try {
                inputStream = context.getContentResolver().openInputStream(uri);
                File file = copyStreamToTempFile(inputStream);
                filePath = file.getPath();
            } catch (FileNotFoundException e) {
                // no copy available, return the path found so far
            } catch (IOException e) {
                // copy failed, return the path found so far
            } finally {
                if (inputStream != null)
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }
        return filePath;
    }

    /**
     * Unit codes saved under "MeasuringUnit": CM is 0 and INCH is 1.
     */
    enum MeasuringUnit {
        CM(0), INCH(1);
        private int value;

        MeasuringUnit(int value) {
            this.value = value;
        }

        /**
         * Returns null for a code that matches no unit, whereas getMeasuringUnit falls back to CM.
         */
        public static MeasuringUnit fromValue(int value) {
            for (MeasuringUnit unit : MeasuringUnit.values()) {
                if (unit.getValue() == value) {
                    return unit;
                }
            }
            return null;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Uses the stored code as an index into values(), which works because each code equals its
     * constant's position. An out-of-range value throws and yields CM.
     */
    static MeasuringUnit getMeasuringUnit() {
        try {
            int value = AppResources.getPrefInt("MeasuringUnit", 0);
            return MeasuringUnit.values()[value];
        } catch (Exception ex) {
            return MeasuringUnit.CM;
        }
    }

    /**
     * Calculate the rotation from the given matrix
     *
     * @param matrix to get angle from
     * @return rotation in degrees
     */
    static float getRotation(Matrix matrix) {
        // For a rotate-and-scale matrix, atan2 of skew-x over scale-x gives minus the rotation,
        // hence the sign flip, and the result is rounded to whole degrees. After postRotate(90),
        // scale-x is 0 and skew-x is -1, so atan2 gives -90 and the method returns 90.
        float[] values = new float[9];
        matrix.getValues(values);
        float x = values[Matrix.MSCALE_X];
        float y = values[Matrix.MSKEW_X];
        return Math.round(Math.atan2(y, x) * (180 / Math.PI)) * -1;
    }


    /**
     * Calculate the scale from the given matrix
     *
     * @param matrix to get scale from
     * @return scale
     */
    static float getScale(Matrix matrix) {
        // Length of the first column (scale-x, skew-y), which equals the uniform scale factor
        // whatever the rotation. A scale of 2 rotated by 30 degrees gives about 1.732 and 1.0,
        // whose length is 2.
        float[] values = new float[9];
        matrix.getValues(values);
        float x = values[Matrix.MSCALE_X];
        float y = values[Matrix.MSKEW_Y];
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Must run before nearly every other helper, since they read strings, preferences and folders
     * through this context.
     */
    static void setContext(Context context) {
        appContext = context;
    }

    /**
     * Saves the unit's code, which getMeasuringUnit reads back.
     */
    static void setMeasuringUnit(MeasuringUnit value) {
        AppResources.putPrefInt("MeasuringUnit", value.getValue());
    }

}
