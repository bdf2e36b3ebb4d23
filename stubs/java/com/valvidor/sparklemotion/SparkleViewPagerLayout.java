// Stand-in for the outside SparkleMotion library, written from the app's calls: a FrameLayout
// that holds a support ViewPager, with decor views drawn over it.
package com.valvidor.sparklemotion;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the ViewPager as its first child; SparkleMotion adds decor views above it. A ViewPager
 * declared inside it in XML is used instead of the one it creates.
 */
public class SparkleViewPagerLayout extends FrameLayout {

    private ViewPager mViewPager;

    public SparkleViewPagerLayout(Context context) {
        this(context, null);
    }

    public SparkleViewPagerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SparkleViewPagerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViewPager = new ViewPager(context);
        mViewPager.setId(View.generateViewId());
        addView(mViewPager, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ViewPager && child != mViewPager) {
                removeView(mViewPager);
                mViewPager = (ViewPager) child;
                break;
            }
        }
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }
}
