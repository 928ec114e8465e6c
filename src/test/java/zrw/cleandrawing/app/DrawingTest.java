/*
 * Checks strokes, undo and redo, the alternate brush and the undo limit on the main canvas, only
 * through touches, button clicks and pixel reads. By default a stroke is black on white, and the
 * alternate brush paints white.
 */
package zrw.cleandrawing.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import zrw.cleandrawing.app.pojo.CustomViewImpl;

public class DrawingTest extends AppTestSupport {

    @Test
    public void strokeIsDrawnInTheBrushColourAndCanBeUndone() throws Exception {
        MainActivity activity = startMain();
        CustomViewImpl canvas = canvas(activity);

        // A horizontal line at y = 100 from x = 40 to 220, so the pixel at x = 130 lies on it and
        // the one at y = 200 lies well clear.
        stroke(canvas, 40, 100, 100, 100, 160, 100, 220, 100);

        assertEquals(Color.BLACK, pixel(canvas, 130, 100));
        assertEquals(Color.WHITE, pixel(canvas, 130, 200));
        assertTrue(activity.findViewById(R.id.button_undo).isEnabled());
    }

    @Test
    public void undoAndRedoFollowTheHistory() throws Exception {
        MainActivity activity = startMain();
        CustomViewImpl canvas = canvas(activity);
        View undo = activity.findViewById(R.id.button_undo);
        View redo = activity.findViewById(R.id.button_redo);
        // Two strokes, at y = 100 and y = 200, so each undo or redo can be told apart by one
        // pixel.
        stroke(canvas, 40, 100, 130, 100, 220, 100);
        stroke(canvas, 40, 200, 130, 200, 220, 200);

        // Undo removes only the latest stroke, the one at y = 200.
        undo.performClick();
        idle();
        assertEquals(Color.WHITE, pixel(canvas, 130, 200));
        assertEquals(Color.BLACK, pixel(canvas, 130, 100));
        assertTrue(redo.isEnabled());

        // Redo brings back the stroke at y = 200 and then has nothing left to redo.
        redo.performClick();
        idle();
        assertEquals(Color.BLACK, pixel(canvas, 130, 200));
        assertFalse(redo.isEnabled());

        undo.performClick();
        idle();
        // A new stroke drawn after an undo discards the redo step, so redo stays disabled.
        stroke(canvas, 40, 300, 130, 300, 220, 300);
        assertFalse(redo.isEnabled());

        // After the undo before the y = 300 stroke, the history holds only the y = 100 and y = 300
        // strokes, so two undos empty it.
        undo.performClick();
        undo.performClick();
        idle();
        assertFalse(undo.isEnabled());
        assertEquals(Color.WHITE, pixel(canvas, 130, 100));

        // A long click on each history button shows its content description as a toast.
        for (int button : new int[]{R.id.button_undo, R.id.button_redo, R.id.button_alternate_brush}) {
            View view = activity.findViewById(button);
            assertTrue(view.performLongClick());
            assertEquals(view.getContentDescription(), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void alternateBrushErasesAndSwitchesBack() throws Exception {
        MainActivity activity = startMain();
        CustomViewImpl canvas = canvas(activity);
        View brush = activity.findViewById(R.id.button_alternate_brush);
        stroke(canvas, 40, 100, 160, 100, 290, 100);

        brush.performClick();
        // Switching gives the alternate paint "S" in white, and the colour icon in the menu
        // follows it.
        assertEquals("S", canvas.getCurrentPaintNameString());
        assertEquals(Color.WHITE, pickColorIcon(activity).getPaint().getColor());
        // A vertical stroke at x = 60; the alternate width is 250, so its half-width of 125 erases
        // out to x = 185, which covers x = 170 and misses x = 270.
        stroke(canvas, 60, 40, 60, 100, 60, 160);
        assertEquals(Color.WHITE, pixel(canvas, 170, 100));
        assertEquals(Color.BLACK, pixel(canvas, 270, 100));

        brush.performClick();
        // Switching back restores paint "P" in black, still at width 20.
        assertEquals("P", canvas.getCurrentPaintNameString());
        assertEquals(Color.BLACK, pickColorIcon(activity).getPaint().getColor());
        assertEquals(20, (int) canvas.getPaintStrokeWidth());
    }

    @Test
    public void strokesBeyondTheUndoLimitStayInThePicture() throws Exception {
        MainActivity activity = startMain();
        CustomViewImpl canvas = canvas(activity);
        // 26 short strokes in a grid of five columns: stroke i is centred at x = 30 + 60 * (i % 5)
        // and y = 30 + 60 * (i / 5), so stroke 0 sits at (30, 30), stroke 1 at (90, 30) and stroke
        // 25 at (30, 330).
        for (int i = 0; i < 26; i++) {
            float x = 30 + 60 * (i % 5);
            float y = 30 + 60 * (i / 5);
            stroke(canvas, x - 10, y, x + 10, y);
        }
        View undo = activity.findViewById(R.id.button_undo);
        // 25 undos use up the default limit of 25 steps and remove strokes 25 down to 1; stroke 0
        // is older than the history and stays in the picture.
        for (int i = 0; i < 25; i++) {
            undo.performClick();
        }
        idle();

        assertFalse(undo.isEnabled());
        assertEquals(Color.BLACK, pixel(canvas, 30, 30));
        assertEquals(Color.WHITE, pixel(canvas, 90, 30));
        assertEquals(Color.WHITE, pixel(canvas, 30, 330));
    }
}
