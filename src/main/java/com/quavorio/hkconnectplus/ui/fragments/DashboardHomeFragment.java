/*
 * Drives the dashboard home screen for the connected speakers. It reads the link mode from
 * HKDeviceManager, lays out single, two-speaker party, multi-speaker party or stereo views, and
 * sends channel-switch, identify, device-info and firmware-version operations to the engine.
 * Engine answers come back through BaseResult objects whose setResultCode calls onEngineResult,
 * which switches on the result code and redraws through manageChangeInLinkSystem or
 * manageSingleDeviceFound and then changeUIAccordingTOMode. The static fields currentMode and
 * count are shared by every instance: currentMode picks the layout branch, and the parity of count
 * picks which speaker takes the left channel. onCreateView must bind the views through initUI
 * before any redraw, and onResume starts a firmware-version poll that onPause cancels.
 */
package com.quavorio.hkconnectplus.ui.fragments;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavorio.hkconnectplus.HKConnectBaseApplication;
import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.constants.Constants;
import com.quavorio.hkconnectplus.engine.constants.Feature;
import com.quavorio.hkconnectplus.engine.constants.ResultCode;
import com.quavorio.hkconnectplus.engine.interfaces.IViewHandler;
import com.quavorio.hkconnectplus.engine.logger.Logger;
import com.quavorio.hkconnectplus.engine.managers.DeviceDiscoveryManager;
import com.quavorio.hkconnectplus.engine.managers.HKDeviceManager;
import com.quavorio.hkconnectplus.engine.model.HKDeviceModel;
import com.quavorio.hkconnectplus.engine.network.NetworkUtil;
import com.quavorio.hkconnectplus.engine.operations.DisconnectDeviceOperation;
import com.quavorio.hkconnectplus.engine.operations.FirmwareVersionOperation;
import com.quavorio.hkconnectplus.engine.operations.IdentDevOperation;
import com.quavorio.hkconnectplus.engine.operations.ReqDevInfoOperation;
import com.quavorio.hkconnectplus.engine.operations.SwitchLRChannelsOperation;
import com.quavorio.hkconnectplus.engine.parser.ProductColourIconParser;
import com.quavorio.hkconnectplus.engine.parser.ProductFeatureListParser;
import com.quavorio.hkconnectplus.engine.result.BaseResult;
import com.quavorio.hkconnectplus.engine.thread.CheckFirmwareUpdateAsyncTask;
import com.quavorio.hkconnectplus.logger.AppLogger;
import com.quavorio.hkconnectplus.storage.HKConnectPreferences;
import com.quavorio.hkconnectplus.ui.activities.DashboardActivity;
import com.quavorio.hkconnectplus.ui.activities.HKBaseActivity;
import com.quavorio.hkconnectplus.ui.customviews.CircularSpeakerFrameLayout;

import java.util.Timer;
import java.util.TimerTask;

/**
 * initUI registers this class as the click listener for the mode icons, channel labels, tutorial
 * icons, rename button, footer and swap button, and onClick dispatches on the view id. The same
 * object is also passed as the handler to the performOperation calls made here.
 */
public class DashboardHomeFragment extends HKBaseFragment implements OnClickListener {
    public static final String TAG = "DashboardHomeFragment";

    private ImageView stereoModeCheckImageView;

    /**
     * Set in both onAttach overloads by casting the host, so attaching to any activity that is not
     * a DashboardActivity throws ClassCastException. changeUIAccordingTOMode calls dismissFragment
     * on it in single-device mode.
     */
    DashboardActivity activityContext;

    private View rootView;

    private TextView partyTextView;

    private TextView stereoTextView;

    private ImageView partyImageView;

    private ImageView stereoImageView;

    /**
     * False until the PARTY_MULTIPLE branch has run its 300 ms slide-in once. After that the
     * branch snaps the views to the same end points with 5 ms animators instead. The SINGLE_DEVICE
     * and PARTY branches reset it.
     */
    private boolean isPartyMultipleAnimationAdded = false;

    private FirmwareVersionOperation mFirmwareVersionOperation;

    /**
     * Built in onCreate. Its setResultCode forwards to onEngineResult, which is how
     * firmware-version results reach this fragment.
     */
    private BaseResult mFirmwareVersionResult;

    private CheckFirmwareUpdateAsyncTask checkFirmwareUpdateAsyncTask;

    /**
     * Set true when an upgrade is known, either in onResume or on UPGRADE_FOUND. Set false on
     * UPGRADE_NOT_FOUND and NO_INTERNET. The footer icon is toggled alongside it, and the footer's
     * visibility is what the rename tap checks.
     */
    private boolean isUpgradeAvailable;

    private DisconnectDeviceOperation disconnectDeviceOperation;

    /**
     * Mode drawn by the last changeUIAccordingTOMode pass; onCreate starts it at "NO DEVICE".
     * onCreate runs once per instance, but the view can be rebuilt, so initUI may see a mode left
     * over from an earlier view and place the speakers to match it. manageChangeInLinkSystem also
     * reads it to keep STEREO when the manager reports PARTY.
     */
    private String previousMode;

    private ImageView footerSlideImageView;

    private TextView singleSpeakerNameTextView;

    private ImageView speakerRenameButton;

    private ImageView tutorialImageView;

    private ImageView tutorialImageView2;

    private FrameLayout mainContainer;

    private boolean isFirmwareVersionFound;

    private LinearLayout singleDeviceLinearLayout;

    private LinearLayout mMultipleDeviceTutorialLayout;

    private LinearLayout mSingleDeviceTutorialLayout;

    private LinearLayout multiDeviceLinearLayout;

    private LinearLayout firstLayoutTransition;

    private LinearLayout secondLayoutTransition;

    private LinearLayout leftRightIndicatorLayout;

    private CircularSpeakerFrameLayout firstCustomSpeaker;

    private CircularSpeakerFrameLayout secondCustomSpeaker;

    private TextView leftSpeakerName, rightSpeakerName, otherTextView;

    /**
     * Tracks whether the stereo left/right indicator is shown. showLeftRightIndicator returns
     * early only when this is true and the layout is also VISIBLE.
     */
    private boolean indicatorVisibility;

    /**
     * Resting translationY of the indicator layout, read in initUI. Showing and hiding animate
     * between this value and the value 50 px below it.
     */
    private float leftRightIndicatorYAxis;

    /**
     * The same kind of baseline for the swap button, which is animated alongside the indicator
     * layout.
     */
    private float swapBtnYAxis;

    private ImageView leftSpeakerImageView, leftSpeakerBackGroundImageView;

    private ImageView rightSpeakerImageView, rightSpeakerBackGroundImageView;

    private ProgressBar rightSpeakerProgressBar, leftSpeakerProgressBar, batteryIndicatorSingleSpeaker;

    private ImageView singleSpeakerBackGroundImageView;

    private ImageView singleSpeakerImageView;

    private ImageView partyMultipleLeftImage;

    private ImageView partyMultipleRightImage;

    private float partyMultipleRightX;

    private float partyMultipleLeftX;

    private TextView leftChannelSpeakerTextView;

    private TextView rightChannelSpeakerTextView;

    /**
     * Static, so the mode set by one instance is what the next instance and the static
     * getCurrentMode report. The code compares it against SINGLE_DEVICE, PARTY, PARTY_MULTIPLE,
     * STEREO and NONE. The switch in changeUIAccordingTOMode matches these case-sensitively, while
     * most other checks ignore case. It is null until the first assignment.
     */
    private static String currentMode;

    /**
     * Static swap counter whose parity decides the channel sides. An even value puts model 0 on
     * LEFT_CHANNEL and model 1 on RIGHT_CHANNEL; an odd value reverses them. Example: from 0, one
     * swap tap makes it 1 (model 0 on the right) and a second makes it 2 (model 0 on the left
     * again). It is reset to 0 on BLUETOOTH_NOT_ENABLED, A2DP_DISCONNECTED and PARTY_MULTIPLE. The
     * first stereo tap sets it to 1 when model 0 already reports the right channel.
     */
    private static int count;
    
    /**
     * Lets the stereo icon assign channels only on the first tap after entering stereo. Cleared by
     * the SINGLE_DEVICE, PARTY and PARTY_MULTIPLE renders and by the party tap.
     */
    private boolean isStereoClickedOnce = false;
    
    /**
     * Limits the single-mode speaker-model and audio-mode custom events to one send per fragment
     * instance.
     */
    private boolean isSingleModeGASent;

    private LinearLayout mChargingLinearLayout, leftChargingLayout, rightChargingLayout;

    /**
     * Raised by the rename tap when the last render was STEREO or PARTY, and cleared by the PARTY
     * render.
     */
    private boolean settingClicked;

    float firstSpeakerWidth;

    float firstLayoutX;

    float secondLayoutX;

    private int deviceheight;

    private int deviceWidth;

    DisplayMetrics displaymetrics;
    
    /**
     * Period of the firmware-version poll in milliseconds; onResume passes it to Timer.schedule.
     */
    private int FIRMWAREINFO_DELAY = 7000;
    /**
     * Cap on version requests per onResume. The TimerTask compares the counter below against it on
     * the Timer thread.
     */
    private int MAX_TRIALS = 7;
    /**
     * Requests made in the current poll run. onResume resets it to 0, and the TimerTask increments
     * it on the Timer thread.
     */
    private int CURRENT_ATTEMPT = 0;
    /**
     * Both onPause and FIRMWARE_VERSION_RECEIVED cancel this Timer and set it to null, and
     * onResume builds a new one.
     */
    private Timer reqFirmwareInfoTimer;
    private TimerTask reqFirmwareInfoTimerTask;

    private ImageView animationImageView;

    private AnimationDrawable frameAnimation;

    /**
     * Set once the PARTY slide-in has been posted. SINGLE_DEVICE and PARTY_MULTIPLE clear it, so
     * the next two-speaker render slides in again.
     */
    private boolean isPartyAnimationAdded = false;

    private String spkModeDebug = "";

    private HKDeviceModel hkDeviceModel;

    /**
     * Width of the first speaker layout, stored when the PARTY slide-in runs after layout.
     * masterPositionLeft and masterPositionRight subtract it from the screen centre, so until that
     * slide-in runs they subtract 0.
     */
    float layoutTransitionWidth = 0;

    /**
     * Pixel offsets computed by initLRImages and added to deviceWidth / 2 to place the two speaker
     * layouts. px_15 shifts the left slot, deviceWidth / 2 - width + px_15, and px_15_right shifts
     * the right slot, deviceWidth / 2 + px_15_right.
     */
    private int px_15;
    private int px_15_right;

    private int bitmapIndex;

    private Handler animationHandler;

    /**
     * Created in onCreateView and reused by both channel-label taps to run the identify operation
     * on one speaker.
     */
    private IdentDevOperation identDevOperation;

    /**
     * Contract for a host that can dismiss this fragment and start an LE connection-state check
     * timer.
     */
    public interface RemoveFragmentOnDeLink {

        public void dismissFragment();

        public void startLeConnectionStateCheckTimer();

    }

    /**
     * Stores the offset used by masterPositionLeft and masterPositionRight. The PARTY slide-in
     * calls it with the measured width of the first speaker layout.
     */
    public void setLayoutTransitionWidth(float transitionWidth) {
        this.layoutTransitionWidth = transitionWidth;
    }

    /**
     * Called on every resume. The stereo, party and rename taps later replace the screen name with
     * their own.
     */
    public void analyticsTracking() {
        HKBaseActivity.getBaseActivity().setScreenName("Dashboard Screen");
    }

    /**
     * Assigns stereo channels by the parity of count. An even count puts the current hkDeviceModel
     * on LEFT_CHANNEL and the model at index 1 on RIGHT_CHANNEL; an odd count swaps them. Example:
     * count 2 gives left and right, count 3 gives right and left. It uses hkDeviceModel as last
     * stored in the field rather than re-reading the main model.
     */
    @Override
    public void changeAudioMode() {
		HKDeviceModel jblDeviceModel = HKDeviceManager.getInstance().getJBLDeviceModel(1);
        if (count % 2 == 0 && count != 1) {
            hkDeviceModel.setLeftRightNoneChannel("LEFT_CHANNEL");
            jblDeviceModel.setLeftRightNoneChannel("RIGHT_CHANNEL");
        } else {
            hkDeviceModel.setLeftRightNoneChannel("RIGHT_CHANNEL");
            jblDeviceModel.setLeftRightNoneChannel("LEFT_CHANNEL");
        }
    }

