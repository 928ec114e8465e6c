/*
 * Holds the drawing state: the stroke in progress, committed strokes for undo, undone strokes for
 * redo, two swappable paints and a background bitmap. Points arrive one at a time through
 * setCurrentPoint and addCurrentPoint, which rebuilds a smoothed path from every point so far.
 * commitCurrentPath moves that path, with a copy of the active paint, onto the undo list. When
 * that list grows past maxSavedPaths, the oldest stroke is painted into the background and can no
 * longer be undone. Copy-on-write lists let draw iterate while the stroke thread appends.
 */
package zrw.cleandrawing.app.pojo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.Pair;
import android.view.View;

import java.util.concurrent.CopyOnWriteArrayList;

import zrw.cleandrawing.app.R;

class DrawingModel {
	/**
	 * Records which of the two original paints currently sits in primaryPaint after swaps.
	 */
	public enum BrushMode {PRIMARY, SECONDARY}

	private static final Integer NORMAL_STROKE_WIDTH = 20;
	private static final Integer ERASER_STROKE_WIDTH = 250;

	private final View view;
	/**
	 * Undo depth; setSharedPreferences may overwrite it.
	 */
	public Integer maxSavedPaths = 25;
	/**
	 * primaryPaint is the one drawn with and edited; secondaryPaint waits to be swapped in.
	 */
	private Paint primaryPaint, secondaryPaint;
	private BrushMode mode;

	// Array containing all current paths and paints
	private final CopyOnWriteArrayList<Pair<Path, Paint>> undoPaths;

	// Array containing paths and paints to be redone
	private final CopyOnWriteArrayList<Pair<Path, Paint>> redoPaths;

	// List containing all points that make up the current path.
	private CopyOnWriteArrayList<PointF> currentPoints;
	/**
	 * Rebuilt from currentPoints after every added point, and replaced by a fresh Path on commit.
	 */
	private Path currentPath;

	// Current point being touched on the screen
	private PointF currentPoint;

	// The bitmap that holds the canvas's background
	private Bitmap background;

	DrawingModel(View v) {
		view = v;
		undoPaths = new CopyOnWriteArrayList<Pair<Path, Paint>>();
		redoPaths = new CopyOnWriteArrayList<Pair<Path, Paint>>();
		currentPoints = new CopyOnWriteArrayList<PointF>();
		currentPath = new Path();
		primaryPaint = createPenPaint();
		secondaryPaint = createEraserPaint();
		mode = BrushMode.PRIMARY;
	}

	/*
	 * Get the next point to draw.
	 */
	private PointF getCurrentPoint() {
		// Returns null once addCurrentPoint has consumed the last point.
		return currentPoint;
	}

	/* Create a smooth Path from an array of points*/
	private static Path buildSmoothPath(CopyOnWriteArrayList<PointF> points) {
		// Each interior point becomes a control point, and the midpoints between neighbours become
		// the curve endpoints. For (0,0),(10,0),(10,10) this gives moveTo (0,0), lineTo (5,0),
		// quadTo control (10,0) to (10,5), then lineTo (10,10). One point gives moveTo plus lineTo
		// on the same spot; an empty list gives an empty path.
		Path path = new Path();
		if (points.size() > 0) {
			PointF lastPoint = null;
			for (int i = 0; i < points.size(); i++) {
				PointF currentPoint = points.get(i);
				if (i == 0) {
					path.moveTo(currentPoint.x, currentPoint.y);
				} else {
					float midX = (currentPoint.x + lastPoint.x) / 2f;
					float midY = (currentPoint.y + lastPoint.y) / 2f;
					if (i == 1) {
						path.lineTo(midX, midY);
					} else {
						path.quadTo(lastPoint.x, lastPoint.y, midX, midY);
					}
				}
				lastPoint = currentPoint;
			}
			path.lineTo(lastPoint.x, lastPoint.y);
		}
		return path;
	}

	/* Create a smooth Paint with appropriate look.*/
	private Paint createPenPaint() {
		Paint paint = new Paint();
		paint.setStrokeWidth(NORMAL_STROKE_WIDTH);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setDither(true);
		// Rounds sharp corners between segments with a radius of 50.
		paint.setPathEffect(new CornerPathEffect(50));
		paint.setColor(Color.BLACK);
		return paint;
	}

	private Paint createEraserPaint() {
		Paint paint = new Paint();
		// Paints white at width 250, so on the default white background it behaves as an eraser.
		paint.setStrokeWidth(ERASER_STROKE_WIDTH);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setDither(true);
		paint.setPathEffect(new CornerPathEffect(50));
		paint.setColor(Color.WHITE);
		return paint;
	}

