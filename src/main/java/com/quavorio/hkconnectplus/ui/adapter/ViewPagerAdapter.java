/*
 * Gives pager adapters a fixed lifecycle in which subclasses only inflate a page per position
 * through getView. The final instantiateItem, isViewFromObject and destroyItem methods attach,
 * match and remove that view. Before the page at position 1 is attached, its device_speaker image
 * is repositioned with margins chosen from the screen density and the second value returned by
 * ScreenConfig.getWindowSize.
 */
package com.quavorio.hkconnectplus.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.utils.ScreenConfig;

public abstract class ViewPagerAdapter extends PagerAdapter {
    Context mContext;


    private ImageView rightspekr;

    public ViewPagerAdapter(Context context) {
        mContext = context;
    }

    /**
     * A null view from getView is returned as the key without being added to the container.
     */
    @Override
    public final Object instantiateItem(ViewGroup container, int position) {

        View view = getView(position, container);
        if (view != null) {
            if (position == 1) {
                configurehgtAccotodevice(mContext, view.findViewById(R.id.device_speaker));
            }
            container.addView(view);
        }
        return view;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((View) object);
    }

    /**
     * Must inflate with attachToRoot false, because instantiateItem adds the view itself, and
     * adding a view that already has a parent throws.
     */
    abstract protected View getView(int position, ViewGroup pager);


    /**
     * Replaces the image's layout params with new RelativeLayout params that align it right and
     * set a top and a right margin. The view must therefore sit in a RelativeLayout, and any other
     * XML rules on it are dropped. Devices that match no branch keep the XML layout. Example:
     * density 3.0 with a window value of 1700 takes the first branch, giving 170 and 22 through
     * convertdptopixel.
     */
    public void configurehgtAccotodevice(Context context, ImageView view) {

        if (context.getResources().getDisplayMetrics().density == 3.0 && ScreenConfig.getWindowSize(context)[1] <= 1776) {

            float imagexposition = ScreenConfig.convertdptopixel(170, context);
            float margin_Right = ScreenConfig.convertdptopixel(22, context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, (int) imagexposition, (int) margin_Right, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            view.setLayoutParams(layoutParams);


        } else if ((context.getResources().getDisplayMetrics().density >= 3.5 && context.getResources().getDisplayMetrics().density <= 3.9 || (ScreenConfig.getWindowSize(context)[1] <= 1798 ))) {
            // no adjustment here for 3.0x density screens
            if (context.getResources().getDisplayMetrics().density == 3.0) {
                return;
            }
            // Reached for densities 3.5 to 3.9 or for a window value of 1798 or less. Density 3.0
            // with a value of 1777 to 1798 returns above without change. Later checks override
            // earlier ones: density 3.5 with value 1920 keeps 200 and 42, density 2.0 with value
            // 1280 gets 210 and 47, and density 3.8 or more gets 185 and 27.
            float imagexposition = ScreenConfig.convertdptopixel(200, context);
            float margin_Right = ScreenConfig.convertdptopixel(42, context);
            if (ScreenConfig.getWindowSize(context)[1] <= 1798) {
                imagexposition = ScreenConfig.convertdptopixel(210, context);
                margin_Right = ScreenConfig.convertdptopixel(47, context);
            }

            if (context.getResources().getDisplayMetrics().density >= 3.8) {
                imagexposition = ScreenConfig.convertdptopixel(185, context);
                margin_Right = ScreenConfig.convertdptopixel(27, context);
            }

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, (int) imagexposition, (int) margin_Right, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            view.setLayoutParams(layoutParams);

        } else if ((ScreenConfig.getWindowSize(context)[1] >= 2100 && ScreenConfig.getWindowSize(context)[1] < 2450) && context.getResources().getDisplayMetrics().density == 4.0) {
            // Reached only for a density of exactly 4.0 with a window value from 2100 to 2449.
            float imagexposition = ScreenConfig.convertdptopixel(173, context);
            float margin_Right = ScreenConfig.convertdptopixel(19, context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, (int) imagexposition, (int) margin_Right, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            view.setLayoutParams(layoutParams);

        }
    }
}
