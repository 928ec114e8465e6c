/*
 * Turns the drawing view into a JPEG and moves it between storage and other apps. captureView
 * renders the view's background and content into a bitmap. saveBitmap writes that bitmap either as
 * one working copy in the app's files directory, which loadSavedImage reads back as the view's
 * background, or as a timestamped file under the public DCIM folder. Public saves are passed to
 * the media scanner and can be handed to shareImage. The permission helpers encode the share
 * choice in the request code, which the activity decodes later.
 */
package zrw.cleandrawing.app.export;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import zrw.cleandrawing.app.R;
import zrw.cleandrawing.app.core.exceptions.DrawingException;
import zrw.cleandrawing.app.pojo.CustomViewImpl;

public class ImageExporter {

    private static Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    private Activity activity;
    private CustomViewImpl customView;

    public ImageExporter(Activity activity, CustomViewImpl customView) {
        this.activity = activity;
        this.customView = customView;
    }

    private Bitmap captureView() {
        // Uses the view's current size, so the view has to be laid out; createBitmap throws when
        // the width or height is zero.
        Bitmap bitmap = Bitmap.createBitmap(customView.getWidth(), customView.getHeight(), bitmapConfig);
        Canvas canvas = new Canvas(bitmap);

        // paints the background color of the view to capture
        Drawable bgDrawable = customView.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        // paints the canvas of the view to capture
        customView.draw(canvas);
        return bitmap;
    }

    private File getFilesDirectory() {
        return activity.getFilesDir();
    }

    private String getDataImagePath() {
        String path = this.getFilesDirectory() + "/si.jpg";
        return path;
    }

    private String getShareText() {
        return getStringResource(R.string.pic_made_with) + getStringResource(R.string.app_name) + getStringResource(R.string.pic_made_with_2);
    }

    /**
     * Compares path strings, so only a save given exactly the files directory's absolute path, as
     * saveToDataDirectory does, gets quality 100. The DCIM path ends in a slash and gets 95.
     */
    private int getCompressQuality(String path) {
        int quality;
        //using best quality for internal storage
        if (path.equals(getFilesDirectory().getAbsolutePath())) {
            quality = 100;
        } else {
            quality = 95;
        }
        return quality;
    }

    private String getStringResource(int resourceId) {
        return customView.getContext().getString(resourceId);
    }

    private String saveBitmap(Bitmap bitmap, String path, String fileName) {
        File dir = new File(path);

        // Creates the DCIM subfolder on first use; mkdirs creates any missing parent folders too.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File imageFile = new File(dir, fileName);

        // Removes any earlier file with the same name, so the private working copy is replaced on
        // every save.
        if (imageFile.exists()) {
            imageFile.delete();
        }

        // try-with-resources closes the stream on every path. Any exception while writing becomes
        // a null return, which callers treat as failure.
        try (FileOutputStream fileOutputStream = new FileOutputStream(imageFile)) {
            int quality = this.getCompressQuality(path);
            // compress reports a failed write, such as a full disk, by returning false.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream)) {
                return null;
            }
            fileOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        String absolutePath = path + fileName;

        // Scanning is skipped for the private directory, using the same string comparison as
        // getCompressQuality.
        scanMediaFile(path, absolutePath);
        return absolutePath;
    }

    private void scanMediaFile(String path, String absolutePath) {
        // adds the saved file to the camera roll on SD card storage
        if (!path.equals(getFilesDirectory().getAbsolutePath())) {
            MediaScannerConnection.scanFile(activity, new String[]{absolutePath}, new String[]{"image/jpeg"}, null);
        }
    }

    public static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_THEN_SAVE = 34841;
    public static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_THEN_SHARE = 34842;

    public void requestStoragePermission(Boolean share) {
        // Asks only while the permission is still missing. The request code carries the share
        // choice back to onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode(share));
            } else {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode(share));
            }
        }
    }

    public Integer permissionRequestCode(Boolean share) {
        // if (share) use request code value for sharing image
        // else use request code value for saving image
        return share ? PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_THEN_SHARE
                : PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_THEN_SAVE;
    }

    /**
     * Reads the private copy written by saveToDataDirectory. When no copy exists yet,
     * FileNotFoundException is caught as an IOException, so the method only logs and leaves the
     * background unchanged.
     */
    public void loadSavedImage() {
        try {
            BitmapFactory.Options opPre = new BitmapFactory.Options();
            opPre.inPreferredConfig = bitmapConfig;
            File f = new File(this.getDataImagePath());
            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.Options o = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeStream(fis, null, o);
            fis.close();
            customView.setCustomBackground(bitmap);
            customView.invalidate();
            Log.d("BITMAP_SI", getStringResource(R.string.successfully_loaded_from_data));
        } catch (IOException e) {
            Log.d("BITMAP_SI", getStringResource(R.string.error_recovering_image_from_data));
        }
    }

    /**
     * Called from onPause and after save-before-new-canvas. A failure is only logged with a stack
     * trace and never thrown.
     */
    public void saveToDataDirectory() {
        Bitmap bitmap = this.captureView();
        String absolutePath = this.saveBitmap(bitmap, this.getFilesDirectory().getAbsolutePath(), "si.jpg");
        if (absolutePath != null) {
            Log.d("BITMAP_SI", getStringResource(R.string.successfully_saved_to_data));
        } else {
            new Exception(getStringResource(R.string.error_saving_image_to_data)).printStackTrace();
        }
    }

    public String saveToSdCard() throws DrawingException {
        // The file goes into DCIM/<app name>/ and is named zcd, the date as yyyyMMdd, a dash and
        // the time as HHmmss. Two saves within the same second get the same name, and the later
        // one replaces the earlier.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/" + getStringResource(R.string.app_name) + "/";
        String date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Calendar.getInstance().getTime());
        String time = new SimpleDateFormat("HHmmss", Locale.getDefault()).format(Calendar.getInstance().getTime());
        String fileName = "zcd" + date + "-" + time + ".jpg";
        Bitmap bitmap = this.captureView();
        String absolutePath = this.saveBitmap(bitmap, path, fileName);
        // A null from saveBitmap becomes a DrawingException with a localized message, which
        // MainActivity shows as a toast.
        if (absolutePath == null) {
            String errorText = getStringResource(R.string.error_saving_image_to_sd);
            throw new DrawingException(errorText);
        }
        return absolutePath;
    }

    public void shareImage(String absolutePath) {
        // the saved image file to share
        File shareFile = new File(absolutePath);

        // The authority is read from a string resource and must match a FileProvider declared for
        // the app. getUriForFile throws IllegalArgumentException for a file outside that
        // provider's configured paths.
        String authority = activity.getString(R.string.fileprovider);
        Uri contentUri = FileProvider.getUriForFile(activity, authority, shareFile);
        if (contentUri != null) {
            // build the intent to share the image with installed apps
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // temp permission for receiving app to read this file
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            ContentResolver resolver = activity.getContentResolver();
            // The MIME type is taken from the resolver for the content URI rather than written
            // into the code.
            String contentType = resolver.getType(contentUri);
            shareIntent.setDataAndType(contentUri, contentType);
            shareIntent.putExtra(Intent.EXTRA_TEXT, getShareText());
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            // A chooser lets the user pick the receiving app each time.
            activity.startActivity(Intent.createChooser(shareIntent, "Choose an app"));
        }
    }
}
