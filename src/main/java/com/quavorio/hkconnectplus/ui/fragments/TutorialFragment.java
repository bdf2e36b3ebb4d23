/*
 * Runs the welcome tutorial as a full-screen pager: it sets the window's full-screen flag when the
 * view is built and clears it in onDetach, so the two must stay paired. initView wires the pager,
 * the SparkleMotion speaker decor and a page-change listener that drives changePageIndicator,
 * which swaps the indicator image, animates the next button and the phone and command images in or
 * out, and toggles the EULA link and cross button. configureLftRgtSpkaccotoDev and
 * buildDecorForPage3 pick image margins and decor translation values from display density and the
 * window size.
 */
package com.quavorio.hkconnectplus.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.controllers.interfaces.TutorialEventListener;
import com.quavorio.hkconnectplus.logger.AppLogger;
import com.quavorio.hkconnectplus.ui.activities.EulaActivity;
import com.quavorio.hkconnectplus.ui.activities.HKBaseActivity;
import com.quavorio.hkconnectplus.ui.adapter.TutorialWelcomePagerAdapter;
import com.quavorio.hkconnectplus.utils.ScreenConfig;
import com.valvidor.sparklemotion.Decor;
import com.valvidor.sparklemotion.Page;
import com.valvidor.sparklemotion.SparkleMotion;
import com.valvidor.sparklemotion.SparkleViewPagerLayout;
import com.valvidor.sparklemotion.animations.TranslationAnimation;

/**
 * Pages 0 to 2 are the only indexes the page listener reacts to; both the cross button and the
 * next button leave the tutorial by popping the fragment back stack rather than finishing the
 * activity.
 */
public class TutorialFragment extends HKBaseFragment implements TutorialEventListener {
    public static final String TAG = "TutorialFragment";

