// Stand-in for the outside SparkleMotion library, written from the app's calls: binds
// TranslationAnimations to decor views and runs them as the pager scrolls.
package com.valvidor.sparklemotion;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.valvidor.sparklemotion.animations.TranslationAnimation;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance per SparkleViewPagerLayout, kept as the layout's R.id.presenter_id tag. Decors are
 * added to the layout above the pager, shown only on their page range, and their animations
 * follow the scroll offset.
 */
public class SparkleMotion implements ViewPager.OnPageChangeListener {

    private final SparkleViewPagerLayout mLayout;
    private final List<Decor> mDecors = new ArrayList<>();
    private final List<TranslationAnimation> mAnimations = new ArrayList<>();
    private final List<Decor> mAnimatedDecors = new ArrayList<>();

    private SparkleMotion(SparkleViewPagerLayout layout) {
        mLayout = layout;
        layout.getViewPager().addOnPageChangeListener(this);
    }

    public static SparkleMotion with(SparkleViewPagerLayout layout) {
        Object presenter = layout.getTag(R.id.presenter_id);
        if (presenter instanceof SparkleMotion) {
            return (SparkleMotion) presenter;
        }
        SparkleMotion motion = new SparkleMotion(layout);
        layout.setTag(R.id.presenter_id, motion);
        return motion;
    }

    public Target animate(TranslationAnimation animation) {
        return new Target(animation);
    }

    /**
     * Returned by animate; on names the decor the animation moves.
     */
    public class Target {
        private final TranslationAnimation mAnimation;

        private Target(TranslationAnimation animation) {
            mAnimation = animation;
        }

        public void on(Decor decor) {
            if (!mDecors.contains(decor)) {
                mDecors.add(decor);
                if (decor.contentView.getParent() == null) {
                    mLayout.addView(decor.contentView);
                }
            }
            mAnimations.add(mAnimation);
            mAnimatedDecors.add(decor);
            onPageScrolled(mLayout.getViewPager().getCurrentItem(), 0f, 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        for (Decor decor : mDecors) {
            decor.contentView.setVisibility(decor.page.contains(position) ? View.VISIBLE : View.INVISIBLE);
        }
        for (int i = 0; i < mAnimations.size(); i++) {
            TranslationAnimation animation = mAnimations.get(i);
            Page page = animation.getPage();
            float fraction;
            if (position < page.start) {
                fraction = 0f;
            } else if (position > page.end) {
                fraction = 1f;
            } else {
                fraction = (position - page.start + positionOffset) / (page.end - page.start + 1);
            }
            animation.animate(mAnimatedDecors.get(i).contentView, fraction);
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        for (Decor decor : mDecors) {
            if (decor.withLayer) {
                decor.contentView.setLayerType(state == ViewPager.SCROLL_STATE_IDLE
                        ? View.LAYER_TYPE_NONE : View.LAYER_TYPE_HARDWARE, null);
            }
        }
    }
}
