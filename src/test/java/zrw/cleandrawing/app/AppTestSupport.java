/*
 * Base for the app's Robolectric tests, which drive the drawing screen only through touches,
 * clicks and menu items and then check what it draws. Every activity opened through start is
 * logged in running, and endActivities pauses, stops and destroys whatever is still open once a
 * test finishes. The stroke helpers send touch events and then wait on the view's private
 * touchEnded flag. Pixels are read by drawing the view into a new bitmap, so the checks see the
 * picture as it is painted, not any field holding it.
 */
package zrw.cleandrawing.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import zrw.cleandrawing.app.pojo.CustomViewImpl;

/**
 * Starts activities as Android would and ends each one after its test, so that the drawing
 * thread stops; touches the canvas and reads its pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestSupport {
    /**
     * Passed both to grantPermissions and to onRequestPermissionsResult, so the tests use one
     * array for granting and answering a request.
     */
    protected static final String[] WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final List<ActivityController<?>> running = new ArrayList<>();

    protected <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out before the test touches them.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        running.add(controller);
        // Runs the work the activity posted while starting, such as its first toast, before the
        // test makes its checks.
        idle();
        return controller;
    }

    protected MainActivity startMain() {
        return start(MainActivity.class, null).get();
    }

    protected void end(ActivityController<?> controller) {
        running.remove(controller);
        controller.pause().stop().destroy();
    }

    @After
    public void endActivities() {
        // Loops over a copy because end removes entries from running while the loop runs.
        for (ActivityController<?> controller : new ArrayList<>(running)) {
            end(controller);
        }
    }

    /**
     * Runs every message queued on the paused main looper; click handlers and dialogs post work
     * there, so checks made without this call would see stale state.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static CustomViewImpl canvas(Activity activity) {
        return activity.findViewById(R.id.customView);
    }

    /** A finger stroke through the given x, y pairs. */
    protected static void stroke(View canvas, float... points) throws Exception {
        strokeWithTool(canvas, MotionEvent.TOOL_TYPE_FINGER, points);
    }

    /** Presses, moves and lifts, then waits until the drawing thread has taken the stroke. */
    protected static void strokeWithTool(View canvas, int toolType, float... points) throws Exception {
        long down = SystemClock.uptimeMillis();
        // Index of the final x in points; at least one x, y pair is needed. With 4 values, last is
        // 2: i = 0 sends DOWN at (p0, p1), i = 2 sends MOVE at (p2, p3), and i = 4 sends UP again
        // at (p2, p3).
        int last = points.length - 2;
        for (int i = 0; i <= last + 2; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i > last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The UP event reuses the last pair through Math.min, so a lift never moves the pen.
            canvas.dispatchTouchEvent(touch(down, action, points[Math.min(i, last)],
                    points[Math.min(i, last) + 1], toolType));
            // Leaves time between events, so each one is dispatched at a distinct uptime.
            Thread.sleep(15);
        }
        // Reads the private field by name, so renaming touchEnded in CustomViewImpl breaks every
        // stroke.
        Field ended = CustomViewImpl.class.getDeclaredField("touchEnded");
        ended.setAccessible(true);
        // Polls up to 500 times, 10 ms each, so at most about 5 s, until the drawing thread clears
        // the flag.
        for (int wait = 0; (Boolean) ended.get(canvas) && wait < 500; wait++) {
            Thread.sleep(10);
        }
        assertTrue("the drawing thread took the stroke", !(Boolean) ended.get(canvas));
        idle();
    }

    private static MotionEvent touch(long down, int action, float x, float y, int toolType) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = toolType;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        // Pressure and size of 1 make a full-strength contact for whatever the view reads from
        // them.
        coords.pressure = 1;
        coords.size = 1;
        // One pointer and zero for meta state, buttons, device, edge flags, source and flags; only
        // the tool type and the position differ between calls.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 1,
                new MotionEvent.PointerProperties[]{properties},
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The colour of one pixel as the canvas draws itself. */
    protected static int pixel(View canvas, int x, int y) {
        // Allocates a bitmap of the view's full size on each call; the view must be laid out,
        // because createBitmap rejects a width or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(),
                Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    protected static Menu menu(AppCompatActivity activity) {
        // AppCompat's action bar is a Toolbar, so the menu the activity inflated can be read from
        // it.
        return ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    protected static ShapeDrawable pickColorIcon(AppCompatActivity activity) {
        return (ShapeDrawable) menu(activity).findItem(R.id.pick_color).getIcon();
    }

    /** Opens the colour picker from the menu, as a person would. */
    protected static DialogFragment openPicker(AppCompatActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.pick_color);
        idle();
        // Gives null if the activity shows the picker under any other tag.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("color-picker-dialog");
    }

    /** The colours that the picker's palette grid offers. */
    protected static List<Integer> items(GridView palette) {
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < palette.getAdapter().getCount(); i++) {
            // Each adapter item must be a boxed int colour, or the cast fails.
            colors.add((Integer) palette.getAdapter().getItem(i));
        }
        return colors;
    }

    protected static List<Integer> asList(int[] colors) {
        // Boxes an int[] so it can be compared against the List that items returns.
        return IntStream.of(colors).boxed().collect(Collectors.toList());
    }
}