    private LinearLayout mLayoutIndicator;
    private ImageView indicatorImageView;
    private LinearLayout crossButton;
    private ImageView phoneImage;
    private ImageView commendsImageView;
    private SparkleViewPagerLayout tutorialViewPagerLayout;
    private SparkleMotion tutorialMotion;
    private TextView nextactionTextView;
    private int positionValue = 0;
    private ImageView leftView;
    private ImageView rightView;
    private ImageView deviceSpeaker;
    private TextView eulaTv;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(new Intent(getActivity(), EulaActivity.class));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.updateCurrentView(this);
        View mView = inflater.inflate(R.layout.fragment_tutorial, container, false);
        // Hides the status bar while the tutorial is up; onDetach clears this same flag, so
        // removing one without the other leaves the activity stuck in or out of full-screen mode.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initView(mView);
        analyticsTracking();
        return mView;
    }

    public void analyticsTracking() {
        HKBaseActivity.getBaseActivity().setScreenName("Welcome Tutorial Screen");
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    /**
     * Order matters here: the left, right and speaker views must be looked up before
     * configureLftRgtSpkaccotoDev sets their layout params, tutorialMotion must exist before
     * buildDecorForPage3 uses it, and eulaTv, crossButton and the indicator must be assigned
     * before the page listener can call changePageIndicator.
     */
    private void initView(View mView) {
        mLayoutIndicator = mView.findViewById(R.id.layoutIndicator);
        indicatorImageView = mView.findViewById(R.id.iv_indicator0);
        nextactionTextView = mView.findViewById(R.id.next_action_button);
        commendsImageView = mView.findViewById(R.id.walk_command_imageview);
        phoneImage = mView.findViewById(R.id.walk_phone_imageview);
        crossButton = mView.findViewById(R.id.cancel_action_ll);
        crossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        tutorialViewPagerLayout = mView.findViewById(R.id.view_pager_layout);
        tutorialViewPagerLayout.getViewPager().setAdapter(new TutorialWelcomePagerAdapter(getActivity()));
        // Binds SparkleMotion to this pager layout; the returned instance is what
        // buildDecorForPage3 attaches the speaker decor animation to.
        tutorialMotion = SparkleMotion.with(tutorialViewPagerLayout);
        nextactionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        leftView = mView.findViewById(R.id.left_view);
        rightView = mView.findViewById(R.id.right_view);
        deviceSpeaker = mView.findViewById(R.id.device_speaker);
        configureLftRgtSpkaccotoDev(getActivity());
        // The true argument reverses the drawing order. Each page is opaque only while its offset
        // lies strictly between -0.4 and 0.3, so swiping gives a hard switch instead of a fade:
        // halfway through a swipe the outgoing page sits near -0.5 and the incoming one near 0.5,
        // and both are invisible.
        tutorialViewPagerLayout.getViewPager().setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                if (position <= -0.4f || position >= 0.3f) {
                    page.setAlpha(0f);
                } else {
                    page.setAlpha(1f);
                }
            }
        });
        eulaTv = mView.findViewById(R.id.eula_tv);
        // change text style to under line
        eulaTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        eulaTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), EulaActivity.class));
            }
        });
        // Starts removed from the layout; changePageIndicator shows it on page 2 and makes it
        // INVISIBLE, which keeps its space, on pages 0 and 1.
        eulaTv.setVisibility(View.GONE);
        buildDecorForPage3(tutorialViewPagerLayout, tutorialMotion);
        // onPageSelected first makes the indicator visible and then calls changePageIndicator, so
        // the INVISIBLE set for page 2 wins; swapping the two calls would leave the indicator
        // showing on the last page.
        tutorialViewPagerLayout.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mLayoutIndicator.setVisibility(View.VISIBLE);
                changePageIndicator(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void OnFinishTutorial() {

    }

    /**
     * Updates the pager chrome for the selected page; an index other than 0, 1 or 2 changes
     * nothing.
     */
    private void changePageIndicator(int index) {
        switch (index) {
            case 0:
                indicatorImageView.setImageResource(R.drawable.switch_indicator_1);
                positionValue = 0;
                eulaTv.setVisibility(View.INVISIBLE);
                crossButton.setVisibility(View.VISIBLE);
                break;
            case 1:
                indicatorImageView.setImageResource(R.drawable.switch_indicator_2);
                // Hides only when the button is visible, so moving from page 0 to 1 does nothing,
                // while coming back from page 2 plays the zoom-out and slide-away animations.
                if (nextactionTextView.getVisibility() == View.VISIBLE)
                    hideNextIcon(nextactionTextView);
                eulaTv.setVisibility(View.INVISIBLE);
                crossButton.setVisibility(View.VISIBLE);
                positionValue = 1;
                break;
            case 2:
                mLayoutIndicator.setVisibility(View.INVISIBLE);
                // Runs the entrance animations every time page 2 is selected, including after the
                // user swipes back and forth.
                showNextIcon(nextactionTextView);
                positionValue = 2;
                eulaTv.setVisibility(View.VISIBLE);
                // The cross button is removed on the last page, leaving the next button as the way
                // out.
                crossButton.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Zooms the next button in from the zoom_in resource, slides the phone image up from 350 px
     * below its place and the command image in from 120 px to the left, each over 200 ms, then
     * makes all three visible; TranslateAnimation deltas are in pixels.
     */
    public void showNextIcon(TextView textView) {
        textView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in));
        textView.setVisibility(View.VISIBLE);
        Animation anim = new TranslateAnimation(0, 0, 350, 0);
        anim.setDuration(200);
        phoneImage.startAnimation(anim);
        phoneImage.setVisibility(View.VISIBLE);

        Animation commandAnim = new TranslateAnimation(-120, 0, 0, 0);
        commandAnim.setDuration(200);
        commendsImageView.startAnimation(commandAnim);
        commendsImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Reverse of showNextIcon: zoom_out on the button, phone slides down 350 px, command slides
     * 120 px left, each over 120 ms, and all three are set to GONE.
     */
    public void hideNextIcon(TextView textView) {
        textView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_out));
        textView.setVisibility(View.GONE);
        Animation anim = new TranslateAnimation(0, 0, 0, 350);
        anim.setDuration(120);
        phoneImage.startAnimation(anim);
        phoneImage.setVisibility(View.GONE);

        Animation commandAnim = new TranslateAnimation(0, -120, 0, 0);
        commandAnim.setDuration(120);
        commendsImageView.startAnimation(commandAnim);
        commendsImageView.setVisibility(View.GONE);

    }

    /**
     * ClickableSpan that forwards span clicks to the wrapped listener and draws its text grey and
     * underlined.
     */
    class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        public void onClick(View v) {
            mListener.onClick(v);
        }

        public void updateDrawState(TextPaint ds) {// override updateDrawState
            ds.setColor(getResources().getColor(R.color.grey));
            ds.setUnderlineText(true); // set to false to remove underline
        }
    }

    /* Positions the speaker, left and command images according to screen density and height */
    public void configureLftRgtSpkaccotoDev(Context context) {

        // First branch: density exactly 3.0 and the second element of ScreenConfig.getWindowSize
        // at most 1776. The speaker and right view sit right-aligned with top margin from 210 and
        // right margin from 40, the left view gets margins from 22 and 170, and the command image
        // sits to the right of the left view with margins from 15 and 190. If no branch matches,
        // the layout file's positions stay.
        if (getResources().getDisplayMetrics().density == 3.0 && ScreenConfig.getWindowSize(context)[1] <= 1776) {

            float TopSpacer = ScreenConfig.convertdptopixel(210, context);
            float rightSpacer = ScreenConfig.convertdptopixel(40, context);
            RelativeLayout.LayoutParams imgViewParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            imgViewParams.setMargins(0, (int) TopSpacer, (int) rightSpacer, 0);
            imgViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            deviceSpeaker.setLayoutParams(imgViewParams);
            deviceSpeaker.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // rightView is given the same LayoutParams instance as deviceSpeaker, so both get the
            // same margins and right alignment.
            rightView.setLayoutParams(imgViewParams);
            RelativeLayout.LayoutParams lftParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            float lftTop = ScreenConfig.convertdptopixel(170, context);
            float lftLeft = ScreenConfig.convertdptopixel(22, context);
            lftParams.setMargins((int) lftLeft, (int) lftTop, 0, 0);
            lftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            leftView.setLayoutParams(lftParams);
            float commandTop = ScreenConfig.convertdptopixel(190, context);
            float commandLeft = ScreenConfig.convertdptopixel(15, context);
            RelativeLayout.LayoutParams commandViewParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            commandViewParams.setMargins((int) commandLeft, (int) commandTop, 0, 0);
            // Places the command image relative to leftView by its ID, so the left view must carry
            // an ID from the layout.
            commandViewParams.addRule(RelativeLayout.RIGHT_OF, leftView.getId());
            commendsImageView.setLayoutParams(commandViewParams);
        }
        else if ((getResources().getDisplayMetrics().density <= 3.9 && getResources().getDisplayMetrics().density >= 3.5) ||
                (ScreenConfig.getWindowSize(context)[1] <= 1798)) {

            // Second branch: density 3.5 to 3.9, or a window size value of at most 1798 at any
            // density. Because of the OR, a density-3.0 screen with a value from 1777 to 1798
            // fails the first branch, lands here and returns at the next check, so its layout-file
            // positions are kept.
            AppLogger.i("device found");
            if (getResources().getDisplayMetrics().density == 3.0)
                return;
            // Base values, then the density of at least 3.8 override, then the size of at most
            // 1798 override; the size check comes last and wins. For example density 3.8 with a
            // value of 1790 ends with top 240 and right 52 here, left view 47 and 210, and command
            // 25 and 230.
            float TopSpacer = ScreenConfig.convertdptopixel(234, context);
            float rightSpacer = ScreenConfig.convertdptopixel(50, context);
            if (getResources().getDisplayMetrics().density >= 3.8) {
                TopSpacer = ScreenConfig.convertdptopixel(225, context);
            }
            if (ScreenConfig.getWindowSize(context)[1] <= 1798) {
                TopSpacer = ScreenConfig.convertdptopixel(240, context);
                rightSpacer = ScreenConfig.convertdptopixel(52, context);
            }
            RelativeLayout.LayoutParams imgViewParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            imgViewParams.setMargins(0, (int) TopSpacer, (int) rightSpacer, 0);
            imgViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            deviceSpeaker.setLayoutParams(imgViewParams);
            deviceSpeaker.setScaleType(ImageView.ScaleType.CENTER_CROP);
            rightView.setLayoutParams(imgViewParams);
            RelativeLayout.LayoutParams lftParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            float lftTop = ScreenConfig.convertdptopixel(200, context);
            float lftLeft = ScreenConfig.convertdptopixel(42, context);

            if (getResources().getDisplayMetrics().density >= 3.8) {
                lftTop = ScreenConfig.convertdptopixel(185, context);
                lftLeft = ScreenConfig.convertdptopixel(30, context);
            }

            if (ScreenConfig.getWindowSize(context)[1] <= 1798) {
                lftTop = ScreenConfig.convertdptopixel(210, context);
                lftLeft = ScreenConfig.convertdptopixel(47, context);
            }

            lftParams.setMargins((int) lftLeft, (int) lftTop, 0, 0);
            lftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            leftView.setLayoutParams(lftParams);
            float commandTop = ScreenConfig.convertdptopixel(220, context);
            float commandLeft = ScreenConfig.convertdptopixel(20, context);

            if (getResources().getDisplayMetrics().density >= 3.8) {
                commandTop = ScreenConfig.convertdptopixel(202, context);
                commandLeft = ScreenConfig.convertdptopixel(11, context);
            }

            if (ScreenConfig.getWindowSize(context)[1] <= 1798) {
                commandTop = ScreenConfig.convertdptopixel(230, context);
                commandLeft = ScreenConfig.convertdptopixel(25, context);
            }

            RelativeLayout.LayoutParams commandViewParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            commandViewParams.setMargins((int) commandLeft, (int) commandTop, 0, 0);
            commandViewParams.addRule(RelativeLayout.RIGHT_OF, leftView.getId());
            commendsImageView.setLayoutParams(commandViewParams);

        }
        else if ((ScreenConfig.getWindowSize(context)[1] >= 2100 && ScreenConfig.getWindowSize(context)[1] < 2450) &&
                (getResources().getDisplayMetrics().density == 4.0)) {

            // Third branch: density exactly 4.0 and a window size value from 2100 up to but not
            // including 2450. It uses the first branch's speaker margins but a left view top from
            // 173 and left from 20, and a command top from 200.
            AppLogger.i("FIXED");

            float TopSpacer = ScreenConfig.convertdptopixel(210, context);
            float rightSpacer = ScreenConfig.convertdptopixel(40, context);
            RelativeLayout.LayoutParams imgViewParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            imgViewParams.setMargins(0, (int) TopSpacer, (int) rightSpacer, 0);
            imgViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            deviceSpeaker.setLayoutParams(imgViewParams);
            deviceSpeaker.setScaleType(ImageView.ScaleType.CENTER_CROP);
            rightView.setLayoutParams(imgViewParams);


            RelativeLayout.LayoutParams lftParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            float lftTop = ScreenConfig.convertdptopixel(173, context);
            float lftLeft = ScreenConfig.convertdptopixel(20, context);
            lftParams.setMargins((int) lftLeft, (int) lftTop, 0, 0);
            lftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            leftView.setLayoutParams(lftParams);

            float commandTop = ScreenConfig.convertdptopixel(200, context);
            float commandLeft = ScreenConfig.convertdptopixel(15, context);
            RelativeLayout.LayoutParams commandViewParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            commandViewParams.setMargins((int) commandLeft, (int) commandTop, 0, 0);
            commandViewParams.addRule(RelativeLayout.RIGHT_OF, leftView.getId());
            commendsImageView.setLayoutParams(commandViewParams);

        }
    }

    /* Builds the speaker decor animation shown over the first tutorial pages */
    private void buildDecorForPage3(SparkleViewPagerLayout layout, SparkleMotion motion) {
        // Creates the speaker image in code and registers it as a decor layer over pages 0 and 1;
        // the margin and animation values follow the same density and size tests as
        // configureLftRgtSpkaccotoDev.
        TranslationAnimation translationAnimation;
        final ImageView imageView = new ImageView(layout.getContext());
        imageView.setImageResource(R.drawable.onyx_studio_4_black);
        imageView.setElevation(getResources().getDimensionPixelOffset(R.dimen.margin_20dp));
        // Default margins, kept by the third and the fallback branches, except that the third
        // branch swaps in its own r_Margin.
        int l_Margin = getResources().getDimensionPixelOffset(R.dimen.hk_device_margin);
        int r_Margin = getResources().getDimensionPixelOffset(R.dimen.hk_device_translation_x);
        int dimen = getResources().getDimensionPixelSize(R.dimen.icon_sun_size);

        FrameLayout.LayoutParams decorParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // withLayer puts the decor in its own layer of the SparkleViewPagerLayout over pages 0 and
        // 1 instead of inside a page view.
        Decor headphoneDecor = new Decor.Builder(imageView)
                .setPage(Page.pageRange(0, 1))
                .withLayer()
                .build();


        // Unlike configureLftRgtSpkaccotoDev, the density 3.5 to 3.9 test here has no window size
        // alternative, so a screen that qualified there only by size uses the fallback values
        // here.
        if (getResources().getDisplayMetrics().density == 3.0 && ScreenConfig.getWindowSize(getActivity())[1] <= 1776) {
            r_Margin = getResources().getDimensionPixelOffset(R.dimen.hk_device_translation_x_h);

            // Only the last two numbers differ between the branches: -88 and dimen divided by 1.43
            // here, -100 and dimen divided by 1.3 in the second and fallback branches, -90 and
            // dimen divided by 1.4 in the third. If dimen were 130 px, those come to about 90.9,
            // 100 and about 92.9.
            translationAnimation = new TranslationAnimation(
                    Page.singlePage(0),

                    dimen, dimen,
                    -88, dimen / 1.43f,
                    true
            );
        } else if ((getResources().getDisplayMetrics().density <= 3.9 && getResources().getDisplayMetrics().density >= 3.5)) {
            r_Margin = getResources().getDimensionPixelOffset(R.dimen.hk_device_translation_x_n);
            l_Margin = getResources().getDimensionPixelOffset(R.dimen.hk_device_margin_n);

            // At density 3.8 or more, r_Margin takes hk_device_margin_n, the value given to
            // l_Margin just above, and l_Margin moves to hk_device_margin_p.
            if (getResources().getDisplayMetrics().density >= 3.8) {
                r_Margin = getResources().getDimensionPixelOffset(R.dimen.hk_device_margin_n);
                l_Margin = getResources().getDimensionPixelOffset(R.dimen.hk_device_margin_p);

            }
            translationAnimation = new TranslationAnimation(
                    Page.singlePage(0),

                    dimen, dimen,
                    -100, dimen / 1.3f,
                    true
            );
        } else if ((ScreenConfig.getWindowSize(getActivity())[1] >= 2100 && ScreenConfig.getWindowSize(getActivity())[1] < 2450) &&
                (getResources().getDisplayMetrics().density == 4.0)) {
            r_Margin = getResources().getDimensionPixelOffset(R.dimen.hk_device_translation_x_h);
            translationAnimation = new TranslationAnimation(
                    Page.singlePage(0),

                    dimen, dimen,
                    -90, dimen / 1.4f,
                    true
            );
        } else {
            translationAnimation = new TranslationAnimation(
                    Page.singlePage(0),

                    dimen, dimen,
                    -100, dimen / 1.3f,
                    true
            );

        }

        // r_Margin becomes the top margin and l_Margin the left margin; START gravity pins the
        // decor to the frame's start edge so these margins offset it from the top and start
        // corner.
        decorParams.topMargin = r_Margin;
        decorParams.leftMargin = l_Margin;
        decorParams.gravity = Gravity.START;
        imageView.setLayoutParams(decorParams);

        // Ties the page 0 translation to the speaker decor, so SparkleMotion moves the image as
        // page 0 scrolls.
        motion.animate(translationAnimation)
                .on(headphoneDecor);
    }

}
