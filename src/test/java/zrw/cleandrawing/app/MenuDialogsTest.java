/*
 * Drives the menu's dialogs as a user would and then checks the canvas. Brush size takes effect
 * only on OK, and each paint keeps its own width. The colour picker hands the chosen colour to the
 * brush and the menu icon. The new-canvas dialog keeps, clears, or saves and then clears the
 * drawing; the save path waits for the storage permission answer before it clears.
 */
package zrw.cleandrawing.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;

import java.io.File;
import java.io.FileInputStream;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import zrw.cleandrawing.app.export.ImageExporter;
import zrw.cleandrawing.app.pojo.CustomViewImpl;

public class MenuDialogsTest extends AppTestSupport {

    @Test
    public void brushSizeDialogSetsTheActiveWidthOnlyOnOk() throws Exception {
        MainActivity activity = startMain();
        CustomViewImpl canvas = canvas(activity);

        // The seek bar opens at the active paint's width, 20 by default.
        DiscreteSeekBar seekBar = openBrushSize(activity);
        assertEquals(activity.getString(R.string.pick_brush_size), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        assertEquals(20, seekBar.getProgress());
        seekBar.setProgress(60);
        // Only the OK button commits 60 and closes the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_brush_size_ok_button).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        stroke(canvas, 40, 100, 160, 100, 280, 100);
        // y = 125 is 25 px off the line at y = 100, inside the 30 px half-width of a 60 px brush
        // but outside that of a 20 px one.
        assertEquals(Color.BLACK, pixel(canvas, 160, 125));

        seekBar = openBrushSize(activity);
        assertEquals(60, seekBar.getProgress());
        seekBar.setProgress(5);
        // Cancelling discards the 5 set on the seek bar, so the width stays 60.
        ShadowDialog.getLatestDialog().cancel();
        assertEquals(60, (int) canvas.getPaintStrokeWidth());

        activity.findViewById(R.id.button_alternate_brush).performClick();
        // The alternate paint keeps its own width, 250, apart from the normal paint's 60.
        assertEquals(250, openBrushSize(activity).getProgress());
    }

    @Test
    public void pickedColourInThePickerBecomesTheBrushColour() throws Exception {
        MainActivity activity = startMain();
        CustomViewImpl canvas = canvas(activity);
        int chosen = ColorPickerDialog.MATERIAL_COLORS[3];

        // The picker receives the current brush colour as its "color" argument.
        DialogFragment picker = openPicker(activity);
        assertEquals(Color.BLACK, picker.getArguments().getInt("color"));
        GridView palette = picker.getDialog().findViewById(com.jaredrummler.android.colorpicker.R.id.gridView);
        assertTrue(items(palette).containsAll(asList(ColorPickerDialog.MATERIAL_COLORS)));
        // Child views line up with adapter positions, so the index of a colour in items picks its
        // panel view in the grid.
        palette.getChildAt(items(palette).indexOf(chosen))
                .findViewById(com.jaredrummler.android.colorpicker.R.id.cpv_color_panel_view).performClick();
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(chosen, (int) canvas.getCurrentColor());
        assertEquals(chosen, pickColorIcon(activity).getPaint().getColor());
        stroke(canvas, 40, 100, 160, 100, 280, 100);
        assertEquals(chosen, pixel(canvas, 160, 100));
        // Reopening the picker starts from the colour just chosen.
        assertEquals(chosen, openPicker(activity).getArguments().getInt("color"));
    }

    @Test
    public void newCanvasDialogKeepsClearsOrSavesThenClears() throws Exception {
        // Keeps the controller because the save path must pause and resume this activity.
        ActivityController<MainActivity> controller = start(MainActivity.class, null);
        MainActivity activity = controller.get();
        CustomViewImpl canvas = canvas(activity);
        stroke(canvas, 40, 100, 160, 100, 280, 100);

        AlertDialog dialog = openNewCanvas(activity);
        assertEquals(activity.getString(R.string.warning), text(dialog, androidx.appcompat.R.id.alertTitle));
        assertEquals(activity.getString(R.string.new_canvas_confirmation), text(dialog, android.R.id.message));
        assertEquals(activity.getString(R.string.new_canvas), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals(activity.getString(R.string.save_before_new_canvas), dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
        assertEquals(activity.getString(R.string.cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // Cancel leaves the stroke on the canvas.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Color.BLACK, pixel(canvas, 160, 100));

        // The positive button clears the picture and empties the undo and redo history.
        openNewCanvas(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Color.WHITE, pixel(canvas, 160, 100));
        assertFalse(activity.findViewById(R.id.button_undo).isEnabled());
        assertFalse(activity.findViewById(R.id.button_redo).isEnabled());

        stroke(canvas, 40, 200, 160, 200, 280, 200);
        // The neutral button saves first; on this path the storage permission has not been granted
        // yet, so a request goes out.
        openNewCanvas(activity).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // The drawing stays until the permission answer, which comes while the request pauses the activity.
        assertEquals(Color.BLACK, pixel(canvas, 160, 200));
        // Grants the permission before answering the request, as the system would have done.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        controller.pause();
        // The answer carries the save-then-clear request code, so the activity goes on to save and
        // then clear.
        activity.onRequestPermissionsResult(ImageExporter.PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_THEN_SAVE,
                WRITE, new int[]{PackageManager.PERMISSION_GRANTED});
        controller.resume();
        idle();
        assertEquals(Color.WHITE, pixel(canvas, 160, 200));
        // The picture goes to a folder named after the app inside DCIM, and exactly one file has
        // been written by now.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                activity.getString(R.string.app_name)).listFiles();
        assertEquals(1, saved.length);
        try (FileInputStream in = new FileInputStream(saved[0])) {
            // The saved file still holds the stroke, so the save ran before the clear.
            assertEquals(Color.BLACK, BitmapFactory.decodeStream(in).getPixel(160, 200));
        }

        stroke(canvas, 40, 150, 160, 150, 280, 150);
        // With the permission now granted, save and clear finish within the next idle and no
        // permission answer is needed.
        openNewCanvas(activity).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(Color.WHITE, pixel(canvas, 160, 150));
    }

    /**
     * Opens the brush size dialog from the menu and returns its seek bar.
     */
    private static DiscreteSeekBar openBrushSize(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.pick_brush_size);
        idle();
        return ShadowDialog.getLatestDialog().findViewById(R.id.dialog_brush_size_seekbar);
    }

    private static AlertDialog openNewCanvas(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.new_canvas);
        idle();
        // The cast holds because the new-canvas dialog is an AndroidX AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
