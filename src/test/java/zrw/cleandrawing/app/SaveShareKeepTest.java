/*
 * Covers saving to DCIM, sharing through a content URI, and keeping the picture between activity
 * instances. Save and share first ask for the write permission and act only once
 * onRequestPermissionsResult reports it granted; the tests answer that callback themselves. A
 * saved file is handed to the media scanner, whose recorded paths show whether a write took place.
 * The picture outlives the activity as a file in the app's private files folder.
 */
package zrw.cleandrawing.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import zrw.cleandrawing.app.export.ImageExporter;
import zrw.cleandrawing.app.pojo.CustomViewImpl;

public class SaveShareKeepTest extends AppTestSupport {

    @Test
    public void saveWritesTheCanvasToDcimOnceThePermissionIsGranted() throws Exception {
        MainActivity activity = startMain();
        stroke(canvas(activity), 40, 100, 160, 100, 280, 100);
        int save = ImageExporter.PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_THEN_SAVE;

        // Clicking save only asks for the permission under the save request code; nothing is
        // written yet.
        shadowOf(activity).clickMenuItem(R.id.save_image);
        assertEquals(save, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        activity.onRequestPermissionsResult(save, WRITE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.write_permission_denied), ShadowToast.getTextOfLatestToast());
        // Resets the toast record so the next assertion proves that a second toast was shown.
        ShadowToast.reset();
        // An empty result array also counts as a denial.
        activity.onRequestPermissionsResult(save, WRITE, new int[0]);
        assertEquals(activity.getString(R.string.write_permission_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                activity.getString(R.string.app_name));
        // DCIM must exist before the plain file can be created in it.
        folder.getParentFile().mkdirs();
        // A plain file where the folder goes makes the write fail.
        assertTrue(folder.createNewFile());
        activity.onRequestPermissionsResult(save, WRITE, new int[]{PackageManager.PERMISSION_GRANTED});
        // A failed write shows the error toast and hands nothing to the media scanner.
        assertEquals(activity.getString(R.string.error_saving_image_to_sd), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        // With the blocking file removed, the next attempt can create the folder.
        assertTrue(folder.delete());

        activity.onRequestPermissionsResult(save, WRITE, new int[]{PackageManager.PERMISSION_GRANTED});
        String path = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        // The success toast is the saved path followed by the success message.
        assertEquals(path + activity.getString(R.string.successfully_saved_to_sd), ShadowToast.getTextOfLatestToast());
        File file = new File(path);
        assertEquals(folder, file.getParentFile());
        // The name is "zcd", eight digits, a dash, six digits and ".jpg".
        assertTrue(file.getName().matches("zcd\\d{8}-\\d{6}\\.jpg"));
        try (InputStream in = new FileInputStream(file)) {
            assertEquals(Color.BLACK, BitmapFactory.decodeStream(in).getPixel(160, 100));
        }
    }

    @Test
    public void shareSavesThenOffersTheFileThroughTheFileProvider() throws Exception {
        // On a device DCIM lies under the external storage root, as here.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        MainActivity activity = startMain();
        stroke(canvas(activity), 40, 100, 160, 100, 280, 100);
        int share = ImageExporter.PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_THEN_SHARE;

        // Share asks for the permission under its own request code, so the answer routes to
        // sharing instead of saving.
        shadowOf(activity).clickMenuItem(R.id.share);
        assertEquals(share, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        activity.onRequestPermissionsResult(share, WRITE, new int[]{PackageManager.PERMISSION_GRANTED});

        // The activity starts a chooser that wraps an ACTION_SEND intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getData();
        assertEquals("content", uri.getScheme());
        // The URI's authority is the string resource fileprovider, so the file is offered as a
        // content URI and not as a file path.
        assertEquals(activity.getString(R.string.fileprovider), uri.getAuthority());
        assertEquals("image/jpeg", send.getType());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(activity.getString(R.string.pic_made_with) + activity.getString(R.string.app_name)
                + activity.getString(R.string.pic_made_with_2), send.getStringExtra(Intent.EXTRA_TEXT));
        // The read grant lets the app that receives the intent open the URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the content resolver shows the URI resolves to the saved picture, stroke
        // included.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertEquals(Color.BLACK, BitmapFactory.decodeStream(in).getPixel(160, 100));
        }

        shadowOf(activity).clickMenuItem(R.id.share);
        // A second share, with the permission already granted, starts the chooser at once.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void thePictureIsKeptAcrossAPause() throws Exception {
        ActivityController<MainActivity> first = start(MainActivity.class, null);
        CustomViewImpl canvas = canvas(first.get());
        // A fresh start with no kept picture shows a blank white canvas.
        assertEquals(Color.WHITE, pixel(canvas, 160, 100));
        stroke(canvas, 40, 100, 160, 100, 280, 100);
        first.pause();
        // Pausing writes the picture to si.jpg in the private files folder.
        assertTrue(new File(first.get().getFilesDir(), "si.jpg").exists());
        end(first);

        MainActivity second = startMain();
        // A new activity instance loads the kept picture but not its history, so undo and redo
        // start disabled.
        assertEquals(Color.BLACK, pixel(canvas(second), 160, 100));
        assertFalse(second.findViewById(R.id.button_undo).isEnabled());
        assertFalse(second.findViewById(R.id.button_redo).isEnabled());
    }
}
