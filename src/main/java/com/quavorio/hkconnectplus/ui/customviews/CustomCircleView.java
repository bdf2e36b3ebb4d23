/*
 * Draws a ring with bold, centred text and animates trailing dots after the text, redrawing itself
 * on every frame. The text and its size come from the customCircleView XML attributes, read in the
 * constructor. onMeasure fixes a square size and the ring bounds. Each onDraw paints the ring and
 * the current text, then advances a frame counter that appends dots and an alpha value that
 * bounces between limits. setText changes the base text, and the drawn text picks it up only when
 * the dot cycle restarts.
 */
package com.quavorio.hkconnectplus.ui.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.engine.logger.Logger;

public class CustomCircleView extends View {
    /**
     * Inset of the ring bounds in pixels; the ring itself is painted with a stroke width of 10.
     */
    private static final int STROKE_WIDTH = 15;
    private final RectF mCircleBounds = new RectF();
    private Paint.Cap circleProgressCap = Paint.Cap.ROUND;
    private Paint paint;
    private int circleRadius;
    private int circleEndAngle;
    private Paint textPaint;
    float textSize;
    float paddingLeft;
    float paddingTop;
    float paddingRight;
    float marginLeft;
    float marginRight;
    Rect bounds;
    private int alpha = 255;
    private String text;
    private String appliedText;
    /**
     * Draws made so far in the current dot cycle, from 0 to 250.
     */
    private int dotCounter = 0;
    float circleMarginLeft;
    float circleMarginTop;

    private boolean dotReverse;
    private boolean doReverse;
    private RectF circleArc;


    public CustomCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
        paint = new Paint();
        textPaint = new Paint();
        bounds = new Rect();
        // The margin and padding fields start at 0, so these lines simply copy the view's own left
        // and top padding.
        marginLeft = getPaddingLeft() + marginLeft;
        paddingTop = getPaddingTop() + paddingTop;
        // appliedText is the text as drawn, the base text plus dots; it starts as the attribute
        // text.
        appliedText = text;
    }


    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getDefaultSize(getSuggestedMinimumHeight(),heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(),widthMeasureSpec);
        int min = Math.min(width,height);
        // The view measures square at the shorter side plus 30 pixels, while the ring spans from
        // 15 to about the shorter side. Example: a shorter side of 200 gives a 230 by 230 view and
        // ring bounds of (15, 15, 200.75, 201.5).
        setMeasuredDimension(min + 30,min + 30);
        mCircleBounds.set(STROKE_WIDTH,STROKE_WIDTH,min+STROKE_WIDTH/20f,min+STROKE_WIDTH/10f);
    }

    public void init(AttributeSet attr) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attr, R.styleable.customCircleView);
        // styleable indices: 13 = text size, 12 = text
        textSize = typedArray.getDimension(R.styleable.customCircleView_circleTextSize, 0);
        text = typedArray.getString(R.styleable.customCircleView_circleText);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(getResources().getColor(R.color.retry_color));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(10);
        paint.setStrokeCap(circleProgressCap);
        // A full 360-degree sweep starting at the top draws a closed circle, and the STROKE style
        // leaves the centre unfilled.
        canvas.drawArc(mCircleBounds, -90, 360, true, paint);
        canvas.translate(1, 1);

        // draw text
        try {
            textPaint.setColor(getResources().getColor(R.color.white));
            textPaint.setTextSize(textSize);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            getPaddingLeft();
        } catch (RuntimeException runtimeException) {
            Logger.d(" fix OTA Runtime exception" + runtimeException.getMessage());
        }
        // The text is measured from the restaring string, not from appliedText, so its left edge
        // stays put while dots are added. Example: a width of 230 and a measured width of 100
        // place the text at x 65, with its baseline at half the height.
        textPaint.getTextBounds(getResources().getString(R.string.restaring), 0, getResources().getString(R.string.restaring).length(), bounds);
        canvas.drawText(appliedText, getWidth() / 2 - bounds.width() / 2, getHeight() / 2, textPaint);

        // The counter advances once per draw. Dots are appended at 75, 150 and 225, and the text
        // resets at 250, so the text cycles through zero to three dots every 251 draws.
        if (dotCounter >= 250) {
            dotCounter = 0;
            appliedText = text;
        } else if ((dotCounter == 75) || (dotCounter == 150) || (dotCounter == 225)) {
            appliedText = appliedText += ".";
            dotCounter = dotCounter + 1;
        } else {
            dotCounter = dotCounter + 1;
        }

        // Starting at 255, alpha rises to 260 on the first draw, then falls by 5 per draw to 10,
        // climbs back to 255, and bounces between 10 and 255 from then on.
        if (doReverse && alpha > 10) {
            alpha = alpha - 5;
        } else {
            if (alpha <= 10) {
                doReverse = false;
            }
            alpha = alpha + 5;
            if (alpha >= 255) {
                doReverse = true;
            }
        }
        // Requesting the next draw here is what drives both counters forward.
        invalidate();
    }

    /**
     * Determines the height of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int result = specSize;
        if (specMode == MeasureSpec.AT_MOST) {
            result = 2 * circleRadius;
        } else if (specMode != MeasureSpec.EXACTLY) {
            // No limits specified.
            result = 0;
        }

        return result;
    }


    /**
     * Determines the width of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The width of the view, honoring constraints from measureSpec
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            // If your control can fit within these bounds return that value.
            result = specSize;
        }

        return result;
    }

}