    /**
     * Links the firmware-version operation and its result before any poll can run. It also
     * postpones the host's enter transition until the first speaker view is about to draw.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hkDeviceModel = HKDeviceManager.getInstance().getMainDeviceEngineModel();
        mFirmwareVersionOperation = new FirmwareVersionOperation();
        disconnectDeviceOperation = new DisconnectDeviceOperation();

        if (HKBaseActivity.getBaseActivity() != null) {
            // Postponed here and released by the one-shot pre-draw listener that
            // masterPositionLeft installs through scheduleStartPostponedTransition.
            HKBaseActivity.getBaseActivity().postponeEnterTransition();
        }

        // Anonymous result that stores the code and hands itself to onEngineResult. Each
        // firmware-version answer is therefore dispatched by the same switch as every other
        // result.
        mFirmwareVersionResult = new BaseResult() {
            @Override
            public void setResultCode(ResultCode resultCode) {
                this.resultCode = resultCode;
                DashboardHomeFragment.this.onEngineResult(this);
            }
        };

        // The link runs both ways: the operation reports into this result, and the result holds
        // its current operation.
        mFirmwareVersionOperation.setResult(mFirmwareVersionResult);
        mFirmwareVersionResult.setCurrentOperation(mFirmwareVersionOperation);
        // initUI's PARTY_MULTIPLE, PARTY and STEREO checks do not match this value, so a fresh
        // instance places the speakers by the parity of count alone.
        previousMode = "NO DEVICE";
        animationHandler = new Handler();
    }

    /**
     * Adds a pre-draw listener that removes itself on its first call, so
     * startPostponedEnterTransition runs once, on the frame where the shared view is about to
     * draw. Returning true lets that frame draw.
     */
    private void scheduleStartPostponedTransition(final View sharedElement) {
        sharedElement.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                sharedElement.getViewTreeObserver().removeOnPreDrawListener(this);
                if (HKBaseActivity.getBaseActivity() != null) {
                    HKBaseActivity.getBaseActivity().startPostponedEnterTransition();
                }
                return true;
            }
        });
    }

    /**
     * Order matters here. The display size is read before initUI because initUI runs
     * masterPositionLeft or masterPositionRight, which compute x positions from deviceWidth.
     * Example: on a 1080 px wide screen both place the layouts around 1080 / 2 = 540.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.updateCurrentView(this);

        hkDeviceModel = HKDeviceManager.getInstance().getMainDeviceEngineModel();
        rootView = inflater.inflate(R.layout.fragment_dashboard_home, container, false);
        displaymetrics = new DisplayMetrics();
        // heightPixels and widthPixels are the default display's size in pixels. Only deviceWidth
        // feeds the layout math in this class.
        HKBaseActivity.getBaseActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        deviceheight = displaymetrics.heightPixels;
        deviceWidth = displaymetrics.widthPixels;
        initUI(rootView);
        firstSpeakerWidth = firstCustomSpeaker.getWidth();
        // Created here rather than in onCreate, so each new view gets its own identify operation.
        identDevOperation = new IdentDevOperation();
        return rootView;
    }

    /**
     * Detaches the root view from its parent if it is still attached, then clears the speaker
     * frame layouts before the superclass tears down.
     */
    @Override
    public void onDestroy() {
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
        // Runs before super.onDestroy, while the fields still point at the custom speaker views.
        stopFrameAnimation();
        super.onDestroy();
    }

    /**
     * Each resume restarts firmware discovery from scratch. The flags and the attempt counter are
     * reset, then either the upgrade footer appears at once or a fresh Timer polls for the
     * version.
     */
    @Override
    public void onResume() {
        super.onResume();
        analyticsTracking();

        isFirmwareVersionFound = false;
        CURRENT_ATTEMPT = 0;
        // Polling is skipped only when a model is already marked as having an update and the
        // network is connected. A missing model takes the polling path.
        if (hkDeviceModel != null && hkDeviceModel.isFirmwareUpdateAvailable()
                && NetworkUtil.IsNetworkConnected(HKConnectBaseApplication.getAppContext())) {
            isUpgradeAvailable = true;
            footerSlideImageView.setVisibility(View.VISIBLE);
        } else {
            // Polling path. The task runs on the Timer's own thread, first at 0 ms and then every
            // FIRMWAREINFO_DELAY ms. With 7000 and MAX_TRIALS 7, requests go out at 0, 7, 14 ...
            // 42 s, and stop once a version is known, the attempts are used up or the screen
            // pauses.
            reqFirmwareInfoTimer = new Timer();
            reqFirmwareInfoTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // When hkDeviceModel is null the task neither requests nor cancels. It then
                    // keeps firing every period until onPause or FIRMWARE_VERSION_RECEIVED stops
                    // the Timer.
                    if (hkDeviceModel != null) {
                        // keep requesting the firmware version until it is known
                        // or the attempts run out, then cancel the task
                        if (hkDeviceModel.getmFirmwareVersion() == null && CURRENT_ATTEMPT < MAX_TRIALS) {
                            // getFirmwareVersion runs here on the Timer thread and reassigns the
                            // hkDeviceModel field.
                            getFirmwareVersion();
                            CURRENT_ATTEMPT++;
                        } else {
                            // TimerTask.cancel stops only this task. The Timer itself is cancelled
                            // later, by onPause or FIRMWARE_VERSION_RECEIVED.
                            cancel();
                        }
                    }
                }
            };
            reqFirmwareInfoTimer.schedule(reqFirmwareInfoTimerTask, 0, FIRMWAREINFO_DELAY);
        }

        if (hkDeviceModel != null) {
            // Draws the current mode on each resume, so link changes made while the screen was
            // hidden show up.
            manageChangeInLinkSystem();
        }

        if (HKBaseActivity.getBaseActivity() != null){
            HKBaseActivity.getBaseActivity().getSupportActionBar().hide();
        }

        // Device info is requested only once the LE link is up and its services are discovered,
        // with this fragment passed as the handler.
        if (hkDeviceModel != null && hkDeviceModel.isLEConected() && hkDeviceModel.isServiceDiscovered()) {
            ReqDevInfoOperation reqDevInfoOperation = new ReqDevInfoOperation();
            reqDevInfoOperation.performOperation(this, reqDevInfoOperation, hkDeviceModel);
        }
    }

    /**
     * Binds every view and registers the clicks. It then places the two speaker layouts from count
     * and previousMode and records the baseline positions that later animations return to.
     */
    private void initUI(View rootView) {
        // Must run first. masterPositionLeft and masterPositionRight below read px_15 and
        // px_15_right, which stay 0 until initLRImages sets them.
        initLRImages();
        partyMultipleLeftImage = rootView.findViewById(R.id.party_multiple_left);
        partyMultipleRightImage = rootView.findViewById(R.id.party_multiple_right);
        firstCustomSpeaker = rootView.findViewById(R.id.first_custom_speaker);
        secondCustomSpeaker = rootView.findViewById(R.id.second_custom_speaker);
        firstLayoutTransition = rootView.findViewById(R.id.first_linear_layout);
        secondLayoutTransition = rootView.findViewById(R.id.second_linear_layout);
        leftRightIndicatorLayout = rootView.findViewById(R.id.left_right_indicator_layout);
        batteryIndicatorSingleSpeaker = rootView.findViewById(R.id.single_speaker_battery_progressBar);
        mChargingLinearLayout = rootView.findViewById(R.id.charging__linear_layout);
        leftChargingLayout = rootView.findViewById(R.id.left_charging_layout);
        rightChargingLayout = rootView.findViewById(R.id.right_charging_layout);
        animationImageView = rootView.findViewById(R.id.animation_imageView);
        partyImageView = rootView.findViewById(R.id.party_imageView);
        partyTextView = rootView.findViewById(R.id.party_textView);
        stereoTextView = rootView.findViewById(R.id.stereo_textView);
        leftSpeakerProgressBar = rootView
                .findViewById(R.id.left_speaker_battery_progressBar);
        rightSpeakerProgressBar = rootView
                .findViewById(R.id.right_speaker_battery_progressBar);
        stereoImageView = rootView.findViewById(R.id.stereo_imageView);
        speakerRenameButton = rootView.findViewById(R.id.speaker_rename_button);
        tutorialImageView = rootView.findViewById(R.id.tutorial_imageView);
        tutorialImageView2 = rootView.findViewById(R.id.tutorial_imageView_2);
        singleSpeakerBackGroundImageView = rootView
                .findViewById(R.id.single_speaker_bg_imageView);
        singleSpeakerImageView = rootView.findViewById(R.id.single_speaker_imageView);

        footerSlideImageView = rootView.findViewById(R.id.footer_slide_imageview);
        stereoModeCheckImageView = rootView.findViewById(R.id.stereo_mode_check_imageView);
        singleSpeakerNameTextView = rootView.findViewById(R.id.speaker_name);
        otherTextView = rootView.findViewById(R.id.other_text);
        leftSpeakerName = rootView.findViewById(R.id.dashboard_left_speaker_name_textView);
        rightSpeakerName = rootView.findViewById(R.id.dashboard_right_speaker_name_textView);
        leftChannelSpeakerTextView = rootView.findViewById(R.id.left_channel_speaker_textView);
        leftChannelSpeakerTextView.setOnClickListener(this);
        rightChannelSpeakerTextView = rootView.findViewById(R.id.right_channel_speaker_textView);
        rightChannelSpeakerTextView.setOnClickListener(this);
        mainContainer = rootView.findViewById(R.id.container);
        singleSpeakerImageView.setOnClickListener(this);
        singleDeviceLinearLayout = rootView.findViewById(R.id.single_device_linearLayout);
        multiDeviceLinearLayout = rootView.findViewById(R.id.multi_device_linearLayout);
        mSingleDeviceTutorialLayout = rootView.findViewById(R.id.single_device_tutorial_layout);
        mMultipleDeviceTutorialLayout = rootView
                .findViewById(R.id.multi_device_tutorial_layout);
        tutorialImageView.setOnClickListener(this);
        tutorialImageView2.setOnClickListener(this);
        partyImageView.setOnClickListener(this);
        stereoImageView.setOnClickListener(this);
        speakerRenameButton.setOnClickListener(this);
        footerSlideImageView.setOnClickListener(this);
        stereoModeCheckImageView.setOnClickListener(this);

        // Chooses the starting side. Example: with previousMode "NO DEVICE", count 0 gives
        // masterPositionLeft, and count 1 falls to the else branch and gives masterPositionRight.
        // After a PARTY_MULTIPLE render neither branch runs, and the layouts keep their inflated
        // positions.
        if (count % 2 == 0 && count != 1 && !previousMode.equalsIgnoreCase("PARTY_MULTIPLE")) {
            AppLogger.i("Speaker UI update from init -> 1st Occurance");
            masterPositionLeft();
            firstCustomSpeaker.setIsMaster(true);
            secondCustomSpeaker.setIsMaster(false);
        } else if (previousMode != null && !previousMode.equalsIgnoreCase("PARTY_MULTIPLE")) {
            AppLogger.i("Speaker UI update from init ->  1st Occurance else");
            masterPositionRight();
            firstCustomSpeaker.setIsMaster(true);
            secondCustomSpeaker.setIsMaster(false);
            secondLayoutTransition.invalidate();
            firstLayoutTransition.invalidate();
        }

        // Rebuilds the speaker frames to match the mode the view left. After a multi-speaker
        // render only the first speaker's frame is shown; after PARTY or STEREO both are.
        if (previousMode.equalsIgnoreCase("PARTY_MULTIPLE") && firstCustomSpeaker != null
                && secondCustomSpeaker != null) {
            AppLogger.i("Speaker UI update from init 1st Occurance with previous mode as PARTY_MULTIPLE");
            firstCustomSpeaker.setIsMaster(true);
            firstCustomSpeaker.setFrameLayoutVisibility(true, firstCustomSpeaker.getImage());
        } else if (previousMode.equalsIgnoreCase("PARTY") || previousMode.equalsIgnoreCase("STEREO")) {
            if (firstCustomSpeaker != null && secondCustomSpeaker != null) {
                firstCustomSpeaker.setFrameLayoutVisibility(true, firstCustomSpeaker.getImage());
                secondCustomSpeaker.setFrameLayoutVisibility(true, secondCustomSpeaker.getImage());
            }
        }
        // Snapshots taken right after binding, before any animation here moves these views.
        // showLeftRightIndicator and hideLeftRightIndicator animate relative to the two Y values.
        leftRightIndicatorYAxis = leftRightIndicatorLayout.getTranslationY();
        swapBtnYAxis = stereoModeCheckImageView.getTranslationY();
        partyMultipleLeftX = partyMultipleLeftImage.getX();
        partyMultipleRightX = partyMultipleRightImage.getX();
        centerValue = singleSpeakerImageView.getX();
    }
    
    private float centerValue = 0;

    /**
     * Places the first layout in the left slot and the second in the right slot. The 1 ms
     * animators have equal start and end values, so the move is a jump. Example: deviceWidth 1080,
     * layoutTransitionWidth 300, px_15 40 and px_15_right -40 put the first layout at 540 - 300 +
     * 40 = 280 and the second at 540 - 40 = 500. It also installs the pre-draw hook that releases
     * the postponed transition.
     */
    private void masterPositionLeft() {
        scheduleStartPostponedTransition(firstCustomSpeaker);
        ObjectAnimator leftposxObjectAnimator = ObjectAnimator.ofFloat(
                firstLayoutTransition,
                "x",
                deviceWidth / 2 - layoutTransitionWidth + px_15,
                deviceWidth / 2 - layoutTransitionWidth + px_15);
        ObjectAnimator rightposxObjectAnimator = ObjectAnimator.ofFloat(secondLayoutTransition, "x",
                deviceWidth / 2 + px_15_right, deviceWidth / 2 + px_15_right);
        leftposxObjectAnimator.setDuration(1);
        rightposxObjectAnimator.setDuration(1);
        leftposxObjectAnimator.start();
        rightposxObjectAnimator.start();
    }

    /**
     * Mirror of masterPositionLeft, using the same 1 ms jump. The second layout takes the left
     * slot and the first takes the right slot. It installs no pre-draw hook.
     */
    private void masterPositionRight() {
        ObjectAnimator rightposxObjectAnimator = ObjectAnimator.ofFloat(secondLayoutTransition, "x",
                (deviceWidth / 2) - layoutTransitionWidth + px_15,
                (deviceWidth / 2) - layoutTransitionWidth + px_15);
        ObjectAnimator leftposxObjectAnimator = ObjectAnimator.ofFloat(firstLayoutTransition, "x",
                deviceWidth / 2 + px_15_right, deviceWidth / 2 + px_15_right);
        rightposxObjectAnimator.setDuration(1);
        leftposxObjectAnimator.setDuration(1);
        rightposxObjectAnimator.start();
        leftposxObjectAnimator.start();

    }

    /**
     * Central handler for every BaseResult built in this class. It first re-reads the main device
     * model so each case works on the current one, then lets the superclass see the result before
     * switching on the code.
     */
    @Override
    public void onEngineResult(BaseResult baseResult) {
    	hkDeviceModel = HKDeviceManager.getInstance().getMainDeviceEngineModel();
        super.onEngineResult(baseResult);

        switch (baseResult.getResultCode()) {
            case SUCCESS:
                // Any SUCCESS makes manageSingleDeviceFound re-derive the mode from the device
                // count and redraw. This includes a SUCCESS from the channel-switch result built
                // in onClick.
                manageSingleDeviceFound();
                break;

            // A visible footer makes the rename tap in onClick open the detail screen instead of
            // the rename screen.
            case UPGRADE_FOUND:
                isUpgradeAvailable = true;
                footerSlideImageView.setVisibility(View.VISIBLE);
                break;

            // Hides the upgrade footer and shows the rename button, so the rename tap opens
            // SpeakerRenameFragment.
            case UPGRADE_NOT_FOUND:
                isUpgradeAvailable = false;
                speakerRenameButton.setVisibility(View.VISIBLE);
                footerSlideImageView.setVisibility(View.GONE);
                break;

            // Needs both a known version and a live network. The update check then starts against
            // the product's release URL, and the poll stops: Timer and task are cancelled and set
            // to null, so onPause finds nothing left to cancel. Without a network the poll keeps
            // running until its own version check cancels the task.
            case FIRMWARE_VERSION_RECEIVED:
                if (hkDeviceModel != null && NetworkUtil.IsNetworkConnected(HKConnectBaseApplication.getAppContext())) {
                    checkFirmwareUpdateAsyncTask = new CheckFirmwareUpdateAsyncTask(Feature.getReleaseUpdateURL(hkDeviceModel.getProductId()));
                    checkFirmwareUpdateAsyncTask.execute();
                    if (reqFirmwareInfoTimer != null && reqFirmwareInfoTimerTask != null) {
                        reqFirmwareInfoTimer.cancel();
                        reqFirmwareInfoTimerTask.cancel();
                        reqFirmwareInfoTimer = null;
                        reqFirmwareInfoTimerTask = null;
                    }
                }
                break;

            case LINK_SYSTEM_CHANGED:
                manageChangeInLinkSystem();
                break;

            // Waits 1000 ms before asking for the version again. new Handler() binds to the
            // calling thread's Looper, so this case must be reached on a thread that has one.
            case INTERNET_AVAILABLE:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getFirmwareVersion();
                    }
                }, 1000);
                break;

            case NO_INTERNET:
                isUpgradeAvailable = false;
                speakerRenameButton.setVisibility(View.VISIBLE);
                footerSlideImageView.setVisibility(View.GONE);
                break;

            // Resetting count to 0 makes the next stereo layout put model 0 on the left channel.
            case BLUETOOTH_NOT_ENABLED:
                count = 0;
                break;

            case A2DP_DISCONNECTED:
                count = 0;
                break;

            // A version refresh request goes through the same feature and LE checks in
            // getFirmwareVersion.
            case UPDATE_FIRMWARE_VERSION:
                getFirmwareVersion();
                break;

			default:
				break;
        }
    }

    /**
     * Reads the manager's mode into the static currentMode and adjusts it. It then either leaves
     * the screen for NONE or redraws. Callers are onResume and LINK_SYSTEM_CHANGED.
     */
    private void manageChangeInLinkSystem() {
        currentMode = HKDeviceManager.getInstance().getCurrentMode();

        if (currentMode == "SINGLE_DEVICE" || currentMode == "PARTY") {

            if (activityContext != null) {
                AppLogger.i("DashBoard Home Fragment PARTY device manageChangeIN LInk call ");
            }
        }

        // A PARTY report that follows a STEREO render is kept as STEREO, so the manager's mode
        // does not replace the stereo layout.
        if (currentMode.equalsIgnoreCase("PARTY")) {
            if (previousMode.equalsIgnoreCase("STEREO")) {
                currentMode = "STEREO";
            }
        }

        // With no link left, any open dialog is cancelled and the back stack is popped towards the
        // scanning screen.
        if (currentMode.equalsIgnoreCase("NONE")) {
            AppLogger.i("DashBoard Home Fragment PARTY device NONE MODE");

            if (DashboardActivity.getDashboardActivityContext() != null && HKBaseActivity.getBaseActivity() != null) {
                HKBaseActivity.getBaseActivity().cancelDialogBox();

            }
            popOnTheBasisOfFragmentAdded();
        } else {
            // Posted through runOnUiThread so the view changes run on the UI thread, whichever
            // thread delivered the result.
            HKBaseActivity.getBaseActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    changeUIAccordingTOMode();
                }
            });
        }
    }

    /**
     * Pops back to the ScanningBLEDeviceFragment entry, keeping that entry itself because the flag
     * is 0. The pop also requires the discovery manager to report the app as running. Because
     * getIndex falls back to 0, the index check passes for any non-empty back stack.
     */
    private void popOnTheBasisOfFragmentAdded() {
        if (getFragmentManager() != null) {
            if (getIndex("ScanningBLEDeviceFragment") < getFragmentManager().getBackStackEntryCount()) {
                if (DeviceDiscoveryManager.getInstance() != null && DeviceDiscoveryManager.getInstance().isAppRunning) {
					getFragmentManager().popBackStack("ScanningBLEDeviceFragment", 0);
                }
            }
        }
    }

    /**
     * Linear, case-insensitive scan of back-stack entry names that returns the first match. It
     * returns 0 both when the first entry matches and when nothing matches. Example: entries A,
     * ScanningBLEDeviceFragment, B give 1; entries A, B give 0.
     */
    private int getIndex(String name) {

        for (int i = 0; i < getFragmentManager().getBackStackEntryCount(); i++) {
            if (getFragmentManager().getBackStackEntryAt(i).getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Derives the mode from the device count. More than two devices enables party mode, disables
     * stereo and gives PARTY_MULTIPLE. One or fewer disables party mode and gives SINGLE_DEVICE.
     * Exactly two leaves currentMode as it was. Example: three devices give PARTY_MULTIPLE, while
     * two redraw whatever mode was last set. The redraw is posted to the UI thread.
     */
    public void manageSingleDeviceFound() {

        if (HKDeviceManager.getInstance().getDevices().size() > 2) {
            HKDeviceManager.getInstance().enablePartyMode(true);
            HKDeviceManager.getInstance().enableStereoMode(false);
            currentMode = "PARTY_MULTIPLE";
        } else if (HKDeviceManager.getInstance().getDevices().size() <= 1) {
            HKDeviceManager.getInstance().enablePartyMode(false);
            currentMode = "SINGLE_DEVICE";
        } else if (HKDeviceManager.getInstance().getDevices().size() == 0) {
            super.onBackPress(getFragmentManager().getBackStackEntryCount() - 1);
        }

        HKBaseActivity.getBaseActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                changeUIAccordingTOMode();

            }
        });
    }

    @Override
    public void updateCurrentView(IViewHandler iView) {
        super.updateCurrentView(iView);
    }

    /**
     * Renders currentMode and records it in previousMode. Nothing runs unless the fragment is
     * added, since getResources and the views need an attached host. A String switch compares with
     * equals, so the mode strings must match case exactly here.
     */
    private void changeUIAccordingTOMode() {
        if (isAdded()) {
            switch (currentMode) {
                case "SINGLE_DEVICE":
                    // Single mode greys out both mode icons and labels and hides the stereo swap
                    // button.
                    partyImageView.setImageResource(R.drawable.party_not_active_icon);
                    stereoImageView.setImageResource(R.drawable.stereo_not_active_icon);
                    partyTextView.setTextColor(getResources().getColor(R.color.dialog_inside));
                    stereoTextView.setTextColor(getResources().getColor(R.color.dialog_inside));
                    stereoModeCheckImageView.setVisibility(View.GONE);
                    isStereoClickedOnce = false;
                    isPartyMultipleAnimationAdded = false;
                    activityContext.dismissFragment();
                    stopFrameAnimation();
                    // Clears the stored ANIMATION_STATUS flag whenever it is set, on every
                    // single-mode render.
                    if (HKConnectPreferences.getBoolean("ANIMATION_STATUS",
                            HKBaseActivity.getBaseActivity())){
                        HKConnectPreferences.setBoolean("ANIMATION_STATUS",
                            false,HKBaseActivity.getBaseActivity());
                    }
                    AppLogger.i("DashBoard Home Fragment PARTY device ");
                    hkDeviceModel = HKDeviceManager.getInstance().getMainDeviceEngineModel();

                    if (hkDeviceModel == null) {
                        return;
                    }

                    // Sends the speaker-model and audio-mode custom events at most once per
                    // instance. The NullPointerException catch covers a product that has no
                    // colour/icon entry, whose model lookup gives null.
                    if (hkDeviceModel.getProductId() != null && hkDeviceModel.getModelId() != null) {
                        try {
                            HKBaseActivity eventTrackingActivity = HKBaseActivity.getBaseActivity();
                            String singleSpeakerProductName = null;
                            if (ProductColourIconParser.getProductColourIconModel(hkDeviceModel.getProductId(),
                                    hkDeviceModel.getModelId()).getProductName() != null) {

                                singleSpeakerProductName = ProductColourIconParser.getProductColourIconModel(
                                        hkDeviceModel.getProductId(), hkDeviceModel.getModelId()).getProductName();
                            }

                            if (singleSpeakerProductName != null) {
                                if (!isSingleModeGASent) {
                                    eventTrackingActivity.customEventTracking("Dashboard Screen",
                                            Constants.CUSTOM_DIMENSION_SPEAKER_MODEL_INDEX,
                                            singleSpeakerProductName);

                                    eventTrackingActivity.customEventTracking("Dashboard Screen",
                                            Constants.CUSTOM_DIMENSION_AUDIO_MODE_INDEX,
                                            getResources().getString(R.string.event_single));
                                    isSingleModeGASent = true;
                                }
                            }
                        } catch (NullPointerException e) {
                            AppLogger.e("" + e.getMessage());
                        }
                    }

                    otherTextView.setVisibility(View.GONE);
                    isPartyAnimationAdded = false;

                    HKDeviceManager.getInstance().restoreMainSpeaker();
                    mMultipleDeviceTutorialLayout.setVisibility(View.GONE);
                    leftChannelSpeakerTextView.setVisibility(View.GONE);
                    rightChannelSpeakerTextView.setVisibility(View.GONE);
                    tutorialImageView.setVisibility(View.GONE);
                    tutorialImageView2.setVisibility(View.GONE);

                    // When the side images are visible, as after a multi-speaker render, they
                    // slide off to -500 and deviceWidth over 300 ms. The single layout replaces
                    // the multi layout only when the right slide ends. Otherwise the swap below
                    // happens at once.
                    if (partyMultipleLeftImage.getVisibility() == View.VISIBLE
                            && partyMultipleRightImage.getVisibility() == View.VISIBLE) {

                        ObjectAnimator leftPosXObjectAnimator = ObjectAnimator.ofFloat(
                                partyMultipleLeftImage, "x", partyMultipleLeftImage.getX(), -500);

                        ObjectAnimator rightPosXObjectAnimator = ObjectAnimator.ofFloat(
                                partyMultipleRightImage, "x", partyMultipleRightImage.getX(),
                                deviceWidth);
                        leftPosXObjectAnimator.setDuration(300);
                        rightPosXObjectAnimator.setDuration(300);
                        leftPosXObjectAnimator.start();
                        rightPosXObjectAnimator.start();
                        rightPosXObjectAnimator.addListener(new AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                singleDeviceLinearLayout.setVisibility(View.VISIBLE);
                                mSingleDeviceTutorialLayout.setVisibility(View.VISIBLE);
                                multiDeviceLinearLayout.setVisibility(View.GONE);
                                firstLayoutTransition.setVisibility(View.GONE);
                                secondLayoutTransition.setVisibility(View.GONE);

                                setPartyMultipleMode(false);

                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }
                        });

                    } else if (currentMode.equalsIgnoreCase("SINGLE_DEVICE")) {
                        singleDeviceLinearLayout.setVisibility(View.VISIBLE);
                        mSingleDeviceTutorialLayout.setVisibility(View.VISIBLE);
                        multiDeviceLinearLayout.setVisibility(View.GONE);
                        firstLayoutTransition.setVisibility(View.GONE);
                        secondLayoutTransition.setVisibility(View.GONE);
                    }

                    String speakerName = hkDeviceModel.getDeviceName();

                    // The battery UI appears only for products that list BATTERY_STATUS. The bar
                    // is recoloured only after device info has arrived; until then it keeps what
                    // it showed before.
                    if (hkDeviceModel != null
                            && ProductFeatureListParser.isFeatureSupported(hkDeviceModel.getProductId(),
                                    Feature.BATTERY_STATUS)) {
                        mChargingLinearLayout.setVisibility(View.VISIBLE);
                        String singleSpeakerBatteryPercentage = Integer.toString(hkDeviceModel
                                .getBatteryPercent());
                        if (hkDeviceModel != null && hkDeviceModel.isRetDevInfosFound()){
                            setBatteryStatusColor(Integer.parseInt(singleSpeakerBatteryPercentage),
                                batteryIndicatorSingleSpeaker);
                        }
                    } else {
                        mChargingLinearLayout.setVisibility(View.INVISIBLE);
                    }
                    if (speakerName != null) {
                        singleSpeakerNameTextView.setText(speakerName.trim());
                    }

                    // The icon is looked up by resource name among the app's drawables through
                    // getIdentifier.
                    if(hkDeviceModel !=null && ProductColourIconParser.getProductColourIconModel(
                                hkDeviceModel.getProductId(), hkDeviceModel.getModelId()) != null) {
                            String speakerIconResourceFileName = ProductColourIconParser
                                    .getProductColourIconModel(hkDeviceModel.getProductId(),
                                            hkDeviceModel.getModelId()).getSpeakerIconResourceFileName();
                            singleSpeakerImageView.setImageResource(getResources().getIdentifier(
                                    speakerIconResourceFileName, "drawable",
                                    HKConnectBaseApplication.getAppContext().getPackageName()));
                        }

                    // On API 21 and above the transition name lets the rename tap use this image
                    // as the shared element.
                    if (Build.VERSION.SDK_INT >= 21) {
                        singleSpeakerImageView.setTransitionName("image_transition");
                    }

                    previousMode = "SINGLE_DEVICE";
                    break;

                // Two-speaker party. The icons and the second layout are set first; everything
                // else runs only when the manager lists exactly two devices.
                case "PARTY":
                    partyImageView.setImageResource(R.drawable.party_active_icon);
                    secondLayoutTransition.setVisibility(View.VISIBLE);

                    if (HKDeviceManager.getInstance().isStereoModeEnabled()) {
                        stereoImageView.setImageResource(R.drawable.stereo_available_icon);
                    }

                    settingClicked = false;
                    isStereoClickedOnce = false;
                    isPartyMultipleAnimationAdded = false;
                    AppLogger.i("DashBoard Home Fragment PARTY device ");

                    // Exactly two devices. With any other count only the icons above change, and
                    // previousMode is left as it was.
                    if (HKDeviceManager.getInstance().getDeviceListSize() >= 2
                            && HKDeviceManager.getInstance().getDeviceListSize() <= 2) {

                        if (activityContext != null) {
                            AppLogger.i("startLeConnectionStateCheckTimer in PArty ");
                        }
                        HKDeviceModel jblDeviceModel;

                        firstCustomSpeaker.setIsMaster(true);
                        // Picks the model drawn first (hkDeviceModel) and the paired model drawn
                        // second, from the parity of count and the master flag. With an even
                        // count, model 0 comes first if it is master, otherwise model 1. With an
                        // odd count, model 1 comes first if it is master, otherwise model 0.
                        if (count % 2 == 0 && count != 1) {

                            if ((HKDeviceManager.getInstance() != null)
                                    && (HKDeviceManager.getInstance().getJBLDeviceModel(0).isMasterSpeaker())) {

                                hkDeviceModel = HKDeviceManager.getInstance().getJBLDeviceModel(0);
                                jblDeviceModel = HKDeviceManager.getInstance().getJBLDeviceModel(1);
                                // After a multi-speaker render, a paired model without device info
                                // is asked to reconnect.
                                if (jblDeviceModel != null && !jblDeviceModel.isRetDevInfosFound()){
                                    if (previousMode != null && previousMode
                                            .equalsIgnoreCase("PARTY_MULTIPLE")){
                                        jblDeviceModel.attemptReconnection();
                                    }
                                }
                                // Repositions only when the previous render was neither PARTY,
                                // STEREO nor the empty string. Example at deviceWidth 1080: the
                                // first layout goes to -(3240 / 100) = -32 and the second to 1080
                                // / 20 = 54.
                                if ((!previousMode.equals("")) && ((!previousMode.equals("PARTY"))
                                        && (!previousMode.equals("STEREO")))) {
                                    AppLogger.i("Speaker UI update from changeInUI -->  2nd Occurance PARTY mode if");
                                    firstLayoutTransition.setX(-(deviceWidth * 3 / 100));
                                    secondLayoutTransition.setX(deviceWidth * 1 / 20);
                                }
                            } else {
                                hkDeviceModel = HKDeviceManager.getInstance().getJBLDeviceModel(1);
                                jblDeviceModel = HKDeviceManager.getInstance().getJBLDeviceModel(0);

                                if ((!previousMode.equals("")) && ((!previousMode.equals("PARTY"))
                                        && (!previousMode.equals("STEREO")))) {
                                    AppLogger
                                            .i("Speaker UI update from changeInUI ->  2nd Occurance PARRTY mode if - > else");
                                    // The start and end values are equal and no duration is set,
                                    // so each animator holds its layout at one x for the default
                                    // 300 ms. On a 1080 px screen the second layout sits at 1080 *
                                    // 10 / 20 = 540 and the first at -32.
                                    ObjectAnimator secondLayoutPosXTransition = ObjectAnimator.ofFloat(
                                            secondLayoutTransition, "x", deviceWidth * 10 / 20, deviceWidth * 10 / 20);
                                    ObjectAnimator firstLayoutPosXTransition = ObjectAnimator.ofFloat(
                                            firstLayoutTransition, "x", -((deviceWidth * 3) / 100),
                                            -((deviceWidth * 3) / 100));

                                    secondLayoutPosXTransition.start();
                                    firstLayoutPosXTransition.start();

                                }
                            }
                        } else {
                            if (HKDeviceManager.getInstance().getJBLDeviceModel(1).isMasterSpeaker()) {
                                hkDeviceModel = HKDeviceManager.getInstance().getJBLDeviceModel(1);
                                jblDeviceModel = HKDeviceManager.getInstance().getJBLDeviceModel(0);

                                if ((!previousMode.equals("")) && ((!previousMode.equals("PARTY"))
                                        && (!previousMode.equals("STEREO")))) {
                                    AppLogger
                                            .i("Speaker UI update from changeInUI ->  2nd Occurance PARTY mode else - > if");
                                    // These run from start to end over the default 300 ms. On a
                                    // 1080 px screen the first layout moves 540 → 486 and the
                                    // second -32 → -64.
                                    ObjectAnimator firstLayoutPosXTransition = ObjectAnimator.ofFloat(
                                            firstLayoutTransition, "x", deviceWidth * 10 / 20, deviceWidth * 9 / 20);
                                    ObjectAnimator secondLayoutPosXTransition = ObjectAnimator.ofFloat(
                                            secondLayoutTransition, "x", -((deviceWidth * 3) / 100),
                                            -((deviceWidth * 6) / 100));

                                    firstLayoutPosXTransition.start();
                                    secondLayoutPosXTransition.start();
                                }
                            } else {
                                hkDeviceModel = HKDeviceManager.getInstance().getJBLDeviceModel(0);
                                jblDeviceModel = HKDeviceManager.getInstance().getJBLDeviceModel(1);
                            }
                        }

                        // Tracks the paired speaker's product name and the party audio mode. The
                        // main product lookup's result is discarded. If either lookup throws,
                        // pairedDeviceName stays null and nothing is tracked.
                        if (hkDeviceModel.getProductId() != null && hkDeviceModel.getModelId() != null) {
                            String pairedDeviceName = null;
                            try {
                                ProductColourIconParser.getProductColourIconModel(
                                        hkDeviceModel.getProductId(), hkDeviceModel.getModelId()).getProductName();
                                if ((jblDeviceModel != null) && (jblDeviceModel.getProductId() != null)
                                        && (jblDeviceModel.getModelId() != null)) {
                                    pairedDeviceName = ProductColourIconParser.getProductColourIconModel(
                                            jblDeviceModel.getProductId(), jblDeviceModel.getModelId())
                                            .getProductName();
                                }
                            } catch (NullPointerException e) {
                                // unknown product, nothing to track
                            }

                            if (pairedDeviceName != null) {
                                try {
                                    HKBaseActivity.getBaseActivity().customEventTracking("Dashboard Screen",
                                            Constants.CUSTOM_DIMENSION_SPEAKER_MODEL_INDEX, pairedDeviceName);
                                } catch (NullPointerException e) {
                                }
                                HKBaseActivity.getBaseActivity().customEventTracking("Dashboard Screen",
                                        Constants.CUSTOM_DIMENSION_AUDIO_MODE_INDEX,
                                        getResources().getString(R.string.event_party));
                            }
                        }

                        otherTextView.setVisibility(View.GONE);
                        firstLayoutTransition.setVisibility(View.VISIBLE);

                        partyTextView.setTextColor(getResources().getColor(R.color.blue_background));
                        stereoTextView.setTextColor(getResources().getColor(R.color.blue_background));

                        singleDeviceLinearLayout.setVisibility(View.GONE);
                        mSingleDeviceTutorialLayout.setVisibility(View.GONE);
                        multiDeviceLinearLayout.setVisibility(View.VISIBLE);
                        mMultipleDeviceTutorialLayout.setVisibility(View.VISIBLE);
                        // Re-applies each speaker's current master flag so the custom views redraw
                        // with it.
                        firstCustomSpeaker.setIsMaster(firstCustomSpeaker.isMaster());
                        secondCustomSpeaker.setIsMaster(secondCustomSpeaker.isMaster());
                        firstCustomSpeaker.setFrameLayoutVisibility(true, firstCustomSpeaker.getImage());
                        secondCustomSpeaker.setFrameLayoutVisibility(true, secondCustomSpeaker.getImage());
                        setPartyMultipleMode(false);
                        tutorialImageView.setVisibility(View.VISIBLE);

                        // The slide-in runs once per entry into party mode. It is posted so that
                        // the first layout has been measured and getWidth returns its real width.
                        if (!isPartyAnimationAdded) {
                            AppLogger
                                    .i("Speaker UI update from changeUIAccordingTomode ->  3rd Occurance isPartyAnimation added");
                            isPartyAnimationAdded = true;
                            firstLayoutTransition.post(new Runnable() {
                                @Override
                                public void run() {
                                    setLayoutTransitionWidth(firstLayoutTransition.getWidth());
                                    // Example at deviceWidth 1080, width 300, px_15 40 and
                                    // px_15_right -40: over 300 ms the first layout moves 270 →
                                    // 280 and the second 1080 → 500. These are the same slots
                                    // masterPositionLeft uses.
                                    ObjectAnimator firstLayoutPosXTransition = ObjectAnimator.ofFloat(
                                            firstLayoutTransition, "x", deviceWidth / 4, deviceWidth
                                                    / 2 - firstLayoutTransition.getWidth()
                                                    + px_15);
                                    ObjectAnimator secondLayoutPosXTransition = ObjectAnimator.ofFloat(
                                            secondLayoutTransition, "x", deviceWidth, deviceWidth / 2
                                                    + px_15_right);
                                    firstLayoutPosXTransition.setDuration(300);
                                    secondLayoutPosXTransition.setDuration(300);
                                    firstLayoutPosXTransition.start();
                                    secondLayoutPosXTransition.start();

                                    // When the slide ends, the party icon is set active again, and
                                    // stereo is shown as available if the manager allows it.
                                    secondLayoutPosXTransition.addListener(new AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            partyImageView.setImageResource(R.drawable.party_active_icon);

                                            if (HKDeviceManager.getInstance().isStereoModeEnabled()) {
                                                stereoImageView.setImageResource(R.drawable.stereo_available_icon);
                                            }
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                        }
                                    });
                                    if (!firstCustomSpeaker.isMaster()) {
                                        secondCustomSpeaker.isMaster();
                                    }
                                }
                            });
                        }

                        // A product with no icon entry gets a fixed fallback drawable name. The
                        // second speaker below is handled the same way.
                        if(ProductColourIconParser.getProductColourIconModel(hkDeviceModel.getProductId(),
                                                hkDeviceModel.getModelId()) != null) {
                            String speakerIconResourceFileName = ProductColourIconParser
                                    .getProductColourIconModel(hkDeviceModel.getProductId(),
                                            hkDeviceModel.getModelId()).getSpeakerIconResourceFileName();
                            firstCustomSpeaker.setSpeakerForeground(speakerIconResourceFileName);
                        } else {
                           firstCustomSpeaker.setSpeakerForeground("onyx_studio_black");
                        }

                        if (Build.VERSION.SDK_INT >= 21) {
                            firstCustomSpeaker.getCurrentImageView().setTransitionName("image_transition");
                        }

                        if ((jblDeviceModel != null)
                            && (ProductColourIconParser.getProductColourIconModel(jblDeviceModel.getProductId(),
                                jblDeviceModel.getModelId()) != null)) {

                            String speakerIconResourceFileName = ProductColourIconParser
                                    .getProductColourIconModel(jblDeviceModel.getProductId(),
                                            jblDeviceModel.getModelId()).getSpeakerIconResourceFileName();

                            secondCustomSpeaker.setSpeakerForeground(speakerIconResourceFileName);

                        } else {
                            secondCustomSpeaker.setSpeakerForeground("onyx_studio_black");
                        }

                        // Battery support is judged only by the first speaker's product. When it
                        // is supported, both names and both bars are filled, and each bar is
                        // recoloured only once its own device info has arrived.
                        if (hkDeviceModel != null
                                && ProductFeatureListParser.isFeatureSupported(hkDeviceModel.getProductId(),
                                        Feature.BATTERY_STATUS)) {
                            leftChargingLayout.setVisibility(View.VISIBLE);
                            rightChargingLayout.setVisibility(View.VISIBLE);

                            String mainSpeakerName = hkDeviceModel.getDeviceName();
                            leftSpeakerName.setText(mainSpeakerName.trim());
                            String batteryPercentageMainSpeaker = Integer.toString(hkDeviceModel
                                    .getBatteryPercent());
                            AppLogger.i("batteryMainSpeakerPercent " + batteryPercentageMainSpeaker);
                            if (hkDeviceModel.isRetDevInfosFound()) {
                                setBatteryStatusColor(Integer.parseInt(batteryPercentageMainSpeaker),
                                        leftSpeakerProgressBar);
                            }

                            String batteryPercentageOtherSpeaker = Integer.toString(jblDeviceModel
                                    .getBatteryPercent());
                            AppLogger.i("batteryOtherSpeakerPercent " + batteryPercentageOtherSpeaker);
                            if (jblDeviceModel.isRetDevInfosFound()) {
                                setBatteryStatusColor(Integer.parseInt(batteryPercentageOtherSpeaker),
                                        rightSpeakerProgressBar);
                            }
                            String otherSpeakerName = jblDeviceModel.getDeviceName();
                            rightSpeakerName.setText(otherSpeakerName.trim());

                        } else {
                            leftChargingLayout.setVisibility(View.INVISIBLE);
                            rightChargingLayout.setVisibility(View.INVISIBLE);
                        }
                        if (!isPartyAnimationAdded) {
                            firstCustomSpeaker.setFrameLayoutVisibility(true,
                                    firstCustomSpeaker.getImage());
                            secondCustomSpeaker.setFrameLayoutVisibility(true,
                                    secondCustomSpeaker.getImage());
                        }

                        previousMode = "PARTY";
                    }
                    break;

                // Multi-speaker party. The channels are cleared, the second layout slides away,
                // and only the first speaker is shown, with the other-speakers label.
                case "PARTY_MULTIPLE":
                    tutorialImageView2.setVisibility(View.VISIBLE);
                    stopFrameAnimation();
                    firstCustomSpeaker.setFrameLayoutVisibility(true, firstCustomSpeaker.getImage());
                    // count returns to 0, so a later stereo render starts with model 0 on the left
                    // channel.
                    count = 0;
                    isStereoClickedOnce = false;
                    AppLogger.i("DashBoard Home Fragment PARTY MULTIPLE ");
                    hkDeviceModel = HKDeviceManager.getInstance().getJBLDeviceModel(0);
                    HKDeviceModel secondSpeakerModel = HKDeviceManager.getInstance()
                            .getSecondConnectedSpeakerModel();
                    // Every speaker here gets NONE_CHANNEL. The second connected speaker is
                    // cleared only when the manager has one.
                    hkDeviceModel.setLeftRightNoneChannel("NONE_CHANNEL");
                    if (secondSpeakerModel != null) {
                        secondSpeakerModel.setLeftRightNoneChannel("NONE_CHANNEL");
                    }
                    HKDeviceManager.getInstance().enumerateDeviceModelAndCheckMusicPlayingStatus();
                    firstCustomSpeaker.setIsMaster(true);
                    mSingleDeviceTutorialLayout.setVisibility(View.VISIBLE);
                    multiDeviceLinearLayout.setVisibility(View.VISIBLE);
                    firstLayoutTransition.setVisibility(View.VISIBLE);
                    tutorialImageView.setVisibility(View.VISIBLE);
                    firstCustomSpeaker.setVisibility(View.VISIBLE);
                    leftRightIndicatorLayout.setVisibility(View.GONE); // hidden by
                                                                       // default,
                                                                       // show only
                                                                       // in stereo
                                                                       // mode
                    isPartyAnimationAdded = false;
                    leftChannelSpeakerTextView.setVisibility(View.GONE);
                    rightChannelSpeakerTextView.setVisibility(View.GONE);
                    stereoModeCheckImageView.setVisibility(View.GONE);
                    singleDeviceLinearLayout.setVisibility(View.GONE);
                    mMultipleDeviceTutorialLayout.setVisibility(View.GONE);
                    stereoImageView.setImageResource(R.drawable.stereo_not_active_icon);
                    partyImageView.setImageResource(R.drawable.party_active_icon);
                    partyTextView.setTextColor(getResources().getColor(R.color.blue_background));
                    stereoTextView.setTextColor(getResources().getColor(R.color.text_color_setting_screen));
                    firstCustomSpeaker.circularRing().setImageResource(R.drawable.master_circle_blue);
                    setPartyMultipleMode(true);

                    // On the first render, everything slides over 300 ms. The first layout goes to
                    // deviceWidth / 5 (216 at 1080 px), and the second goes off screen to
                    // deviceWidth and is then made invisible. The left image moves 0 → 10 and the
                    // right image 1080 → 540. Later renders snap to the same end values in 5 ms.
                    if (!isPartyMultipleAnimationAdded) {
                        ObjectAnimator firstLayoutTransitionAnimator = ObjectAnimator.ofFloat(firstLayoutTransition, "x",
                                firstLayoutTransition.getX(), deviceWidth / 5);

                        ObjectAnimator secondLayoutTransitionAnimator = ObjectAnimator.ofFloat(secondLayoutTransition,
                                "x", secondLayoutTransition.getX(), deviceWidth);

                        secondLayoutTransitionAnimator.addListener(new AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                secondLayoutTransition.setVisibility(View.INVISIBLE);
                                // Once the second layout is out of view, the first layout's
                                // content is centred.
                                firstLayoutTransition.setGravity(Gravity.CENTER);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }
                        });

                        firstLayoutTransitionAnimator.setDuration(300);
                        secondLayoutTransitionAnimator.setDuration(300);
                        firstLayoutTransitionAnimator.start();
                        secondLayoutTransitionAnimator.start();
                        isPartyMultipleAnimationAdded = true;
                        ObjectAnimator partyMultipleLeftImageAnimator = ObjectAnimator.ofFloat(partyMultipleLeftImage,
                                "x", 0, 10);

                        ObjectAnimator partyMultipleRightImageAnimator = ObjectAnimator.ofFloat(partyMultipleRightImage,
                                "x", deviceWidth, deviceWidth / 2);

                        partyMultipleLeftImageAnimator.setDuration(300);
                        partyMultipleRightImageAnimator.setDuration(300);
                        partyMultipleLeftImageAnimator.start();
                        partyMultipleRightImageAnimator.start();
                    } else {
                        ObjectAnimator firstLayoutTransitionAnimator = ObjectAnimator.ofFloat(firstLayoutTransition, "x",
                                deviceWidth / 5, deviceWidth / 5);
                        ObjectAnimator secondLayoutTransitionAnimator = ObjectAnimator.ofFloat(secondLayoutTransition,
                                "x", deviceWidth, deviceWidth);

                        firstLayoutTransitionAnimator.setDuration(5);
                        secondLayoutTransitionAnimator.setDuration(5);
                        firstLayoutTransitionAnimator.start();
                        secondLayoutTransitionAnimator.start();
                        isPartyMultipleAnimationAdded = true;
                        ObjectAnimator partyMultipleLeftImageAnimator = ObjectAnimator.ofFloat(partyMultipleLeftImage,
                                "x", 10, 10);

                        ObjectAnimator partyMultipleRightImageAnimator = ObjectAnimator.ofFloat(partyMultipleRightImage,
                                "x", deviceWidth / 2, deviceWidth / 2);

                        partyMultipleLeftImageAnimator.setDuration(5);
                        partyMultipleRightImageAnimator.setDuration(5);
                        partyMultipleLeftImageAnimator.start();
                        partyMultipleRightImageAnimator.start();
                    }

                    if(ProductColourIconParser.getProductColourIconModel(hkDeviceModel.getProductId(),
                                            hkDeviceModel.getModelId()) != null) {
                        String speakerIconResourceFileName = ProductColourIconParser
                                .getProductColourIconModel(hkDeviceModel.getProductId(),
                                        hkDeviceModel.getModelId()).getSpeakerIconResourceFileName();
                        ContextCompat.getDrawable(HKConnectBaseApplication
                            .getAppContext(), getResources().getIdentifier(
                            speakerIconResourceFileName, "drawable",
                            HKConnectBaseApplication.getAppContext().getPackageName()));
                        firstCustomSpeaker.setSpeakerForeground(speakerIconResourceFileName);
                    } else {
                        firstCustomSpeaker.setSpeakerForeground("onyx_studio_black");
                    }

                    if (Build.VERSION.SDK_INT >= 21) {
                        singleSpeakerImageView.setTransitionName("image_transition");
                    }

                    if (hkDeviceModel.getProductId() != null && hkDeviceModel.getModelId() != null) {
                        try {
                            ProductColourIconParser.getProductColourIconModel(
                                    hkDeviceModel.getProductId(), hkDeviceModel.getModelId()).getProductName();
                        } catch (NullPointerException e) {
                            AppLogger.i(" NullPointer in getProductID, model ID = "
                                    + hkDeviceModel.getModelId() + " productId " + hkDeviceModel.getProductId());
                        }
                    }

                    // setText runs first, then a space and the other-speakers text are appended in
                    // colour (0, 170, 238). Because of that order, repeated renders do not pile up
                    // suffixes.
                    leftChargingLayout.setVisibility(View.VISIBLE);
                    String mainSpeakerName = hkDeviceModel.getDeviceName();
                    leftSpeakerName.setText(mainSpeakerName.trim());

                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    String otherSpeakersText = getResources().getString(R.string.other_speakers_text);
                    SpannableString otherSpeakersSpan = new SpannableString(otherSpeakersText);
                    otherSpeakersSpan.setSpan(new ForegroundColorSpan(Color.rgb(0, 170, 238)), 0,
                            otherSpeakersText.length(), 0);
                    builder.append(otherSpeakersSpan);
                    leftSpeakerName.append(" ");
                    leftSpeakerName.append(builder);

                    // Only the first speaker's bar is filled in this mode.
                    String batteryPercentageMainSpeaker = Integer.toString(hkDeviceModel.getBatteryPercent());
                    AppLogger.i("batteryMainSpeakerPercent " + batteryPercentageMainSpeaker);
                    if (hkDeviceModel.isRetDevInfosFound()) {
                        setBatteryStatusColor(Integer.parseInt(batteryPercentageMainSpeaker), leftSpeakerProgressBar);
                    }
                    previousMode = "PARTY_MULTIPLE";
					break;

                // Stereo with models 0 and 1. Channels follow the parity of count, both layouts
                // and the indicator are shown, the names and bars are filled, and the events are
                // sent.
                case "STEREO":
                    setPartyMultipleMode(false);
                    hkDeviceModel = HKDeviceManager.getInstance().getJBLDeviceModel(0);
                    HKDeviceModel stereoPairedDeviceModel = HKDeviceManager.getInstance().getJBLDeviceModel(1);
                    // Example: count 0 puts model 0 on LEFT_CHANNEL and model 1 on RIGHT_CHANNEL;
                    // count 1 reverses them. This is the same rule as changeAudioMode and the swap
                    // tap.
                    if (count % 2 == 0 && count != 1) {
                        hkDeviceModel.setLeftRightNoneChannel("LEFT_CHANNEL");
                        stereoPairedDeviceModel.setLeftRightNoneChannel("RIGHT_CHANNEL");
                    } else {
                        hkDeviceModel.setLeftRightNoneChannel("RIGHT_CHANNEL");
                        stereoPairedDeviceModel.setLeftRightNoneChannel("LEFT_CHANNEL");
                    }
                    otherTextView.setVisibility(View.GONE);
                    stereoImageView.setImageResource(R.drawable.stereo_active_icon);
                    partyImageView.setImageResource(R.drawable.party_available_icon);
                    partyTextView.setTextColor(getResources().getColor(R.color.blue_background));
                    stereoTextView.setTextColor(getResources().getColor(R.color.blue_background));
                    singleDeviceLinearLayout.setVisibility(View.GONE);
                    mSingleDeviceTutorialLayout.setVisibility(View.GONE);
                    mMultipleDeviceTutorialLayout.setVisibility(View.VISIBLE);
                    multiDeviceLinearLayout.setVisibility(View.VISIBLE);
                    firstLayoutTransition.setVisibility(View.VISIBLE);
                    tutorialImageView.setVisibility(View.VISIBLE);
                    secondLayoutTransition.setVisibility(View.VISIBLE);

                    if (leftRightIndicatorLayout.getVisibility() == View.VISIBLE || currentMode == "STEREO") {
                        leftRightIndicatorLayout.setVisibility(View.VISIBLE);
                        leftChannelSpeakerTextView.setVisibility(View.VISIBLE);
                        rightChannelSpeakerTextView.setVisibility(View.VISIBLE);
                        stereoModeCheckImageView.setVisibility(View.VISIBLE);
                    }
                    firstCustomSpeaker.setIsMaster(firstCustomSpeaker.isMaster());
                    secondCustomSpeaker.setIsMaster(secondCustomSpeaker.isMaster());
                    firstCustomSpeaker.setFrameLayoutVisibility(true, firstCustomSpeaker.getImage());
                    secondCustomSpeaker.setFrameLayoutVisibility(true, secondCustomSpeaker.getImage());

                    // Unlike PARTY, there is no fallback drawable here. A product without an icon
                    // entry keeps whatever foreground the view already had.
                    if (ProductColourIconParser.getProductColourIconModel(hkDeviceModel.getProductId(),
                            hkDeviceModel.getModelId()) != null) {
                        String speakerIconResourceFileName = ProductColourIconParser
                                .getProductColourIconModel(hkDeviceModel.getProductId(),
                                        hkDeviceModel.getModelId()).getSpeakerIconResourceFileName();
                        firstCustomSpeaker.setSpeakerForeground(speakerIconResourceFileName);
                    }
                    if (ProductColourIconParser.getProductColourIconModel(stereoPairedDeviceModel.getProductId(),
                            stereoPairedDeviceModel.getModelId()) != null) {
                        String speakerIconResourceFileName = ProductColourIconParser
                                .getProductColourIconModel(stereoPairedDeviceModel.getProductId(),
                                        stereoPairedDeviceModel.getModelId()).getSpeakerIconResourceFileName();
                        secondCustomSpeaker.setSpeakerForeground(speakerIconResourceFileName);
                    }

                    if (Build.VERSION.SDK_INT >= 21) {
                        firstCustomSpeaker.getCurrentImageView().setTransitionName("image_transition");
                    }

                    String mainSpeakerBatteryPercentage = Integer.toString(hkDeviceModel.getBatteryPercent());
                    String stereoLeftSpeakerName = hkDeviceModel.getDeviceName();
                    leftSpeakerName.setText(stereoLeftSpeakerName.trim());
                    String pairedSpeakerBatteryPercentage = Integer.toString(stereoPairedDeviceModel
                            .getBatteryPercent());

                    // Starts empty and is filled from the lookup. It becomes part of the join
                    // label built below.
                    String mainSpeakerProductName = "";
                    if (hkDeviceModel.getProductId() != null && hkDeviceModel.getModelId() != null) {
                        String stereoPairedProductName = null;
                        try {
                            mainSpeakerProductName = ProductColourIconParser.getProductColourIconModel(
                                    hkDeviceModel.getProductId(), hkDeviceModel.getModelId()).getProductName();
                            if (stereoPairedDeviceModel.getProductId() != null
                                    && stereoPairedDeviceModel.getModelId() != null) {
                                stereoPairedProductName = ProductColourIconParser.getProductColourIconModel(
                                        stereoPairedDeviceModel.getProductId(), stereoPairedDeviceModel.getModelId())
                                        .getProductName();
                            }
                        } catch (NullPointerException e) {
                            // unknown product, nothing to track
                        }

                        if (stereoPairedProductName != null) {
                            try {
                                HKBaseActivity.getBaseActivity().customEventTracking("Dashboard Screen",
                                        Constants.CUSTOM_DIMENSION_SPEAKER_MODEL_INDEX, stereoPairedProductName);
                            } catch (NullPointerException e) {
                            }
                            // Label example: with product names A and B, the label is the stereo
                            // string, a space, A, then " JoinB".
                            HKBaseActivity.getBaseActivity().eventTracking("Dashboard Screen",
                                    getResources().getString(R.string.event_stereo) + " " + mainSpeakerProductName
                                            + " Join" + stereoPairedProductName,
                                    getResources().getString(R.string.event_stereo));
                        }
                    }
                    // Sent on every stereo render, unlike the single-mode events, which go once
                    // per instance.
                    HKBaseActivity.getBaseActivity().customEventTracking("Dashboard Screen", Constants.CUSTOM_DIMENSION_AUDIO_MODE_INDEX,
                            getResources().getString(R.string.event_stereo));

                    if (hkDeviceModel.isRetDevInfosFound()) {
                        setBatteryStatusColor(Integer.parseInt(mainSpeakerBatteryPercentage), leftSpeakerProgressBar);
                    }
                    if (stereoPairedDeviceModel.isRetDevInfosFound()) {
                        setBatteryStatusColor(Integer.parseInt(pairedSpeakerBatteryPercentage),
                                rightSpeakerProgressBar);
                    }
                    String stereoRightSpeakerName = stereoPairedDeviceModel.getDeviceName();
                    rightSpeakerName.setText(stereoRightSpeakerName.trim());
                    previousMode = "STEREO";
                    break;

				default:
					break;
            }
        }
    }

    /**
     * Shows or hides both side images of the multi-speaker layout together.
     */
    public void setPartyMultipleMode(boolean status) {
        if (status) {
            partyMultipleLeftImage.setVisibility(View.VISIBLE);
            partyMultipleRightImage.setVisibility(View.VISIBLE);
        } else {
            partyMultipleLeftImage.setVisibility(View.GONE);
            partyMultipleRightImage.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the speaker frames and stops the firmware poll. The Timer is dropped, so onResume
     * builds a new one.
     */
    @Override
    public void onPause() {
        super.onPause();

        stopFrameAnimation();
        // onResume starts the polling again.
        if (reqFirmwareInfoTimer != null) {
            reqFirmwareInfoTimer.cancel();
            reqFirmwareInfoTimer = null;
        }
    }

    /**
     * Maps a battery level to a coloured bar with a maximum of 100. Levels 0 to 15 are red and
     * drawn as 15, 16 to 30 are orange, and anything above 30 is blue. A negative value keeps the
     * current drawable. Example: 8 gives a red bar at 15 of 100, 25 an orange bar at 25, and 80 a
     * blue bar at 80.
     */
    private void setBatteryStatusColor(int progress, ProgressBar progressbar) {

        Drawable progressDrawable = progressbar.getProgressDrawable();

        Resources resources = getResources();
        // The current drawable's bounds are read before the drawable is replaced.
        Rect bounds = progressbar.getProgressDrawable().getBounds();

        AppLogger.i("Battery Percent Status " + progress);
        if ((progress >= 0) && (progress <= 15)) {
            progressbar.setProgressDrawable(resources.getDrawable(R.drawable.progressbar_red));
            progress = 15;
        } else if ((progress > 15) && (progress <= 30)) {
            progressbar.setProgressDrawable(resources.getDrawable(R.drawable.progressbar_orange));
        } else if (progress > 30) {
            progressbar.setProgressDrawable(resources.getDrawable(R.drawable.progressbar_blue));
        }
        progressDrawable.setBounds(bounds);
        AppLogger.i("Battery Color Code " + 0);
        progressbar.setMax(100);
        progressbar.setProgress(progress);
    }

    /**
     * Every tap first needs a main device model; without one, nothing happens. Each tap builds a
     * new SwitchLRChannelsOperation and result, and the result forwards to onEngineResult. The
     * operation reaches the device only in the stereo, swap and party branches, through
     * setCurrentOperation.
     */
    @Override
    public void onClick(View v) {
        hkDeviceModel = HKDeviceManager.getInstance().getMainDeviceEngineModel();
        if (hkDeviceModel == null) {
            return;
        }
        Bundle bundle = new Bundle();
        final SwitchLRChannelsOperation switchLRChannelsOperation = new SwitchLRChannelsOperation();
        final BaseResult baseResult = new BaseResult() {
            @Override
            public void setResultCode(ResultCode resultCode) {
                this.resultCode = resultCode;
                DashboardHomeFragment.this.onEngineResult(this);
            }
        };
        // The result and the operation are linked before either is handed to a device model.
        switchLRChannelsOperation.setResult(baseResult);
        baseResult.setCurrentOperation(switchLRChannelsOperation);

        switch (v.getId()) {
            case R.id.single_speaker_imageView:
                HKBaseActivity
                        .getBaseActivity()
                        .eventTracking("Dashboard Screen",
                                getResources().getString(R.string.single_spkr_clicked),
                                getResources().getString(R.string.single_spkr_clicked));
                break;
            // In stereo, when the main product supports IDENTIFY_DEVICE, the speaker on the right
            // channel is asked to identify itself. That is model 1 for an even count and model 0
            // for an odd count, matching the channel rule in the STEREO branch.
            case R.id.right_channel_speaker_textView:
                HKBaseActivity
                        .getBaseActivity()
                        .eventTracking("Dashboard Screen",
                                getResources().getString(R.string.right_spkr_clicked),
                                getResources().getString(R.string.right_spkr_clicked));
                if (currentMode.equalsIgnoreCase("STEREO")) {
                	if (ProductFeatureListParser.isFeatureSupported(
							hkDeviceModel
									.getProductId(),
									Feature.IDENTIFY_DEVICE)) {
                        if (count % 2 == 0 && count != 1) {
                        	identDevOperation.performOperation(this, identDevOperation,
                                				HKDeviceManager.getInstance().getJBLDeviceModel(1));
                        } else {
                        	identDevOperation.performOperation(this, identDevOperation,
                			HKDeviceManager.getInstance().getJBLDeviceModel(0));
						}
                    }
                }
                break;

            // Mirror of the right label: model 0 for an even count, model 1 for an odd count.
            case R.id.left_channel_speaker_textView:
                HKBaseActivity.getBaseActivity().eventTracking("Dashboard Screen",
                        getResources().getString(R.string.left_spkr_clicked),
                        getResources().getString(R.string.left_spkr_clicked));
                if (currentMode.equalsIgnoreCase("STEREO")) {
                	if (ProductFeatureListParser.isFeatureSupported(
							hkDeviceModel
									.getProductId(),
									Feature.IDENTIFY_DEVICE)) {
                        if (count % 2 == 0 && count != 1) {
                        	identDevOperation.performOperation(this, identDevOperation,
                                				HKDeviceManager.getInstance().getJBLDeviceModel(0));
                        } else {
                        	identDevOperation.performOperation(this, identDevOperation,
                			HKDeviceManager.getInstance().getJBLDeviceModel(1));
						}
                    }
                }
                break;

            // Opens SpeakerDetailFragment with vertical slide animators in both directions.
            case R.id.footer_slide_imageview:
                HKBaseActivity
                        .getBaseActivity()
                        .replaceFragmentWithAnimation(
                                "SpeakerDetailFragment",
                                bundle, true,
                                R.animator.enter_from_bottom, R.animator.exit_to_top,
                                R.animator.enter_from_top, R.animator.exit_to_bottom);

                break;

            case R.id.stereo_imageView:
                // The screen name switches to the stereo tutorial before either path below runs.
                HKBaseActivity.getBaseActivity().setScreenName("StereoTutorial Screen");
                HKBaseActivity
                        .getBaseActivity()
                        .eventTracking("Dashboard Screen",
                                getResources().getString(R.string.event_stereo),
                                getResources().getString(R.string.event_stereo));

                // Stereo is offered only when the manager enables it; otherwise the stereo
                // tutorial opens.
                if (HKDeviceManager.getInstance().isStereoModeEnabled()) {

                    // Coming from two-speaker party with count left at 1, count goes back to 0 and
                    // the two layouts trade slots.
                    if (previousMode.equalsIgnoreCase("PARTY") && count == 1) {
                        count = 0;
                        ObjectAnimator leftMultiDeviceIconAnimation = ObjectAnimator.ofFloat(
                                secondLayoutTransition, "x", deviceWidth / 2
                                        - firstLayoutTransition.getWidth() + px_15,
                                deviceWidth / 2 + px_15_right);
                        ObjectAnimator rightmultiDeviceIconAnimation = ObjectAnimator.ofFloat(
                                firstLayoutTransition, "x", deviceWidth / 2 + px_15_right, deviceWidth
                                        / 2 - firstLayoutTransition.getWidth()
                                        + px_15);
                        leftMultiDeviceIconAnimation.start();
                        rightmultiDeviceIconAnimation.start();
                        leftMultiDeviceIconAnimation.setDuration(300);
                        rightmultiDeviceIconAnimation.setDuration(300);
                    }

                    HKDeviceModel leftHkDeviceModel = HKDeviceManager.getInstance().getJBLDeviceModel(0);

                    HKDeviceModel rightHkDeviceModel = HKDeviceManager.getInstance().getJBLDeviceModel(1);

                    // Stereo starts only when model 1 is connectable and both models have device
                    // info.
                    if (rightHkDeviceModel.isConnectable() && leftHkDeviceModel.isRetDevInfosFound() 
                    		&& rightHkDeviceModel.isRetDevInfosFound()) {
                        currentMode = "STEREO";

                        // On the first tap, if model 0 already reports the right channel, count
                        // becomes 1. The first layout then slides from the left slot to the right
                        // one and the second the other way, so the drawing matches the devices.
                        // Example at 1080 px, width 300, px_15 40 and px_15_right -40: 280 → 500
                        // and 500 → 280.
                        if (leftHkDeviceModel.getLeftRightNoneChannel().equalsIgnoreCase("RIGHT_CHANNEL")
                                && !isStereoClickedOnce) {
                            count = 1;
                            ObjectAnimator leftSpeakerStereoModeAnimation = ObjectAnimator.ofFloat(
                                    firstLayoutTransition, "x", deviceWidth / 2
                                            - firstLayoutTransition.getWidth() + px_15,
                                    deviceWidth / 2 + px_15_right);
                            ObjectAnimator rightSpeakerStereoModeAnimation = ObjectAnimator.ofFloat(
                                    secondLayoutTransition, "x", deviceWidth / 2 + px_15_right, deviceWidth
                                            / 2 - firstLayoutTransition.getWidth()
                                            + px_15);
                            leftSpeakerStereoModeAnimation.setDuration(300);
                            rightSpeakerStereoModeAnimation.setDuration(300);
                            leftSpeakerStereoModeAnimation.start();
                            rightSpeakerStereoModeAnimation.start();
                            hkDeviceModel.setCurrentOperation(switchLRChannelsOperation);
                            HKDeviceManager.getInstance().enumerateDeviceModelAndCheckMusicPlayingStatus();
                        }

                        // If model 0 is on the left channel or on no channel, model 0 takes
                        // LEFT_CHANNEL and model 1 RIGHT_CHANNEL. Both this block and the one
                        // above hand the switch operation to the main model before calling
                        // enumerateDeviceModelAndCheckMusicPlayingStatus.
                        if ((leftHkDeviceModel.getLeftRightNoneChannel().equalsIgnoreCase("LEFT_CHANNEL") || leftHkDeviceModel
                                .getLeftRightNoneChannel().equalsIgnoreCase("NONE_CHANNEL"))
                                && !isStereoClickedOnce) {

                            leftHkDeviceModel.setLeftRightNoneChannel("LEFT_CHANNEL");
                            rightHkDeviceModel.setLeftRightNoneChannel("RIGHT_CHANNEL");
                            hkDeviceModel.setCurrentOperation(switchLRChannelsOperation);
                            HKDeviceManager.getInstance().enumerateDeviceModelAndCheckMusicPlayingStatus();
                        }

                        // The indicator is shown before the redraw. The flag set afterwards stops
                        // later taps from reassigning channels until another mode clears it.
                        showLeftRightIndicator();
                        changeUIAccordingTOMode();
                        isStereoClickedOnce = true;

                    } else {
                        // When stereo cannot start, the reconnect dialog names one speaker. It
                        // names model 0 when model 1 is ready but model 0 is not connectable or
                        // lacks device info, and model 1 in every other case.
                        if (rightHkDeviceModel.isConnectable() && rightHkDeviceModel.isRetDevInfosFound()) {
                            if (!leftHkDeviceModel.isConnectable() || !leftHkDeviceModel.isRetDevInfosFound()) {
								DashboardActivity.getDashboardActivityContext().showAlertDialog(
										"SPEAKER_RENAME_RECONNECT_NO_BLE", leftHkDeviceModel);
                            }
                        } else {
							DashboardActivity.getDashboardActivityContext().showAlertDialog(
									"SPEAKER_RENAME_RECONNECT_NO_BLE", rightHkDeviceModel);
                        }
                    }
                } else {

                    // The tutorial receives "STEREO" under Tutorial_Fragment_Mode_CHECK.
                    Bundle stereoModeTutorialBundle = new Bundle();
                    stereoModeTutorialBundle.putString("Tutorial_Fragment_Mode_CHECK", "STEREO");

                    HKBaseActivity
                            .getBaseActivity()
                            .replaceFragmentNoAnimation("PartyModeTutorialPlayMusicFragment",
                                    stereoModeTutorialBundle, true);
                }

                break;

            // Swap tap. count is incremented, and its new parity decides both the animation and
            // the channels. Example: count 0 → 1 is odd, so the first layout slides from the left
            // slot to the right one (280 → 500 at 1080 px, width 300) and model 0 takes
            // RIGHT_CHANNEL. The next tap makes it 2 and reverses both.
            case R.id.stereo_mode_check_imageView:

                firstLayoutX = firstLayoutTransition.getX();
                secondLayoutX = secondLayoutTransition.getX();

                HKDeviceModel firstDeviceModel = HKDeviceManager.getInstance().getJBLDeviceModel(0);

                HKDeviceModel secondDeviceModel = HKDeviceManager.getInstance().getJBLDeviceModel(1);
                count++;
                if (count % 2 == 0 && count != 1) {

                    ObjectAnimator leftSpeakerStereoModeAnimation = ObjectAnimator.ofFloat(
                            secondLayoutTransition, "x", deviceWidth / 2
                                    - firstLayoutTransition.getWidth() + px_15,
                            deviceWidth / 2 + px_15_right);
                    ObjectAnimator rightSpeakerStereoModeAnimation = ObjectAnimator.ofFloat(
                            firstLayoutTransition, "x", deviceWidth / 2 + px_15_right, deviceWidth / 2
                                    - firstLayoutTransition.getWidth() + px_15);
                    leftSpeakerStereoModeAnimation.setDuration(300);
                    rightSpeakerStereoModeAnimation.setDuration(300);
                    leftSpeakerStereoModeAnimation.start();
                    rightSpeakerStereoModeAnimation.start();
                    firstDeviceModel.setLeftRightNoneChannel("LEFT_CHANNEL");
                    secondDeviceModel.setLeftRightNoneChannel("RIGHT_CHANNEL");
                } else {

                    ObjectAnimator leftSpeakerStereoModeAnimator = ObjectAnimator.ofFloat(firstLayoutTransition,
                            "x", deviceWidth / 2 - firstLayoutTransition.getWidth() + px_15,
                            deviceWidth / 2 + px_15_right);
                    ObjectAnimator rightSpeakerStereoModeAnimator = ObjectAnimator.ofFloat(secondLayoutTransition,
                            "x", deviceWidth / 2 + px_15_right, deviceWidth / 2
                                    - firstLayoutTransition.getWidth() + px_15);
                    leftSpeakerStereoModeAnimator.setDuration(300);
                    rightSpeakerStereoModeAnimator.setDuration(300);
                    leftSpeakerStereoModeAnimator.start();
                    rightSpeakerStereoModeAnimator.start();
                    firstDeviceModel.setLeftRightNoneChannel("RIGHT_CHANNEL");
                    secondDeviceModel.setLeftRightNoneChannel("LEFT_CHANNEL");
                }

                HKBaseActivity
                        .getBaseActivity()
                        .eventTracking("Dashboard Screen",
                                getResources().getString(R.string.stereo_mode_swap_btn_clicked),
                                getResources().getString(R.string.stereo_mode_swap_btn_clicked));

                // The main model receives the switch operation before the manager walks the device
                // models.
                hkDeviceModel.setCurrentOperation(switchLRChannelsOperation);
                HKDeviceManager.getInstance().enumerateDeviceModelAndCheckMusicPlayingStatus();
                break;

            // Party tap. Above two devices it sets PARTY_MULTIPLE, otherwise PARTY. If party mode
            // is enabled, the main model and model 1 get NONE_CHANNEL, the switch operation is
            // handed over, the stereo indicator hides and the screen redraws. Otherwise the party
            // tutorial opens.
            case R.id.party_imageView:
                HKBaseActivity.getBaseActivity().setScreenName("PartyTutorial Screen");
                HKBaseActivity
                        .getBaseActivity()
                        .eventTracking("Dashboard Screen",
                                getResources().getString(R.string.event_party),
                                getResources().getString(R.string.event_party));

                if (HKDeviceManager.getInstance().getDevices().size() > 2) {
                    currentMode = "PARTY_MULTIPLE";
                } else {
                    currentMode = "PARTY";
                }

                if (HKDeviceManager.getInstance().isPartyModeEnabled()) {
                    hkDeviceModel.setLeftRightNoneChannel("NONE_CHANNEL");
                    HKDeviceManager.getInstance().getJBLDeviceModel(1)
                            .setLeftRightNoneChannel("NONE_CHANNEL");
                    hkDeviceModel.setCurrentOperation(switchLRChannelsOperation);
                    HKDeviceManager.getInstance().enumerateDeviceModelAndCheckMusicPlayingStatus();

                    hideLeftRightIndicator();
                    changeUIAccordingTOMode();
                    isStereoClickedOnce = false;
                } else {
                    
                    // PARTY goes into the tap's bundle when a DifferentModeTutorialFragment is
                    // found by tag; otherwise it is passed through that class's static setter.
                    if (isFragmentInStack("DifferentModeTutorialFragment")){
                        bundle.putString("Tutorial_Fragment_Mode", "PARTY");
                    } else {
                        DifferentModeTutorialFragment.setCurrentMode("PARTY");
                    }
                    
                    Bundle partyModeTutorialBundle = new Bundle();
                    partyModeTutorialBundle.putString("Tutorial_Fragment_Mode_CHECK",
                            "PARTY");
                    HKBaseActivity.getBaseActivity().replaceFragmentNoAnimation(
                            "PartyModeTutorialPlayMusicFragment", partyModeTutorialBundle, true);
                }
                break;

            // Both tutorial icons open the TransparentDashboardFragment overlay. TUTORIAL_MODE is
            // "Party" for either party mode and "Stereo" for stereo, and the key is absent in
            // single mode.
            case R.id.tutorial_imageView:
            case R.id.tutorial_imageView_2:
                HKBaseActivity.getBaseActivity().eventTracking("Dashboard Screen",
                        "DashboardHomeFragment click event", "DashboardHomeFragment");

                if (getCurrentMode().equalsIgnoreCase("PARTY_MULTIPLE")
                        || getCurrentMode().equalsIgnoreCase("PARTY")) {
                    bundle.putString("TUTORIAL_MODE", "Party");

                } else if (getCurrentMode().equalsIgnoreCase("STEREO")) {
                    bundle.putString("TUTORIAL_MODE", "Stereo");
                }
                HKBaseActivity.getBaseActivity().addFragment("TransparentDashboardFragment", bundle, true);
                break;

            // Rename tap. If the upgrade footer is visible it opens SpeakerDetailFragment.
            // Otherwise it opens SpeakerRenameFragment with a shared-element transition: from the
            // single speaker image, or in PARTY and STEREO from the first speaker's current image
            // view. Rendering gives each of these the name image_transition on API 21 and above.
            case R.id.speaker_rename_button:

                if (previousMode == "STEREO" || previousMode == "PARTY") {
                    settingClicked = true;
                }
                if (footerSlideImageView.getVisibility() == View.VISIBLE) {
                   HKBaseActivity.getBaseActivity().setScreenName("SpeakerDetail Screen");
                   HKBaseActivity
                            .getBaseActivity()
                            .eventTracking(
                                    "Dashboard Screen",
                                    getResources().getString(R.string.firmware_ug_available),
                                    "SpeakerDetailFragment");
                   HKBaseActivity
                            .getBaseActivity()
                            .replaceFragmentWithAnimation(
                                    "SpeakerDetailFragment",
                                    bundle, true,
                                    R.animator.enter_from_bottom, R.animator.exit_to_top,
                                    R.animator.enter_from_top, R.animator.exit_to_bottom);
                } else {
                    HKBaseActivity.getBaseActivity().setScreenName("SpeakerDetail Screen");
                    HKBaseActivity
                            .getBaseActivity()
                            .eventTracking(
                                    "Dashboard Screen",
                                    getResources().getString(R.string.firmware_ug_not_available),
                                    "SpeakerRenameFragment");
                    if (!currentMode.equals("PARTY") && !currentMode.equals("STEREO")) {
                        if (singleSpeakerImageView != null) {
                            HKBaseActivity
                            .getBaseActivity()
                            .replaceFragmentWithAnimationWithViewTransition(
                                    "SpeakerRenameFragment",
                                    bundle, true,
                                    R.animator.enter_from_bottom, R.animator.exit_to_top,
                                    R.animator.enter_from_top, R.animator.exit_to_bottom,
                                    singleSpeakerImageView);
                        }
                    } else {
                        HKBaseActivity
                                .getBaseActivity()
                                .replaceFragmentWithAnimationWithViewTransition(
                                    "SpeakerRenameFragment",
                                    bundle, true,
                                    R.animator.enter_from_bottom, R.animator.exit_to_top,
                                    R.animator.enter_from_top, R.animator.exit_to_bottom,
                                    firstCustomSpeaker.getCurrentImageView());
                    }
                }
                break;

        }

    }

    /**
     * Returns early if the indicator is already shown. Otherwise the layout and the swap button
     * rise 50 px from below their laid-out place while fading in over 500 ms.
     */
    private void showLeftRightIndicator() {

        // Skipping needs both the flag and VISIBLE. After a hide ends the flag is true but the
        // layout is GONE, so the animation runs again.
        if (leftRightIndicatorLayout.getVisibility() == View.VISIBLE && indicatorVisibility) {
            return;
        }

        ObjectAnimator moveLayoutUpObjectAnimator = ObjectAnimator.ofFloat(leftRightIndicatorLayout, "translationY",
                leftRightIndicatorYAxis + 50, leftRightIndicatorYAxis);
        moveLayoutUpObjectAnimator.start();
        moveLayoutUpObjectAnimator.setDuration(500);

        ObjectAnimator alphaObjectAnimator = ObjectAnimator.ofFloat(leftRightIndicatorLayout, "alpha", 0f,
                1f);
        alphaObjectAnimator.setDuration(500);
        alphaObjectAnimator.start();

        ObjectAnimator moveImageUpObjectAnimator = ObjectAnimator.ofFloat(stereoModeCheckImageView, "translationY",
                swapBtnYAxis + 50, swapBtnYAxis);
        moveImageUpObjectAnimator.start();
        moveImageUpObjectAnimator.setDuration(500);

        ObjectAnimator imgAlphaObjectAnimator = ObjectAnimator.ofFloat(stereoModeCheckImageView, "alpha", 0f,
                1f);
        imgAlphaObjectAnimator.setDuration(500);
        imgAlphaObjectAnimator.start();

        indicatorVisibility = true;
        // Visibility is set after the fades start. Alpha begins at 0, so the views appear from
        // transparent.
        leftRightIndicatorLayout.setVisibility(View.VISIBLE);
        leftChannelSpeakerTextView.setVisibility(View.VISIBLE);
        rightChannelSpeakerTextView.setVisibility(View.VISIBLE);
        stereoModeCheckImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Reverse of the show animation: the views slide 50 px down and fade out over 500 ms, then are
     * removed unless stereo has come back.
     */
    private void hideLeftRightIndicator() {

        // A layout that is already gone has nothing to animate.
        if (leftRightIndicatorLayout.getVisibility() == View.GONE) {
            return;
        }

        ObjectAnimator moveLayoutUpObjectAnimator = ObjectAnimator.ofFloat(leftRightIndicatorLayout, "translationY",
                leftRightIndicatorYAxis, leftRightIndicatorYAxis + 50);
        moveLayoutUpObjectAnimator.start();
        moveLayoutUpObjectAnimator.setDuration(500);

        ObjectAnimator alphaObjectAnimator = ObjectAnimator.ofFloat(leftRightIndicatorLayout, "alpha", 1f, 0f);
        alphaObjectAnimator.setDuration(500);
        alphaObjectAnimator.start();

        ObjectAnimator moveImageUpObjectAnimator = ObjectAnimator.ofFloat(stereoModeCheckImageView, "translationY",
                swapBtnYAxis, swapBtnYAxis + 50);
        moveImageUpObjectAnimator.start();
        moveImageUpObjectAnimator.setDuration(500);

        ObjectAnimator imgAlphaObjectAnimator = ObjectAnimator.ofFloat(stereoModeCheckImageView, "alpha", 1f,
                0f);
        imgAlphaObjectAnimator.setDuration(500);
        imgAlphaObjectAnimator.start();

        // Cleared at once, so a show call made during the fade animates the views in again.
        indicatorVisibility = false;

        moveLayoutUpObjectAnimator.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // If currentMode returned to STEREO during the 500 ms, the views stay as the show
                // path left them.
                if (currentMode == "STEREO") {
                    return;
                }
                stereoModeCheckImageView.setVisibility(View.GONE);
                leftRightIndicatorLayout.setVisibility(View.GONE);
                // Set back to true here, but the early return in showLeftRightIndicator still
                // needs VISIBLE, which GONE rules out.
                indicatorVisibility = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    /**
     * Re-reads the main model and starts the firmware-version operation only when the product
     * lists FIRMWARE_UPDATE_SUPPORT and the LE link is up. Otherwise it does nothing, although the
     * poll still counts the attempt. The answer returns through mFirmwareVersionResult to
     * onEngineResult. It is called from the poll, INTERNET_AVAILABLE and UPDATE_FIRMWARE_VERSION.
     */
    private void getFirmwareVersion() {
		hkDeviceModel = HKDeviceManager.getInstance().getMainDeviceEngineModel();

        if ((hkDeviceModel != null) && ProductFeatureListParser.isFeatureSupported(hkDeviceModel.getProductId(),
                Feature.FIRMWARE_UPDATE_SUPPORT) && hkDeviceModel.isLEConected()) {
            // The model's current operation is set before the request goes out.
            hkDeviceModel.setCurrentOperation(mFirmwareVersionOperation);
            mFirmwareVersionOperation.performOperation(DashboardHomeFragment.this, mFirmwareVersionOperation,
				HKDeviceManager.getInstance().getMainDeviceEngineModel());
        }
    }

    /**
     * Hides the frame layout on each custom speaker. The null checks let it run before initUI has
     * bound them.
     */
    private void stopFrameAnimation() {

        if (firstCustomSpeaker != null) {
            firstCustomSpeaker.setFrameLayoutVisibility(false, firstCustomSpeaker.getImage());
        }
        if (secondCustomSpeaker != null) {
            secondCustomSpeaker.setFrameLayoutVisibility(false, secondCustomSpeaker.getImage());
        }
    }

    /**
     * Static access to the last mode set by any instance; it is null before the first assignment.
     */
    public static String getCurrentMode() {
        return currentMode;
    }

    /**
     * Looks the tag up through the host activity's getFragmentManager().
     */
    private boolean isFragmentInStack(String tag) {
        return getActivity().getFragmentManager().findFragmentByTag(tag) != null;

    }

    /**
     * Stores the host cast to DashboardActivity. The Activity overload below stores the same cast.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Logger.d("Dashboard Home On Attach");
        activityContext = (DashboardActivity)context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activityContext = (DashboardActivity)activity;

    }

    /**
     * Marks the version as found while the screen is stopped; onResume sets it back to false.
     */
    @Override
    public void onStop() {
        super.onStop();
        isFirmwareVersionFound = true;
    }

    /**
     * Converts 5 dp to pixels and derives the two slot offsets from it. Example at density 3.0: 5
     * dp is 15 px, so px_15 = -15 + 100 / 2 = 35 and px_15_right = 15 - 50 = -35. At density 2.0
     * they are 40 and -40, the values used in the examples above.
     */
    public void initLRImages() {
        Resources resources = getResources();
        int fiveDpInPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                resources.getDisplayMetrics());

        px_15_right = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                resources.getDisplayMetrics());

        // 100 / 2 is integer arithmetic and gives 50, so px_15 is 50 minus the 5 dp pixel count.
        px_15 = (-fiveDpInPx) + 100 / 2;
        px_15_right = px_15_right - 50;
    }
}
