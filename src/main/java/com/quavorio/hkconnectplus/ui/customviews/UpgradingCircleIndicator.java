/*
 * Draws a circular progress indicator: a full ring in one colour, with an arc in a second colour
 * sweeping clockwise from the top in proportion to progress over max. initCircleProgressBar
 * supplies the colours and cap and must run before the first draw; otherwise both colours stay 0,
 * which is fully transparent. setProgress clamps the value, stores it under the view's lock and
 * posts a redraw, so it can be called from any thread. onMeasure sets the size and the arc bounds
 * that onDraw uses.
 */
package com.quavorio.hkconnectplus.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class UpgradingCircleIndicator extends View {

    public static final int STROKE = 0;

    public static final int FILL = 1;


    private static final int STROKE_WIDTH = 10;
    private final RectF mCircleBounds = new RectF();
    private int mStrokeWidth = STROKE_WIDTH;
    private Paint.Cap circleProgressCap = Paint.Cap.ROUND;
   
    private int circleColor; 
    private int circleProgressColor; 
    private float circleWidth; 
    
    /**
     * Upper end of progress; setMax keeps it at 0 or above.
     */
    private int max = 100; 
	
    private int progress; 
    private int style = STROKE; 
    private Paint paint = new Paint();
	private RectF oval = new RectF();
	private Paint paintOval = new Paint();
	
	

    public UpgradingCircleIndicator(Context context) {
        this(context, null);
    }

    public UpgradingCircleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UpgradingCircleIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        
        
    }
    
     
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getDefaultSize(getSuggestedMinimumHeight(),heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(),widthMeasureSpec);
        int min = Math.min(width, height);// 获取View最短边的长度
        setMeasuredDimension(min + 20,min + 20);
        // The view measures square at the shorter side plus 20 pixels, and the arc bounds start at
        // 10. Example: a shorter side of 180 gives a 200 by 200 view and bounds of (10, 10, 180.5,
        // 181).
        mCircleBounds.set(STROKE_WIDTH,STROKE_WIDTH,min+STROKE_WIDTH/20f,min+STROKE_WIDTH/10f);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int radius;
        if (this.getWidth() < this.getHeight()) {
            radius = (this.getWidth() / 2);
        } else {
            radius = (this.getHeight() / 2);
        }
   		paint.setColor(circleColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(STROKE_WIDTH);
        paint.setStrokeCap(circleProgressCap);
        // The background ring is drawn first, so the progress arc painted next lies on top of it.
        canvas.drawArc(mCircleBounds, -90, 360, false, paint);

        paint.setColor(circleProgressColor);
        switch (style) {
		case STROKE:
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(STROKE_WIDTH);
		      // Integer arithmetic, e.g. progress 37 of max 100 gives a 133 degree sweep. A max of
		      // 0 draws no sweep.
		      canvas.drawArc(mCircleBounds,	-90, max > 0 ? progress * 360 / max : 0, false, paint);
			break;
		case FILL:
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// Zero progress draws no sector.
			if (progress != 0)
				canvas.drawArc(oval, -90, 360 * progress / max, true,
						paint);
			break;
		}
	
	}

    /**
     * 获取最大进度.需要同步
     * 
     * @return
     */
    public synchronized int getMax() {
        return max;
    }
    
   
    /**
     * 设置最大进度，小于0时取0，需要同步
     * 
     * @param max
     */
    public synchronized void setMax(int max) {
        // A negative max is stored as 0. The current progress is not clamped to the new max, and
        // nothing is redrawn.
        if (max < 0) {
            max = 0;
        }
            this.max = max;

    }

    /**
     * 获取进度.需要同步
     * 
     * @return
     */
    public synchronized int getProgress() {
        return progress;
    }

    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 刷新界面调用postInvalidate()能在非UI线程刷新
     * 
     * @param progress
     */
    public synchronized void setProgress(int progress) {
        // Example with max 100: 150 is stored as 100 and -5 as 0. After clamping, the value always
        // lies within 0 to max, so every call stores it and posts a redraw.
        if (progress <= 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }

    }



    /**
     * 初始化设置圆形进度条
     */

    public void initCircleProgressBar(int circleColor,int circleProgressColor,Paint.Cap circleProgressCap,float circleWidth){
        // Only stores the values; they take effect on the next draw, such as the one setProgress
        // posts.
        this.circleColor = circleColor;
        this.circleProgressColor = circleProgressColor;
        this.circleWidth = circleWidth;
        this.circleProgressCap = circleProgressCap;
        paintOval.setColor(Color.BLUE);
        paintOval.setStyle(Paint.Style.STROKE);
    }
}
