/*
 * Draws a round color swatch with a text label centered on it, for use as a menu icon. create
 * gives it a fixed intrinsic size, padding and bounds. setFillColor then picks a dark or light
 * gray for the outline and text so the label stays readable against the fill.
 */
package zrw.cleandrawing.app.export;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;

public class ColorLabelDrawable extends ShapeDrawable {

    /**
     * fillPaint and basePaint are the same Paint object returned by getPaint. The white set in the
     * constructor is therefore replaced by the fill color in setFillColor.
     */
    private Paint fillPaint = this.getPaint();
    private Paint basePaint = this.getPaint();
    private Paint strokePaint;
    private Paint textPaint;
    private String label;

    public ColorLabelDrawable(Shape shape, String label) {
        super(shape);

        this.basePaint.setARGB(255, 255, 255, 255);

        // Copied from the shared paint while it is still white, then restyled as a 5-pixel
        // outline.
        this.strokePaint = new Paint(this.fillPaint);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(5);
        this.strokePaint.setARGB(255, 255, 255, 255);

        this.textPaint = new Paint();
        this.textPaint.setColor(this.strokePaint.getColor());
        this.textPaint.setTextSize(70);
        this.textPaint.setAntiAlias(true);

        this.label = label;
    }

    public static ColorLabelDrawable create(int color, String label) {
        // Create the icons
        OvalShape oval = new OvalShape();
        ColorLabelDrawable colorLabelDrawable = new ColorLabelDrawable(oval, label);

        colorLabelDrawable.setIntrinsicHeight(200);
        colorLabelDrawable.setIntrinsicWidth(200);
        colorLabelDrawable.setPadding(20, 20, 20, 20);
        colorLabelDrawable.setBounds(0, 0, 120, 120);
        colorLabelDrawable.setFillColor(color);
        return colorLabelDrawable;
    }

    public static int contrastingColor(int color) {
        // Darkness is one minus the weighted luminance of the RGB channels, scaled to 0..1; alpha
        // is ignored. Pure red gives 1 - 76.245/255 ≈ 0.70 and gets the light gray 224. White
        // gives 0 and gets the dark gray 33.
        double darkness = 1 - (Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114) / 255;
        int grayscale;
        if (darkness < 0.5) {
            grayscale = 33;
        } else {
            grayscale = 224;
        }
        return Color.rgb(grayscale, grayscale, grayscale);
    }

    public void setFillColor(int color) {
        this.fillPaint.setColor(color);
        this.strokePaint.setColor(contrastingColor(color));
        this.textPaint.setColor(contrastingColor(color));
    }

    @Override
    protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
        // draw the shape, then its fill and its outline
        shape.draw(canvas, paint);
        shape.draw(canvas, fillPaint);
        shape.draw(canvas, strokePaint);

        // x subtracts half the measured text width from the center. y adds half of the negated
        // descent-plus-ascent to the center; because ascent is negative, this moves the baseline
        // down so the glyphs sit vertically centered.
        int x = (int) (shape.getWidth() / 2 - this.textPaint.measureText(this.label) / 2);
        int y = (int) (shape.getHeight() / 2 - (this.textPaint.descent() + this.textPaint.ascent()) / 2);
        canvas.drawText(this.label, x, y, this.textPaint);
    }
}
