/*
 * A custom view that paints its own circle and label in onDraw from two Paint objects. Each setter
 * changes a paint or the text and then calls invalidate, so the next draw uses the new value. Only
 * the two-argument constructor is defined, which is the one layout inflation calls.
 */
package com.talnovo.pmdb.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.talnovo.pmdb.ApplicationContext;

/**
 * Draws a filled circle in its background color with a title text centred in it (e.g. the first
 * letter of a name). The title is drawn in the app font, white and 20sp until set otherwise.
 */
public class RoundedLetterView extends View {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The empty default draws no text until setTitleText is called. A null title makes onDraw skip
     * the text and draw only the circle.
     */
    private String titleText = "";

    public RoundedLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(Color.GRAY);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setColor(Color.WHITE);
        // 20sp is converted to pixels with the display metrics; for example, with a scaled density
        // of 2 the text is 40 px tall.
        titlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                getResources().getDisplayMetrics()));
        titlePaint.setTypeface(ApplicationContext.iranSansFont);
    }

    public void setTitleText(String title) {
        titleText = title;
        invalidate();
    }

    public void setTitleColor(int color) {
        titlePaint.setColor(color);
        invalidate();
    }

    /**
     * size is in pixels.
     */
    public void setTitleSize(float size) {
        titlePaint.setTextSize(size);
        invalidate();
    }

    /**
     * Sets the color of the circle; the view's own background is left as it is.
     */
    @Override
    public void setBackgroundColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // The radius is half the shorter side, so the circle always fits; for example, a 120x80
        // view gets a radius-40 circle centred at (60, 40).
        canvas.drawCircle(centerX, centerY, Math.min(getWidth(), getHeight()) / 2f, circlePaint);
        if (titleText != null) {
            // The baseline is moved down by half the text height so the text is centred vertically.
            float baseline = centerY - (titlePaint.descent() + titlePaint.ascent()) / 2f;
            // Because ascent is negative, with ascent -30 and descent 8 the baseline sits 11 px
            // below centerY. The x coordinate is the centre because the paint aligns text to
            // CENTER.
            canvas.drawText(titleText, centerX, baseline, titlePaint);
        }
    }
}
