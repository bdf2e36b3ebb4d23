/*
 * Runs the first-launch tutorial: a pager of tutorial pages with a page indicator, a code-built
 * device image animated across the first two pages, and buttons that end the tutorial. initView
 * finds the views, installs the adapter and motion decor, places several images by screen density
 * and window size, wires the listeners, then checks the stored first-run flag. If the flag is set
 * or missing, the tutorial frame is shown and a page transformer is installed; otherwise it goes
 * straight to OnFinishTutorial, which hands off to LegalApi. Each page selection runs
 * changePageIndicator, which keeps positionValue as the last page so leaving the final page can
 * animate its extras out. The cross and the get-started button both clear the first-run flag
 * before finishing.
 */
package com.quavorio.hkconnectplus.ui.activities;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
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

import com.google.android.gms.analytics.Tracker;
import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.controllers.interfaces.TutorialEventListener;
import com.quavorio.hkconnectplus.logger.AppLogger;
import com.quavorio.hkconnectplus.storage.HKConnectPreferences;
import com.quavorio.hkconnectplus.ui.adapter.TutorialWelcomePagerAdapter;
import com.quavorio.hkconnectplus.utils.ScreenConfig;
import com.valvidor.sparklemotion.Decor;
import com.valvidor.sparklemotion.Page;
import com.valvidor.sparklemotion.SparkleMotion;
import com.valvidor.sparklemotion.SparkleViewPagerLayout;
import com.valvidor.sparklemotion.animations.TranslationAnimation;

import dallenix.st.com.com.views.dialog.LegalApi;

import java.util.HashMap;

/**
 * This class handles the first time launch tutorials
 */
public class SplashScreenActivity extends AppCompatActivity implements TutorialEventListener {
    /**
     * Passed to setScreenName at the end of initView and used as the event category in the
     * get-started click.
     */
    public static final String TAG = "SplashScreenActivity";

    private FrameLayout  mFrameLayout;
    private LinearLayout mLayoutIndicator;
    private ImageView indicatorImageView;
    /**
     * Built from tutorialViewPagerLayout in initView; buildDecorForPage3 attaches the decor
     * animation to this instance.
     */
    private SparkleMotion tutorialMotion;
    private SparkleViewPagerLayout tutorialViewPagerLayout;
    private TextView nextactionTextView;
    private ImageView commendsImageView,phoneImage,leftView,rightView,deviceSpeaker;
    private TextView eulaTv;
    /**
     * Index of the page last handled by changePageIndicator, starting at 0; only case 1 reads it,
     * to tell whether the user came back from page 2.
     */
    private int positionValue = 0;
    /**
     * Close control, visible on pages 0 and 1 and invisible on page 2, where the get-started
     * button takes its place.
     */
    private LinearLayout crossButton;

