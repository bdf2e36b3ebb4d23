/*
 * Shows details for the speaker that HKDeviceManager reports as the main device: its name,
 * firmware version, update size and date, charging state, and which action its multi-function
 * button (MFB) performs. onCreate builds one SetMFBStatusOperation and its result object, and the
 * play/pause and voice-control buttons both reuse them. onCreateView reads the device model, wires
 * the click listeners, and either asks for the MFB status or paints it at once. Engine callbacks
 * come back through onEngineResult, which repaints the MFB buttons or the plugged-in power button.
 * Starting an upgrade needs the speaker to be charging; otherwise upgradeStatus is set and the
 * upgrade area switches to an unplug message, which a recreated view shows again.
 */
package com.quavorio.hkconnectplus.ui.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.engine.constants.Feature;
import com.quavorio.hkconnectplus.engine.constants.ResultCode;
import com.quavorio.hkconnectplus.engine.logger.Logger;
import com.quavorio.hkconnectplus.engine.managers.HKDeviceManager;
import com.quavorio.hkconnectplus.engine.model.HKDeviceModel;
import com.quavorio.hkconnectplus.engine.operations.SetMFBStatusOperation;
import com.quavorio.hkconnectplus.engine.parser.ProductFeatureListParser;
import com.quavorio.hkconnectplus.engine.result.BaseResult;
import com.quavorio.hkconnectplus.engine.utils.SystemUtility;
import com.quavorio.hkconnectplus.storage.HKConnectPreferences;
import com.quavorio.hkconnectplus.ui.activities.HKBaseActivity;

/**
 * This Fragment is used for showing Speaker Details.
 */
public class SpeakerDetailFragment extends HKBaseFragment implements View.OnClickListener {

    public static final String TAG = SpeakerDetailFragment.class.getSimpleName();

    /**
     * To handle the device
     */
    private HKDeviceModel HKDeviceModel;

    private TextView whatNewTextView;
    private TextView learMoreTextView;
    private TextView playPauseButton;
    private TextView upgradeAvailableTextView;
    private TextView voiceInteractionButton;
    /**
     * The version view gets the size-and-date text in onCreateView. The time view is only made
     * visible by upgradeButtonStatus.
     */
    private TextView deviceFirmwareVersionTextView, deviceFirmwareVersiontimeTextView;
    private TextView mUpdateSpeakerFirmwareTextview;
    private TextView speakerFirmwareLabel;
    private TextView mUpgradeButton;
    private TextView mPluggedInPowerButton;
    private TextView playPauseTextView;
    private TextView speakerName;
    private LinearLayout mTutorialImageView;
    private LinearLayout takeTourLayout;
    private LinearLayout dfuUpgradeLayout;
    /**
     * The CardView is looked up in onCreateView but is not read anywhere else in this class.
     */
    private CardView mCardViewLayout;

    private ImageView mDownArrowImageView;
    private ImageView infoIconImageView;
    private ImageView learnMoreImageView;
    private LinearLayout voiceAssistLinearLayout;
    private RelativeLayout voiceAssistIconRelativeLayout;

