/*
 * View that paints parallel diagonal lines across its whole area with one stroke Paint. The
 * paint's color is the solid color, and setSolidColor updates the paint and redraws the view.
 */
package de.fenvonia.flinkster.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws diagonal stripes in the solid color over its background.
 */
public class StripedView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float stripeWidth;
    private int solidColor = Color.TRANSPARENT;

    public StripedView(Context context) {
        this(context, null);
    }

    public StripedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stripes are 4 dp wide, converted to pixels once. Lines start two widths apart, so each
        // gap is as wide as a stripe.
        stripeWidth = 4 * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(stripeWidth);
    }

    @Override
    public int getSolidColor() {
        // The View framework also reads getSolidColor when it draws fading edges.
        return solidColor;
    }

    public void setSolidColor(int color) {
        solidColor = color;
        // The default is transparent, so no stripes show until a color is set.
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Lines at 45 degrees, two stripe widths apart, from left of the view to its right edge.
        for (float x = -height; x < width; x += 2 * stripeWidth) {
            // Each line runs from the bottom edge at x to the top edge at x + height. With height
            // 100 and 4 px stripes, x goes -100, -92, and so on, so the bottom-left corner is
            // covered too.
            canvas.drawLine(x, height, x + height, 0, paint);
        }
    }
}