	private void drawOntoBackground(Pair<Path, Paint> pair) {
		// Canvas can only draw into a mutable bitmap, so the stroke goes onto a mutable ARGB_8888
		// copy that then replaces the background.
		Bitmap newBackground = background.copy(Bitmap.Config.ARGB_8888, true);
		Canvas backgroundCanvas = new Canvas(newBackground);
		backgroundCanvas.drawPath(pair.first, pair.second);
		this.setBackground(newBackground);
	}

	/*Switch paints */
	void switchBrush() {
		// Swapping the objects means setCurrentColor and setStrokeWidth always act on the paint
		// now in use.
		Paint buffer = primaryPaint;
		primaryPaint = secondaryPaint;
		secondaryPaint = buffer;
		switch (mode) {
			case PRIMARY:
				mode = BrushMode.SECONDARY;
				break;
			case SECONDARY:
				mode = BrushMode.PRIMARY;
				break;
		}
	}

	void clearHistory() {
		undoPaths.clear();
		redoPaths.clear();
	}

	void clearRedo() {
		redoPaths.clear();
	}

	/*
	 * Store the currently drawn path and paint into the array.
	 * Limit maximum number of paths by drawing old ones onto the background
	 * and deleting them.
	 */
	void commitCurrentPath() {
		// A copy of the paint is stored so later color or width changes do not alter strokes
		// already committed.
		undoPaths.add(new Pair<Path, Paint>(currentPath, new Paint(primaryPaint)));
		currentPath = new Path();
		currentPoints = new CopyOnWriteArrayList<PointF>();
		// With the limit at 25, the 26th commit flattens the first stroke into the background and
		// removes it, leaving 25 undoable.
		if (undoPaths.size() > maxSavedPaths) {
			drawOntoBackground(undoPaths.get(0));
			undoPaths.remove(undoPaths.get(0));
		}
	}

	void draw(Canvas canvas) {
		// Layers from bottom to top: background, committed strokes in commit order, then the
		// in-progress stroke in the active paint.
		canvas.drawBitmap(background, 0, 0, null);
		for (Pair<Path, Paint> pair : undoPaths) {
			canvas.drawPath(pair.first, pair.second);
		}
		if (!currentPath.isEmpty()) {
			canvas.drawPath(currentPath, primaryPaint);
		}
	}

	Integer getCurrentColor() {
		return primaryPaint.getColor();
	}

	String getCurrentPaintName() {
		String name;
		switch (mode) {
			case PRIMARY:
				name = "P";
				break;
			case SECONDARY:
				name = "S";
				break;
			default:
				name = "?";
				break;
		}
		return name;
	}

	Integer getPaintStrokeWidth() {
		// The float width is truncated to an integer.
		return (int) primaryPaint.getStrokeWidth();
	}

	Boolean isRedoEmpty() {
		return redoPaths.isEmpty();
	}

	Boolean isUndoEmpty() {
		return undoPaths.isEmpty();
	}

	void reset() {
		this.clearHistory();
		// Reloading also discards strokes that were flattened into the background.
		this.loadBackground();
	}

	void redo() {
		if (!redoPaths.isEmpty()) {
			// Redo takes the most recently undone stroke, so the two lists act as stacks.
			Pair<Path, Paint> redo = redoPaths.get(redoPaths.size() - 1);
			undoPaths.add(redo);
			redoPaths.remove(redo);
		}
	}

	void setCurrentColor(Integer color) {
		primaryPaint.setColor(color);
	}

	void setBackground(Bitmap bitmap) {
		this.background = bitmap;
	}

	void setStrokeWidth(Integer width) {
		primaryPaint.setStrokeWidth(width);
	}

	void setCurrentPoint(Float x, Float y) {
		currentPoint = new PointF(x, y);
	}

	public void loadBackground() {
		// Depends on the view's current width and height, so it is called from onSizeChanged and
		// reset.
		this.background = Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource(view.getResources(), R.drawable.whitepixel),
				view.getWidth(), view.getHeight(), false);
	}

	void undo() {
		if (!undoPaths.isEmpty()) {
			// Moves the newest committed stroke onto the redo stack.
			Pair<Path, Paint> undo = undoPaths.get(undoPaths.size() - 1);
			redoPaths.add(undo);
			undoPaths.remove(undo);
		}
	}

	void addCurrentPoint() {
		PointF curPt = getCurrentPoint();
		// A null point means no new position since the last call, so nothing is added.
		if (curPt != null) {
			currentPoints.add(new PointF(curPt.x, curPt.y));
			currentPath = buildSmoothPath(currentPoints);
			// Cleared so each touch position is added to the path once.
			currentPoint = null;
		}
	}
}