    /**
     * Holds the update size followed directly by the formatted date, with no separator between
     * them. The What's New bundle builds its own string with " MB, " in between.
     */
    private String firmwareSizeAndDate;
    /**
     * Set to true only when the upgrade button is tapped while the speaker is not charging. The
     * field lives on the fragment instance, so a later onCreateView on the same instance calls
     * upgradeButtonStatus again.
     */
    private boolean upgradeStatus;
    private String appVersion;
    /**
     * Created once per fragment. Each MFB button press only changes its voice-interaction flag
     * before running it again.
     */
    private SetMFBStatusOperation setMFBStatusOperation;
    private BaseResult setMFBStatusResult;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appVersion = "1.2.3";
        setMFBStatusOperation = new SetMFBStatusOperation(false);
        // The anonymous result only records the code it is given; onEngineResult reads that code
        // later.
        setMFBStatusResult = new BaseResult() {
            @Override
            public void setResultCode(ResultCode resultCode) {
                this.resultCode = resultCode;
            }
        };
        // The operation and the result are linked both ways. This lets onEngineResult recognise an
        // MFB reply through getCurrentOperation() instanceof SetMFBStatusOperation.
        setMFBStatusOperation.setResult(setMFBStatusResult);
        setMFBStatusResult.setCurrentOperation(setMFBStatusOperation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.updateCurrentView(this);
        final View view = inflater.inflate(R.layout.fragment_speaker_detail, container, false);

        // This may be null when there is no main device. Every later use of the field in this
        // method checks for null first.
        HKDeviceModel = HKDeviceManager.getInstance().getMainDeviceEngineModel();
        mDownArrowImageView = view.findViewById(R.id.down_arrow_image_view);
        voiceAssistLinearLayout = view.findViewById(R.id.voice_assist_layout);
        infoIconImageView = view.findViewById(R.id.info_icon_image_view);
        infoIconImageView.setOnClickListener(this);
        voiceAssistLinearLayout.setOnClickListener(this);
        learMoreTextView = view.findViewById(R.id.learn_more_textview);
        learnMoreImageView = view.findViewById(R.id.learn_more_icon_view);
        whatNewTextView = view.findViewById(R.id.whats_new_text_view);
        voiceAssistIconRelativeLayout = view.findViewById(R.id.voice_assist_icon_layout);

        speakerName = view.findViewById(R.id.speaker_name_title_textview);
        Drawable img = getResources().getDrawable(R.drawable.edit_name);
        //To show edit name pencil only when the rename feature is available.
        if (HKDeviceModel != null && ProductFeatureListParser.isFeatureSupported(HKDeviceModel.getProductId(),
                Feature.RENAME)) {
            speakerName.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
        } else {
            // Passing zero resource ids clears all four compound drawables, so the pencil is
            // removed when rename is not supported.
            speakerName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        mTutorialImageView = view.findViewById(R.id.tutorial_tour_ll);
        takeTourLayout = view.findViewById(R.id.take_tour_layout);
        takeTourLayout.setOnClickListener(this);
        dfuUpgradeLayout = view.findViewById(R.id.software_upgrade_layout);
        mUpgradeButton = view.findViewById(R.id.upgrade_button);
        mPluggedInPowerButton = view.findViewById(R.id.plugged_in_power_button);
        mPluggedInPowerButton.setOnClickListener(this);
        whatNewTextView.setOnClickListener(this);
        deviceFirmwareVersionTextView = view.findViewById(R.id.speaker_firmware_version_detail);

        deviceFirmwareVersiontimeTextView = view.findViewById(R.id.speaker_firmware_version_detail_time);

        upgradeAvailableTextView = view.findViewById(R.id.software_upgrade_available_textView);
        speakerFirmwareLabel = view.findViewById(R.id.speaker_firmware_label);
        mUpdateSpeakerFirmwareTextview = view.findViewById(R.id.update_speaker_firmware_msg);
        mCardViewLayout = view.findViewById(R.id.card_view_layout);
        mDownArrowImageView.setOnClickListener(this);
        mUpgradeButton.setOnClickListener(this);
        // What's New is visible by default. upgradeButtonStatus hides it again when the upgrade
        // has been refused.
        whatNewTextView.setVisibility(View.VISIBLE);
        // Sets the power button background from the charging state. This has to come after
        // mPluggedInPowerButton is found above.
        changeUIAccordingToBatteryStatus();
        //Voice assist is shown only for speakers which have Multi function Button Support.
        if (HKDeviceModel != null && HKDeviceModel.getDeviceName() != null &&
                !HKDeviceModel.getDeviceName().isEmpty()) {
            // When the model is null or the name is null or empty, neither the title nor the
            // voice-assist visibility is set here. The layout's own values stay in place.
            speakerName.setText(HKDeviceModel.getDeviceName());

            if (ProductFeatureListParser.isFeatureSupported(HKDeviceModel.getProductId(),
                    Feature.MULTI_FUNCTION_BUTTON_SUPPORT)) {
                enableDisableVoiceAssistFeature(true);
            } else {
                enableDisableVoiceAssistFeature(false);
            }

        }
        // The label reads as the current-firmware-version string, a space, and the version from
        // the model.
        if (HKDeviceModel != null && HKDeviceModel.getmFirmwareVersion() != null && !HKDeviceModel.
                getmFirmwareVersion().isEmpty()) {
            speakerFirmwareLabel.setText(getString(R.string.current_firmware_version) + " " + HKDeviceModel
                    .getmFirmwareVersion());
        }
        // Only a null value skips this. An empty string still produces the prefix followed by a
        // space.
        if (HKDeviceModel != null && HKDeviceModel.getmUpdateFirmwareAvailable() != null) {
            mUpdateSpeakerFirmwareTextview.setText(getString(R.string.speaker_firmware_update_textView) + " " +
                    HKDeviceModel.getmUpdateFirmwareAvailable());
        }
        // Example: a size of "12" with a formatted date "D" gives the text "12D".
        if (HKDeviceModel != null && HKDeviceModel.getmUpdateFirmwareAvailableSize() != null) {
            firmwareSizeAndDate = HKDeviceModel.getmUpdateFirmwareAvailableSize() +
                    SystemUtility.getDateinFormat(HKDeviceModel.getLastModifiedFirmwareDate());
            deviceFirmwareVersionTextView
                    .setText(firmwareSizeAndDate);
        }
        speakerName.setOnClickListener(this);
        playPauseButton = view.findViewById(R.id.detail_fragment_play_pause_btn);
        playPauseButton.setOnClickListener(this);
        voiceInteractionButton = view.findViewById(R.id.detail_fragment_voice_control_btn);
        voiceInteractionButton.setOnClickListener(this);
        // MFB state is only touched after service discovery. If no status has arrived yet, a
        // request is sent and painting waits for RET_MFB_UPDATE or an MFB SUCCESS in
        // onEngineResult. Otherwise the stored status is painted now.
        if (HKDeviceModel != null && HKDeviceModel.isServiceDiscovered()) {
            if (!HKDeviceModel.isMFBStatusRecieved()) {
                SetMFBStatusOperation.requestMFBStatus();
            } else {
                changeUIForMFBStatus();
            }
        }
        // Puts back the unplug message on the new view if the upgrade button was refused earlier
        // in this fragment's life.
        if (upgradeStatus) {
            //To change the Upgrade button using upgradeStatus for INFO
            upgradeButtonStatus();
        }
        return view;
    }

    /**
     * Records the screen name "SpeakerDetail Screen" with the base activity.
     */
    public void analyticsTracking() {
        HKBaseActivity.getBaseActivity().setScreenName("SpeakerDetail Screen");
    }

    /**
     * Update the UI according to Battery status
     */
    private void changeUIAccordingToBatteryStatus() {
        // Re-reads the main device into the field, so the listeners that read the field afterwards
        // see the model used here.
        HKDeviceModel = HKDeviceManager.getInstance().getMainDeviceEngineModel();
        if (HKDeviceModel != null && !HKDeviceModel.isChargingState()) {
            // getActivity() must not be null. The callers here are onCreateView and
            // onEngineResult, and onEngineResult only gets this far after isAdded() is true.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Not charging gives the grey border. Charging, or no model at all, falls to
                    // the else branch with rounded_button.
                    mPluggedInPowerButton.setBackgroundResource(R.drawable.round_border_grey_bg);
                }
            });

        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (HKDeviceModel != null) {
                        HKDeviceModel.getmUpdateFirmwareAvailableSize();
                    }
                    mPluggedInPowerButton.setBackgroundResource(R.drawable.rounded_button);
                }
            });
        }
    }

    /**
     * To show or hide the Voice Assistant with the help of its visibility.
     *
     * @param isVisible true to show the Voice Assistant views, false to hide them
     */
    private void enableDisableVoiceAssistFeature(boolean isVisible) {
        // The layout and its icon container are always shown or hidden together.
        if (isVisible) {
            voiceAssistLinearLayout.setVisibility(View.VISIBLE);
            voiceAssistIconRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            voiceAssistLinearLayout.setVisibility(View.GONE);
            voiceAssistIconRelativeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the action bar on every resume, and does nothing if the activity or its action bar
        // is not there.
        if (HKBaseActivity.getBaseActivity() != null) {
            if (HKBaseActivity.getBaseActivity().getSupportActionBar() != null) {
                HKBaseActivity.getBaseActivity().getSupportActionBar().hide();
            }
        }
    }

    @Override
    public void onEngineResult(final BaseResult result) {
        super.onEngineResult(result);
        // Stops here when the fragment is detached, because the handlers below use getResources
        // and the activity.
        if (!isAdded()) {
            return; // do nothing if fragment is not added
        }
        switch (result.getResultCode()) {
            case SUCCESS:
                // A SUCCESS from any other operation is ignored here.
                if (result.getCurrentOperation() instanceof SetMFBStatusOperation) {
                    changeUIForMFBStatus();
                }
                break;
            // Both battery codes share one handler. That handler reads the charging state from the
            // model rather than from the code.
            case BATTERY_STATUS_PLUGGED:
            case BATTERY_STATUS_UNPLUGGED:
                changeUIAccordingToBatteryStatus();
                break;
            case RET_MFB_UPDATE:
                Logger.d(" MFB change received");
                changeUIForMFBStatus();
                break;
            // This code is only logged; the firmware views are not refreshed.
            case FIRMWARE_VERSION_RECEIVED:
                Logger.d(" FIRMWARE_VERSION_RECEIVED Speaker Detail Fragment");
                break;
        }
    }

    /**
     * Changing the MFB on UI
     */
    private void changeUIForMFBStatus() {
        // Reads the manager's model directly, not the field, and expects a main device to be
        // present. When voice interaction is active, the voice button gets the highlighted
        // drawable and upgrading_color text, and play/pause gets the plain pause drawable with
        // white text.
        if (HKDeviceManager.getInstance().getMainDeviceEngineModel().isChangeToVoiceInteraction()) {
            HKBaseActivity.getBaseActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    voiceInteractionButton.setBackgroundResource(R.drawable.voice_control_copy);
                    playPauseButton.setBackgroundResource(R.drawable.pause);
                    voiceInteractionButton.setTextColor(getResources().getColor(R.color.upgrading_color));
                    playPauseButton.setTextColor(getResources().getColor(R.color.white));
                    // Sends a tracking event on every repaint, including repaints caused by engine
                    // events and not by taps.
                    HKBaseActivity.getBaseActivity().customEventTracking("SpeakerDetail Screen", 4, getResources().getString(R.string.event_voice_assistance));
                }
            });
        } else {
            // Play/pause mode swaps the two drawables and text colours compared with the voice
            // branch.
            HKBaseActivity.getBaseActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    voiceInteractionButton.setBackgroundResource(R.drawable.voice_control);
                    playPauseButton.setBackgroundResource(R.drawable.pause_copy);
                    playPauseButton.setTextColor(getResources().getColor(R.color.upgrading_color));
                    voiceInteractionButton.setTextColor(getResources().getColor(R.color.white));
                    HKBaseActivity.getBaseActivity().customEventTracking("SpeakerDetail Screen", 4, getResources().getString(R.string.event_play_pause));
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_fragment_play_pause_btn: {
                HKBaseActivity.getBaseActivity().eventTracking("SpeakerDetail Screen",
                        getResources().getString(R.string.play_pause_btn_clkd),
                        getResources().getString(R.string.play_pause_btn_clkd));
                HKBaseActivity.getBaseActivity().customEventTracking("SpeakerDetail Screen", 4, getResources().getString(R.string.event_play_pause));
                // Sets the shared operation to play/pause mode and makes it the model's current
                // operation before running it. The button colours only change once the engine
                // answers through onEngineResult.
                setMFBStatusOperation.setChangeToVoiceInteraction(false);
                HKDeviceManager.getInstance().getMainDeviceEngineModel().setCurrentOperation(setMFBStatusOperation);
                setMFBStatusOperation.performOperation(this, setMFBStatusOperation, HKDeviceManager.getInstance
                        ().getMainDeviceEngineModel());
                // Both first-time flags are set together, so the voice assistant tutorial opens
                // once, whichever MFB button is tapped first.
                if (!HKConnectPreferences.getBoolean("MFB_PLAY_PAUSE_FIRST_TIME", getActivity())) {
                    Logger.d("SpeakerDetailFragment onClick() PlayPause first time");
                    HKConnectPreferences.setBoolean("MFB_PLAY_PAUSE_FIRST_TIME", true, getActivity());
                    HKConnectPreferences.setBoolean("MFB_VOICE_CONTROL_FIRST_TIME", true, getActivity());
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("show_third_screen", true);
                    HKBaseActivity.getBaseActivity().replaceFragmentNoAnimation("TutorialVoiceAssistantFragment", null, true);
                }
                break;
            }

            case R.id.detail_fragment_voice_control_btn: {
                HKBaseActivity.getBaseActivity().eventTracking("SpeakerDetail Screen",
                        getResources().getString(R.string.voice_cntrl_btn_clkd),
                        getResources().getString(R.string.voice_cntrl_btn_clkd));
                HKBaseActivity.getBaseActivity().customEventTracking("SpeakerDetail Screen", 4, getResources().getString(R.string.event_voice_assistance));
                // Mirrors the play/pause case with the flag set to true, so the MFB is asked to
                // switch to voice interaction.
                setMFBStatusOperation.setChangeToVoiceInteraction(true);
                HKDeviceManager.getInstance().getMainDeviceEngineModel().setCurrentOperation(setMFBStatusOperation);
                setMFBStatusOperation.performOperation(this, setMFBStatusOperation, HKDeviceManager.getInstance
                        ().getMainDeviceEngineModel());
                // Same one-time tutorial rule as play/pause: setting both flags stops the other
                // button from opening it again.
                if (!HKConnectPreferences.getBoolean("MFB_VOICE_CONTROL_FIRST_TIME", getActivity())) {
                    Logger.d("SpeakerDetailFragment onClick() VoiceControl first time");
                    HKConnectPreferences.setBoolean("MFB_VOICE_CONTROL_FIRST_TIME", true, getActivity());
                    HKConnectPreferences.setBoolean("MFB_PLAY_PAUSE_FIRST_TIME", true, getActivity());
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("show_third_screen", true);
                    HKBaseActivity.getBaseActivity().replaceFragmentNoAnimation("TutorialVoiceAssistantFragment", null, true);
                }
                break;
            }
            case R.id.down_arrow_image_view:
                HKBaseActivity.getBaseActivity().eventTracking("SpeakerDetail Screen", getResources().
                                getString
                                        (R.string.down_arrow_pop_back_stack),
                        getResources().getString(R.string.down_arrow_pop_back_stack));
                // Goes back to the previous entry on the fragment back stack.
                getFragmentManager().popBackStack();
                break;
            case R.id.speaker_name_title_textview:
                // Opening rename uses the same feature check that decides whether the pencil icon
                // is shown.
                if (HKDeviceModel != null && ProductFeatureListParser.isFeatureSupported(HKDeviceModel.getProductId
                        (), Feature.RENAME)) {
                    HKBaseActivity.getBaseActivity().replaceFragmentNoAnimation("SettingRenameFragment", null, true);
                }
                break;
            case R.id.take_tour_layout:
                HKBaseActivity.getBaseActivity().eventTracking("SpeakerDetail Screen",
                        getResources().getString(R.string.tutorial_tour_clkd),
                        getResources().getString(R.string.tutorial_tour_clkd));
                HKBaseActivity.getBaseActivity().replaceFragmentNoAnimation("TutorialFragment", null, true);
                break;
            case R.id.upgrade_button:
                // The upgrade screen only opens while the speaker is charging. With no model, or
                // when not charging, the else branch runs instead.
                if (HKDeviceModel != null && HKDeviceModel.isChargingState()) {
                    HKBaseActivity.getBaseActivity().eventTracking("SpeakerDetail Screen",
                            getResources().getString(R.string.upgrade_btn_clkd),
                            getResources().getString(R.string.upgrade_btn_clkd));
                    HKBaseActivity.getBaseActivity().setScreenName("Upgrading Screen");
                    HKBaseActivity.getBaseActivity().replaceFragmentNoAnimation("UpgradingSpeakerFragment", null, true);
                } else {
                    // Example: tapping while unplugged sets upgradeStatus to true, and the view
                    // shows the unplug message and the power button in place of the upgrade
                    // button.
                    upgradeStatus = true;
                    upgradeButtonStatus();
                }

                break;

            case R.id.info_icon_image_view:
                // Opens the more-info screen and then records the click.
                HKBaseActivity.getBaseActivity().replaceFragmentNoAnimation
                        ("NewSettingsMoreInfo", null, true);
                HKBaseActivity.getBaseActivity().eventTracking("JBL BoomBox SpeakerDetail Screen",
                        "JBL_BoomBox_Settings_More_Info_Button_Clicked", " ");
                break;

            case R.id.voice_assist_layout:
                // Tapping the voice-assist area opens the voice assistant tutorial, with no
                // first-time checks.
                HKBaseActivity.getBaseActivity().setScreenName("LearnMore Screen");
                HKBaseActivity.getBaseActivity().eventTracking("SpeakerDetail Screen",
                        getString(R.string.learnmore) + " clicked", getString(R.string.learnmore) + " clicked");
                HKBaseActivity.getBaseActivity().replaceFragmentNoAnimation
                        ("TutorialVoiceAssistantFragment", null, true);
                break;

            case R.id.whats_new_text_view:
                // Example: size "12" gives "12 MB, " plus the formatted date. With a null model,
                // the bundle is passed on empty.
                Bundle bundle = new Bundle();
                if (HKDeviceModel != null) {
                    bundle.putString("FIRMWARE_SIZE_DATE", HKDeviceModel.getmUpdateFirmwareAvailableSize() + " MB, " + SystemUtility.getDateinFormat(HKDeviceModel.getLastModifiedFirmwareDate()));
                    bundle.putString("FIRMWARE_VERSION", HKDeviceModel.getmUpdateFirmwareAvailable());
                }
                HKBaseActivity.getBaseActivity().setScreenName("WhatsNew Screen");
                HKBaseActivity.getBaseActivity().eventTracking("SpeakerDetail Screen",
                        getString(R.string.whats_new) + " clicked", getString(R.string.whats_new) + " clicked");
                HKBaseActivity.getBaseActivity().replaceFragmentNoAnimation("WhatsNewFragment", bundle, true);
                break;

            case R.id.plugged_in_power_button:
                // Re-reads the main device and expects it not to be null. This button is the one
                // upgradeButtonStatus makes visible.
                HKDeviceModel = HKDeviceManager.getInstance().getMainDeviceEngineModel();
                // While not charging, a tap does nothing; its grey background from
                // changeUIAccordingToBatteryStatus shows that state.
                if (HKDeviceModel.isChargingState()) {
                    HKBaseActivity.getBaseActivity().eventTracking("SpeakerDetail Screen",
                            getResources().getString(R.string.upgrade_btn_clkd),
                            getResources().getString(R.string.upgrade_btn_clkd));
                    HKBaseActivity.getBaseActivity().replaceFragmentNoAnimation("UpgradingSpeakerFragment", null, true);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Status of Upgrade Button for Upgrade Info
     */
    public void upgradeButtonStatus() {
        // Swaps the upgrade controls for the unplug message and power button, and hides What's New
        // and the size text. Nothing here switches them back.
        mUpgradeButton.setVisibility(View.GONE);
        dfuUpgradeLayout.setVisibility(View.GONE);
        upgradeAvailableTextView.setVisibility(View.VISIBLE);
        if (HKDeviceModel != null) {
            // The message is the unplug string, the device name and the to-continue string, joined
            // by spaces. With a null model, the text view keeps whatever text it already had.
            upgradeAvailableTextView.setText(getString(R.string.software_upgrade_unplug_msg) + " " + HKDeviceModel.getDeviceName() + " " + getString(R.string.to_continue));
        }
        mPluggedInPowerButton.setVisibility(View.VISIBLE);

        whatNewTextView.setVisibility(View.GONE);
        deviceFirmwareVersionTextView.setVisibility(View.GONE);

        // This is the only place in the class that makes the time view visible.
        deviceFirmwareVersiontimeTextView.setVisibility(View.VISIBLE);
    }
}
