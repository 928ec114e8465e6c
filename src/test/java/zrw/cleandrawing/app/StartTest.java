/*
 * Checks the first screen after a plain start: a white, laid-out canvas, the welcome toast, the
 * app title, every menu item, and undo and redo both off because there is no history yet.
 */
package zrw.cleandrawing.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.Menu;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import zrw.cleandrawing.app.export.ColorLabelDrawable;
import zrw.cleandrawing.app.pojo.CustomViewImpl;

public class StartTest extends AppTestSupport {

    @Test
    public void opensWithCanvasTitleMenuAndNoHistory() {
        MainActivity activity = startMain();

        CustomViewImpl canvas = canvas(activity);
        assertTrue(canvas.getWidth() > 0 && canvas.getHeight() > 0);
        // The centre pixel is white, so the canvas starts blank.
        assertEquals(Color.WHITE, pixel(canvas, canvas.getWidth() / 2, canvas.getHeight() / 2));
        assertEquals(activity.getString(R.string.app_welcome_message), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());

        Menu menu = menu(activity);
        for (int item : new int[]{R.id.pick_color, R.id.pick_brush_size, R.id.new_canvas,
                R.id.save_image, R.id.share, R.id.settings}) {
            assertNotNull(menu.findItem(item));
        }
        // The colour item's icon is a ColorLabelDrawable, which the other tests read as a
        // ShapeDrawable for its paint colour.
        assertTrue(menu.findItem(R.id.pick_color).getIcon() instanceof ColorLabelDrawable);

        assertFalse(activity.findViewById(R.id.button_undo).isEnabled());
        assertFalse(activity.findViewById(R.id.button_redo).isEnabled());
        // The alternate brush button is usable from the start, unlike the history buttons.
        assertTrue(activity.findViewById(R.id.button_alternate_brush).isEnabled());
    }
}
