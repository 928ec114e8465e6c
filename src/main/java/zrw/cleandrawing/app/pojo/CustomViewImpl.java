/*
 * A drawing view that splits work between the UI thread and one background thread started by
 * startThread. Touch events record the latest point and set the touching and touchEnded flags. The
 * run loop feeds each recorded point into the model and, once the touch ends, commits the stroke,
 * clears redo history and calls the update listener. That listener must be set before any stroke,
 * undo, redo or reset, since those call it without a null check. setSharedPreferences must run
 * before touches arrive, because onTouchEvent reads stylusMode.
 */
package zrw.cleandrawing.app.pojo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import zrw.cleandrawing.app.R;

public class CustomViewImpl extends View implements Runnable {
	/**
	 * Flags shared between the UI thread and the run loop are volatile so each side sees the
	 * other's writes. touching and touchEnded hand one stroke from onTouchEvent to run.
	 */
	private volatile Boolean active = true;
	/**
	 * startThread sets this to false before the thread starts, and stopThread sets it to true,
	 * which ends the loop at its next check.
	 */
	private volatile Boolean stopped;
	private volatile Boolean touching = false;
	private volatile Boolean touchEnded = false;
	/**
	 * Cleared once a background exists, so onSizeChanged loads the default only when none was
	 * supplied.
	 */
	private volatile Boolean needsBackground = true;

	private Boolean stylusMode;
	private OnUpdateListener updateListener;
	private DrawingModel model = new DrawingModel(this);

	public void setCurrentColor(Integer color) {
		this.model.setCurrentColor(color);
	}

	public void setPaintStrokeWidth(Integer width) {
		this.model.setStrokeWidth(width);
	}
	public void setInterfaceUpdateListener(OnUpdateListener listener) {
		updateListener = listener;
	}

	public interface OnUpdateListener {
		public void onUpdate();
	}

	public void redo() {
		this.model.redo();
		updateListener.onUpdate();
	}

	public void setSharedPreferences(SharedPreferences prefs) {
		// A missing max-paths entry keeps the model's current limit, which starts at 25.
		stylusMode = prefs.getBoolean(getContext().getString(R.string.stylus_mode_preference_key), false);
		model.maxSavedPaths = prefs.getInt(getContext().getString(R.string.max_saved_paths_preference_key), model.maxSavedPaths);
	}

	public void resetDrawing() {
		this.model.reset();
		updateListener.onUpdate();
	}

	public void undo() {
		this.model.undo();
		updateListener.onUpdate();
	}

	public void clearHistory() {
		this.model.clearHistory();
		updateListener.onUpdate();
	}

	public void switchBrush() {
		this.model.switchBrush();
	}

	public void setCustomBackground(Bitmap background) {
		// Cleared first so a later onSizeChanged does not replace this bitmap with the white
		// default.
		needsBackground = false;
		this.model.setBackground(background);
	}

	// Polls the latest touch point into the current path until the thread is stopped
	@Override
	public void run() {
		// On each pass with an active touch, the pending point, if any, moves into the path.
		// addCurrentPoint clears that point so it is added only once.
		while (!stopped) {
			if (active && touching) {
				this.model.addCurrentPoint();
				// The end flag is checked after adding a point, so the last position from a down
				// or move event is included before the stroke is committed.
				if (touchEnded) {
					this.model.commitCurrentPath();
					touching = false;
					touchEnded = false;
					// A new stroke drops any strokes that were undone.
					this.model.clearRedo();
					// The listener is invoked on this background thread, not on the UI thread.
					updateListener.onUpdate();
				}
			}		
		}
	}

	public void startThread() {
		stopped = false;
		Thread thread = new Thread(this);
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
	}

	public void stopThread() {
		// Only sets the flag; the loop exits after its current pass and the thread is not joined.
		stopped = true;
	}

	public void notifyListener() {
		updateListener.onUpdate();
	}

	public CustomViewImpl(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Skips the toast in layout editors, where isInEditMode is true.
		if (!isInEditMode()) {
			Toast.makeText(getContext(), getContext().getString(R.string.app_welcome_message),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.model.draw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Loads the white default at the first size change, when width and height are known. Later
		// size changes keep the existing bitmap.
		if (needsBackground) {
			this.model.loadBackground();
			needsBackground = false;
		}
	}

	/* Getters and setters*/
	public Boolean getSavedPathsArrayIsEmpty() {
		return this.model.isUndoEmpty();
	}

	public Boolean getRedoPathsArrayIsEmpty() {
		return this.model.isRedoEmpty();
	}

	public Integer getPaintStrokeWidth() {
		return this.model.getPaintStrokeWidth();
	}
	
	public Integer getCurrentColor() {
		return this.model.getCurrentColor();
	}

	public String getCurrentPaintNameString() {
		return this.model.getCurrentPaintName();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		Boolean isStylusEvent = true;
		// In stylus mode, an event whose first pointer is not a stylus is ignored but still
		// reported as handled.
		if (this.stylusMode && event.getToolType(0) != MotionEvent.TOOL_TYPE_STYLUS) {
			isStylusEvent = false;
		}
		if (isStylusEvent) {
			// getAction is not masked here, so secondary-pointer actions fall to default and
			// return without a redraw.
			switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					this.touching = true;
					// The loop may see touching before this point is set; addCurrentPoint ignores
					// a null point.
					this.model.setCurrentPoint(x, y);
					break;

				case MotionEvent.ACTION_MOVE:
					this.model.setCurrentPoint(x, y);
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					// Only flags the end; run commits the path on its next pass.
					this.touchEnded = true;
					break;

				default:
					return true;

			}
			// Requests a redraw so onDraw shows the in-progress path built by the loop.
			invalidate();
		}
		return true;
	}
}
