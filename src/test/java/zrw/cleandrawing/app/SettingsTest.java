/*
 * Changes preferences on the settings screen and checks their effect back on the canvas: finger
 * strokes ignored, a shorter undo limit and a different colour palette. Main is paused and stopped
 * while settings is in front and is then restarted, because MainActivity reads the preferences
 * again when it resumes. The second test checks that the undo step picker writes its value only on
 * OK.
 */
package zrw.cleandrawing.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import zrw.cleandrawing.app.pojo.ColorPalette;
import zrw.cleandrawing.app.pojo.CustomViewImpl;

public class SettingsTest extends AppTestSupport {

    @Test
    public void settingsChangedOnTheScreenTakeEffectBackOnTheCanvas() throws Exception {
        ActivityController<MainActivity> main = start(MainActivity.class, null);
        shadowOf(main.get()).clickMenuItem(R.id.settings);
        ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        // Settings opens through startActivityForResult, with the slide-in-from-left animation
        // passed in the options bundle.
        assertEquals(R.anim.slidein_left, started.options.getInt("android:activity.animEnterRes"));
        // Main is paused and stopped, as Android would do while another activity covers it.
        main.pause().stop();

        ActivityController<SettingsActivity> settings = start(SettingsActivity.class, started.intent);
        assertEquals(main.get().getString(R.string.settings), settings.get().getSupportActionBar().getTitle());
        ListView list = settings.get().findViewById(android.R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        // Toggles the first preference; the finger stroke below, which leaves the canvas white,
        // shows that the canvas then draws only stylus strokes.
        click(list, 0);
        // Sets the undo limit to 2 and confirms it with OK.
        openUndoSteps(list).setValue(2);
        press(DialogInterface.BUTTON_POSITIVE);
        click(list, 2);
        // Picks the first entry in the third preference's list; the palette check at the end
        // depends on it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        end(settings);
        // Restarting and resuming main makes it read the changed preferences.
        main.restart().resume();
        idle();

        CustomViewImpl canvas = canvas(main.get());
        stroke(canvas, 40, 100, 160, 100, 280, 100);
        assertEquals(Color.WHITE, pixel(canvas, 160, 100));
        // Three stylus strokes at y = 100, 200 and 300; with a limit of 2, only the last two can
        // be undone.
        for (int y = 100; y <= 300; y += 100) {
            strokeWithTool(canvas, MotionEvent.TOOL_TYPE_STYLUS, 40, y, 160, y, 280, y);
        }
        View undo = main.get().findViewById(R.id.button_undo);
        undo.performClick();
        undo.performClick();
        idle();
        // Two undos remove the strokes at y = 300 and 200, use up the history and leave the one at
        // y = 100.
        assertFalse(undo.isEnabled());
        assertEquals(Color.BLACK, pixel(canvas, 160, 100));
        assertEquals(Color.WHITE, pixel(canvas, 160, 200));

        GridView palette = openPicker(main.get()).getDialog()
                .findViewById(com.jaredrummler.android.colorpicker.R.id.gridView);
        // After the first palette entry is chosen, the picker offers exactly
        // ColorPalette.DEFAULT_COLORS, in that order.
        assertEquals(asList(ColorPalette.DEFAULT_COLORS), items(palette));
    }

    @Test
    public void undoStepsPickerStoresOnOkAndKeepsOnCancel() {
        SettingsActivity settings = start(SettingsActivity.class, null).get();
        ListView list = settings.findViewById(android.R.id.list);
        String key = settings.getString(R.string.max_saved_paths_preference_key);

        NumberPicker picker = openUndoSteps(list);
        // The picker allows 0 to 999 and starts at the default of 25.
        assertEquals(0, picker.getMinValue());
        assertEquals(999, picker.getMaxValue());
        assertEquals(25, picker.getValue());
        picker.setValue(40);
        // Cancel leaves the stored int at 25.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(25, PreferenceManager.getDefaultSharedPreferences(settings).getInt(key, -1));

        picker = openUndoSteps(list);
        assertEquals(25, picker.getValue());
        picker.setValue(40);
        // OK stores 40 as an int under the preference key.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(40, PreferenceManager.getDefaultSharedPreferences(settings).getInt(key, -1));
    }

    private static void click(ListView list, int position) {
        // Clicks the row's child view at that position, so the row must already be laid out.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle();
    }

    private static NumberPicker openUndoSteps(ListView list) {
        // The second preference, position 1, opens the undo step dialog.
        click(list, 1);
        return find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /**
     * Searches the view tree depth first and returns the first NumberPicker it finds, or null if
     * there is none.
     */
    private static NumberPicker find(View view) {
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            NumberPicker found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