    //******* FOR GOOGLE ANALYTICS START **************//

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
    }
    public HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();
    private String PROPERTY_ID = "UA-XXXXXXXX-X";

    //********* FOR GOOGLE ANALYTICS END ***************//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // Fullscreen hides the status bar for the whole tutorial.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Runs after setContentView because every findViewById in initView resolves against that
        // layout.
        initView();


    }
    private void initView() {

        PROPERTY_ID = "UA-XXXXXXXX-X";

        mFrameLayout = findViewById(R.id.frame_layout);

        commendsImageView = findViewById(R.id.walk_command_imageview);
        phoneImage = findViewById(R.id.walk_phone_imageview);

        mLayoutIndicator = findViewById(R.id.layoutIndicator);
        indicatorImageView = findViewById(R.id.iv_indicator0);
        nextactionTextView = findViewById(R.id.next_action_button);

       tutorialViewPagerLayout=findViewById(R.id.view_pager_layout);
        // The adapter supplies the tutorial pages and gets the application context rather than the
        // activity.
        tutorialViewPagerLayout.getViewPager()
                .setAdapter(new TutorialWelcomePagerAdapter(getApplicationContext()));

        // The motion object must be bound to the pager layout before buildDecorForPage3, which
        // registers its animation on it.
        tutorialMotion = SparkleMotion.with(tutorialViewPagerLayout);
        buildDecorForPage3(tutorialViewPagerLayout, tutorialMotion);

        leftView = findViewById(R.id.left_view);
        rightView = findViewById(R.id.right_view);
        deviceSpeaker = findViewById(R.id.device_speaker);

        crossButton = findViewById(R.id.cancel_action_ll);

        // Must run after leftView, rightView, deviceSpeaker and commendsImageView are found,
        // because it replaces their layout params and uses leftView's id for a RIGHT_OF rule.
        configureLftRgtSpkaccotoDev(getApplicationContext());

        crossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writing false makes afterWelcomeScreen skip the tutorial on every later launch.
                HKConnectPreferences.setFirstTimeLaunchBoolean("FIRST_TIME_RUN", false, getApplicationContext());
                OnFinishTutorial();
            }
        });

        eulaTv=findViewById(R.id.eula_tv);
        // setFlags replaces the paint's whole flag set with just the underline flag.
        eulaTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Starts gone; changePageIndicator(0) then makes it INVISIBLE, and only page 2 makes it
        // visible.
        eulaTv.setVisibility(View.GONE);
        eulaTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent openEULAIntent=new Intent(SplashScreenActivity.this, EulaActivity.class);
                startActivity(openEULAIntent);
            }
        });
        tutorialViewPagerLayout.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 2 hides the indicator, so each selection shows it again before the
                // page-specific state is applied.
                mLayoutIndicator.setVisibility(View.VISIBLE);
                changePageIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
        // Must come after eulaTv and crossButton are assigned, since the first-launch path calls
        // changePageIndicator(0), which sets their visibility.
        showFirstLaunchTips();
        nextactionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The action and the label are both the get-started string.
                eventTracking("SplashScreenActivity",getResources().getString(R.string.dashboard_modes_tutorial_get_started_text),getResources().getString(R.string.dashboard_modes_tutorial_get_started_text));
                // Same flag write as the cross button, so either way out ends first-launch mode.
                HKConnectPreferences.setFirstTimeLaunchBoolean("FIRST_TIME_RUN", false, getApplicationContext());
                OnFinishTutorial();

            }
        });

        //****** FOR GOOGLE ANALYTICS START *********//
        setScreenName(TAG);
        //****** FOR GOOGLE ANALYTICS END *********//

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Delegates straight to afterWelcomeScreen.
     */
    private void showFirstLaunchTips() {
        afterWelcomeScreen();
    }

    private void startTutorial() {
        // Passing true draws pages in reverse order. The position argument is each page's offset
        // from the centred one, where 0 is fully in place.
        tutorialViewPagerLayout.getViewPager().setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View view, float position) {
                // A page is opaque only while its offset is inside (-0.4, 0.3), so pages swap
                // instead of fading. Swiping forward, the outgoing page goes blank at -0.4 and the
                // incoming page stays blank until its offset falls below 0.3.
                if (position <= -.4f || position >= 0.3f) {
                    view.setAlpha(0f);
                } else {
                    view.setAlpha(1f);
                }
            }
        });
    }

    private void afterWelcomeScreen() {
        // check if its a first time launch
        if (HKConnectPreferences.getFirstTimeLaunchBoolean("FIRST_TIME_RUN", this, true)) {
            // Shows the tutorial frame and resets the indicator to page 0 before the transformer
            // is installed.
            setVisibility(true);
            startTutorial();
        } else {
            // Not a first launch: go straight to the next screen without showing the tutorial.
            OnFinishTutorial();
        }
    }

    private void changePageIndicator(int position) {

        // Only pages 0 to 2 change anything; any other position leaves the views as they are.
        switch (position) {
            case 0:
                indicatorImageView.setImageResource(R.drawable.switch_indicator_1);

                // Page 0 sets positionValue without the check in case 1, so arriving from page 1
                // never runs the hide animation.
                positionValue=0;
                eulaTv.setVisibility(View.INVISIBLE);
                crossButton.setVisibility(View.VISIBLE);
                break;
            case 1:
                indicatorImageView.setImageResource(R.drawable.switch_indicator_2);
                // Only page 2 shows the next button and the phone and command images, so they are
                // animated out only when arriving here from page 2.
                if(positionValue==2){
                    hideNextIcon(nextactionTextView);
                    nextactionTextView.setVisibility(View.GONE);
                }
                eulaTv.setVisibility(View.INVISIBLE);
                crossButton.setVisibility(View.VISIBLE);
                positionValue=1;
                break;
            case 2:
                // The final page hides the indicator; the next selection of another page shows it
                // again.
                mLayoutIndicator.setVisibility(View.GONE);
                positionValue=2;
                showNextIcon(nextactionTextView);
                eulaTv.setVisibility(View.VISIBLE);
                crossButton.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Given true, shows the tutorial frame and applies the page 0 state; given false, hides the
     * frame.
     */
    private void setVisibility(boolean firstLaunched) {
        if (firstLaunched) {
            mFrameLayout.setVisibility(View.VISIBLE);
            changePageIndicator(0);
        } else {
            mFrameLayout.setVisibility(View.GONE);

        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // This uses the platform fragment manager, not the support one, so only its back stack is
        // popped before the activity itself goes back.
        FragmentManager mFragmentManager = getFragmentManager();
        if (mFragmentManager.getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Reached from the cross button, from the get-started button, and from afterWelcomeScreen when
     * the tutorial was already seen. It does not write the first-run flag itself; the buttons do
     * that before calling it.
     */
    @Override
    public void OnFinishTutorial() {
        // open the dashboard (the legal screen until agreed) and finish the activity
        LegalApi.INSTANCE.legalApiInit(SplashScreenActivity.this);
    }

    /**
     * Show the hidden "next" icon
     *
     * @param viewTobeChanged View
     */
    public void showNextIcon(TextView viewTobeChanged) {
        //change to the "next" icon here
        viewTobeChanged.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in));
        // Visibility is set right after starting the zoom-in.
        viewTobeChanged.setVisibility(View.VISIBLE);

        // The phone slides up from 350 px below its layout position to rest over 200 ms.
        Animation animation = new TranslateAnimation(0, 0, 350, 0);
        animation.setDuration(200);
        phoneImage.startAnimation(animation);
        phoneImage.setVisibility(View.VISIBLE);

        // The command image slides in from 120 px to the left over the same 200 ms.
        Animation commandAnimation = new TranslateAnimation(-120, 0, 0, 0);
        commandAnimation.setDuration(200);
        commendsImageView.startAnimation(commandAnimation);
        commendsImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Hide the "next" icon
     *
     * @param viewTobeChanged View
     */
    public void hideNextIcon(TextView viewTobeChanged) {
        // The zoom-out starts, and then the view is set GONE.
        viewTobeChanged.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out));
        viewTobeChanged.setVisibility(View.GONE);
        // This reverses the show motion: the phone drops 350 px and the command image shifts 120
        // px left, each over 120 ms instead of 200.
        Animation ani = new TranslateAnimation(0, 0, 0, 350);
        ani.setDuration(120);
        phoneImage.startAnimation(ani);
        phoneImage.setVisibility(View.GONE);
        Animation commandAnimation = new TranslateAnimation(0, -120, 0, 0);
        commandAnimation.setDuration(120);
        commendsImageView.startAnimation(commandAnimation);
        commendsImageView.setVisibility(View.GONE);

    }

    /**
     * Analytics tracking is disabled; no {@link Tracker} is provided.
     *
     * @return always null.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        return null;
    }

    /**
     * Creates the decor ImageView in code, sizes it with FrameLayout params, and has
     * tutorialMotion move it while pages 0 and 1 scroll. Offsets and animation values depend on
     * display density and ScreenConfig's window size.
     */
    private void buildDecorForPage3(final SparkleViewPagerLayout motionLayout, SparkleMotion tutorialMotion) {
        final ImageView view = new ImageView(motionLayout.getContext());
        view.setImageResource(R.drawable.onyx_studio_4_black);

        // These are pixel values read from dimension resources; the branches below may replace
        // offset and topMargin.
        int topMargin = getResources().getDimensionPixelOffset(R.dimen.hk_device_margin);
         int offset = getResources().getDimensionPixelOffset(R.dimen.hk_device_translation_x);
        int radius = getResources().getDimensionPixelSize(R.dimen.icon_sun_size);

        final FrameLayout.LayoutParams sunLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        TranslationAnimation translation ;

        // The decor belongs to the page range 0 to 1, while the translation itself is tied to page
        // 0 alone.
        Decor page = new Decor.Builder(view).setPage(Page.pageRange(0, 1)).withLayer().build();

        // Branches are tried in order, and the first match wins. For example, density 3.0 with a
        // second window-size value of 1920 fails this test; 3.0 also fails the 3.5 to 3.9 range
        // and the exact 4 test, so it lands in the last branch.
        if(getResources().getDisplayMetrics().density ==3.0 && ScreenConfig.getWindowSize(getApplicationContext())[1] <= 1776 )
        {
            offset = getResources().getDimensionPixelOffset(R.dimen.hk_device_translation_x_h);
            // Across the branches only the third argument and the radius divisor change: -88 with
            // 1.43 here, -100 with 1.3 or -90 with 1.4 in the others.
            translation =
                    new com.valvidor.sparklemotion.animations.TranslationAnimation(Page.singlePage(0),
                            radius, radius, -88, radius / 1.43f, true);
        }
        else if(getResources().getDisplayMetrics().density <= 3.9 && getResources().getDisplayMetrics().density >= 3.5 )
        {
            // Densities from 3.5 to 3.9 use the _n dimensions.
            offset = getResources().getDimensionPixelOffset(R.dimen.hk_device_translation_x_n);
            topMargin = getResources().getDimensionPixelOffset(R.dimen.hk_device_margin_n);
            // From 3.8 up, offset is replaced again with hk_device_margin_p.
            if(getResources().getDisplayMetrics().density >= 3.8) {
                topMargin = getResources().getDimensionPixelOffset(R.dimen.hk_device_margin_n);
                offset = getResources().getDimensionPixelOffset(R.dimen.hk_device_margin_p);
            }
            translation =
                    new com.valvidor.sparklemotion.animations.TranslationAnimation(Page.singlePage(0),
                            radius, radius, -100, radius / 1.3f, true);
        }
        else if(( ScreenConfig.getWindowSize(getApplicationContext())[1] >= 2100 && ScreenConfig.getWindowSize(getApplicationContext())[1] < 2450 ) && getResources().getDisplayMetrics().density == 4 ) {
            offset = getResources().getDimensionPixelOffset(R.dimen.hk_device_translation_x_h);
            translation =
                    new com.valvidor.sparklemotion.animations.TranslationAnimation(Page.singlePage(0),
                            radius, radius, -90, radius / 1.4f, true);
        }
        else {
            // Every other density and size keeps the default dimensions read above.
            translation =
                    new com.valvidor.sparklemotion.animations.TranslationAnimation(Page.singlePage(0),
                            radius, radius, -100, radius / 1.3f, true);
        }
        // offset becomes the top margin and the variable named topMargin becomes the left margin;
        // gravity START pins the image to the leading edge.
        sunLayoutParams.topMargin = offset;
        sunLayoutParams.leftMargin = topMargin;
        sunLayoutParams.gravity = Gravity.START;
        view.setLayoutParams(sunLayoutParams);
        // Binds the chosen translation to the decor, so it moves as the user scrolls.
        tutorialMotion.animate(translation).on(page);
    }

    /**
     * Replaces the layout params of the speaker, the two side views and the command image for
     * three screen classes; any other screen keeps the XML layout. The dp values are converted
     * with ScreenConfig.convertdptopixel and then cut down to whole pixels by the int casts.
     */
    public void configureLftRgtSpkaccotoDev(Context mContext) {

        // Same first test as in buildDecorForPage3: density exactly 3.0 and a second window-size
        // value of at most 1776.
        if (getResources().getDisplayMetrics().density ==3.0 && ScreenConfig.getWindowSize(mContext)[1] <= 1776) {

            float spkrTopMargin = ScreenConfig.convertdptopixel(210, mContext);
            float spkrRightMargin = ScreenConfig.convertdptopixel(40,mContext);

            // speaker and right view share the same layout params
            RelativeLayout.LayoutParams layoutParamsSpeaker = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // setMargins takes left, top, right, bottom, so the speaker gets a top and a right
            // margin and is aligned to the parent's right edge.
            layoutParamsSpeaker.setMargins(0,  (int)spkrTopMargin,  (int) spkrRightMargin, 0);
            layoutParamsSpeaker.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            deviceSpeaker.setLayoutParams(layoutParamsSpeaker);
            deviceSpeaker.setScaleType(ImageView.ScaleType.CENTER_CROP);

            //rightview
            rightView.setLayoutParams(layoutParamsSpeaker);

            //leftview

            float leftTopMargin = ScreenConfig.convertdptopixel(170, mContext);
            float leftRightMargin = ScreenConfig.convertdptopixel(22, mContext);

            RelativeLayout.LayoutParams layoutParamsLeftView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The value named leftRightMargin is used as the left margin, next to the parent's
            // left edge.
            layoutParamsLeftView.setMargins( (int) leftRightMargin, (int) leftTopMargin, 0, 0);
            layoutParamsLeftView.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            leftView.setLayoutParams(layoutParamsLeftView);

            //commendImage
            float commendTopMargin = ScreenConfig.convertdptopixel(190, mContext);
            float commendRightMargin = ScreenConfig.convertdptopixel(15, mContext);
            RelativeLayout.LayoutParams layoutParamsCommendImg = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParamsCommendImg.setMargins((int) commendRightMargin, (int) commendTopMargin, 0, 0);
            // RIGHT_OF places the command image after leftView, so leftView needs a valid id for
            // this rule to take effect.
            layoutParamsCommendImg.addRule(RelativeLayout.RIGHT_OF, leftView.getId());
            commendsImageView.setLayoutParams(layoutParamsCommendImg);



        }

        else if((getResources().getDisplayMetrics().density <= 3.9 && getResources().getDisplayMetrics().density >= 3.5 ) || ScreenConfig.getWindowSize(mContext)[1] <= 1798)
        {
            // Reached when density is 3.5 to 3.9, or when the second window-size value is at most
            // 1798 at any density not caught above.
            AppLogger.i("device found");
            // Density exactly 3 reaches here only with a value from 1777 to 1798 and returns
            // without changing anything; for example, 3.0 and 1794 keep the XML layout.
            if(getResources().getDisplayMetrics().density==3)
            {
                return;
            }

            float spkrTopMargin = ScreenConfig.convertdptopixel(234, mContext);
            float spkrRightMargin = ScreenConfig.convertdptopixel(50,mContext);

            // From 3.8 up, the speaker moves up to 225 dp.
            if(getResources().getDisplayMetrics().density >= 3.8) {
                spkrTopMargin = ScreenConfig.convertdptopixel(225, mContext);
            }

            // This size check comes after the density check, so it wins. Density 3.8 with a value
            // of 1790 gets 240 dp and 52 dp.
            if( ScreenConfig.getWindowSize(mContext)[1] <= 1798)
            {
                spkrTopMargin = ScreenConfig.convertdptopixel(240, mContext);
                spkrRightMargin = ScreenConfig.convertdptopixel(52,mContext);

            }

            RelativeLayout.LayoutParams layoutParamsSpeaker = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParamsSpeaker.setMargins(0,  (int)spkrTopMargin,  (int) spkrRightMargin, 0);
            layoutParamsSpeaker.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            deviceSpeaker.setLayoutParams(layoutParamsSpeaker);
            deviceSpeaker.setScaleType(ImageView.ScaleType.CENTER_CROP);

            //rightview
            rightView.setLayoutParams(layoutParamsSpeaker);

            //leftview

            float leftTopMargin = ScreenConfig.convertdptopixel(200, mContext);
            float leftRightMargin = ScreenConfig.convertdptopixel(42, mContext);
            // Same pattern as the speaker: 3.8 and up first, then the size override, which wins.
            if(getResources().getDisplayMetrics().density >= 3.8) {
                leftTopMargin = ScreenConfig.convertdptopixel(185, mContext);
                leftRightMargin = ScreenConfig.convertdptopixel(30, mContext);
            }

            if( ScreenConfig.getWindowSize(mContext)[1] <= 1798)
            {
                leftTopMargin = ScreenConfig.convertdptopixel(210, mContext);
                leftRightMargin = ScreenConfig.convertdptopixel(47, mContext);
            }

            RelativeLayout.LayoutParams layoutParamsLeftView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParamsLeftView.setMargins( (int) leftRightMargin, (int) leftTopMargin, 0, 0);
            layoutParamsLeftView.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            leftView.setLayoutParams(layoutParamsLeftView);

            //commendImage
            float commendTopMargin = ScreenConfig.convertdptopixel(220, mContext);
            float commendRightMargin = ScreenConfig.convertdptopixel(20, mContext);

            // Again the density 3.8 values are applied first and the size check below overrides
            // them.
            if(getResources().getDisplayMetrics().density >= 3.8) {
                commendTopMargin = ScreenConfig.convertdptopixel(202, mContext);
                commendRightMargin = ScreenConfig.convertdptopixel(11, mContext);
            }

            if( ScreenConfig.getWindowSize(mContext)[1] <= 1798)
            {
                commendTopMargin = ScreenConfig.convertdptopixel(230, mContext);
                commendRightMargin = ScreenConfig.convertdptopixel(25, mContext);

            }

            RelativeLayout.LayoutParams layoutParamsCommendImg = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParamsCommendImg.setMargins((int) commendRightMargin, (int) commendTopMargin, 0, 0);
            layoutParamsCommendImg.addRule(RelativeLayout.RIGHT_OF, leftView.getId());
            commendsImageView.setLayoutParams(layoutParamsCommendImg);



        }

        else if(( ScreenConfig.getWindowSize(mContext)[1] >= 2100 && ScreenConfig.getWindowSize(mContext)[1] < 2450 ) && getResources().getDisplayMetrics().density == 4) {
            // Reached only when density is outside 3.5 to 3.9, the second window-size value is
            // above 1798, and the density is not the exact-3.0 case above. Density exactly 4 with
            // a value from 2100 to 2449 qualifies. Any other combination leaves the XML layout
            // unchanged.
            AppLogger.i("FIXED");
                float spkrTopMargin = ScreenConfig.convertdptopixel(210, mContext);
                float spkrRightMargin = ScreenConfig.convertdptopixel(40,mContext);

                RelativeLayout.LayoutParams layoutParamsSpeaker = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParamsSpeaker.setMargins(0,  (int)spkrTopMargin,  (int) spkrRightMargin, 0);
                layoutParamsSpeaker.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                deviceSpeaker.setLayoutParams(layoutParamsSpeaker);
                deviceSpeaker.setScaleType(ImageView.ScaleType.CENTER_CROP);

                rightView.setLayoutParams(layoutParamsSpeaker);

                //leftview

                float leftTopMargin = ScreenConfig.convertdptopixel(173, mContext);
                float leftRightMargin = ScreenConfig.convertdptopixel(20, mContext);

                RelativeLayout.LayoutParams layoutParamsLeftView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParamsLeftView.setMargins( (int) leftRightMargin, (int) leftTopMargin, 0, 0);
                layoutParamsLeftView.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                leftView.setLayoutParams(layoutParamsLeftView);

                //commendImage
                float commendTopMargin = ScreenConfig.convertdptopixel(200, mContext);
                float commendRightMargin = ScreenConfig.convertdptopixel(15, mContext);

                RelativeLayout.LayoutParams layoutParamsCommendImg = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParamsCommendImg.setMargins((int) commendRightMargin, (int) commendTopMargin, 0, 0);
                layoutParamsCommendImg.addRule(RelativeLayout.RIGHT_OF, leftView.getId());
                commendsImageView.setLayoutParams(layoutParamsCommendImg);


            }

    }


    public void eventTracking(String Category, String Action, String Label) {

        }


    public void setScreenName(String screenName) {
    }
}
