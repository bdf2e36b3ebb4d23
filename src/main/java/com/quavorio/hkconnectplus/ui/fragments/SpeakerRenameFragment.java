/*
 * Shows the main connected speaker: its name, with an edit icon when the product supports
 * renaming, its product image, a voice-assistant entry, and two buttons that choose whether the
 * multi-function button does play/pause or voice interaction. Taps either open another screen by
 * fragment name through the base activity, or send the shared SetMFBStatusOperation to the device.
 * Device replies come back through onEngineResult. That method redraws the button highlight,
 * requests the firmware version if it is missing, starts an online update check, and swaps to
 * SpeakerDetailFragment once an upgrade has been found. The device model is re-read from
 * HKDeviceManager on each callback, while isUpdateAvailable stays set for the life of the
 * fragment.
 */
package com.quavorio.hkconnectplus.ui.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavorio.hkconnectplus.HKConnectBaseApplication;
import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.engine.constants.Feature;
import com.quavorio.hkconnectplus.engine.constants.ResultCode;
import com.quavorio.hkconnectplus.engine.logger.Logger;
import com.quavorio.hkconnectplus.engine.managers.DeviceDiscoveryManager;
import com.quavorio.hkconnectplus.engine.managers.HKDeviceManager;
import com.quavorio.hkconnectplus.engine.model.HKDeviceModel;
import com.quavorio.hkconnectplus.engine.network.NetworkUtil;
import com.quavorio.hkconnectplus.engine.operations.FirmwareVersionOperation;
import com.quavorio.hkconnectplus.engine.operations.SetMFBStatusOperation;
import com.quavorio.hkconnectplus.engine.parser.ProductColourIconParser;
import com.quavorio.hkconnectplus.engine.parser.ProductFeatureListParser;
import com.quavorio.hkconnectplus.engine.result.BaseResult;
import com.quavorio.hkconnectplus.engine.thread.CheckFirmwareUpdateAsyncTask;
import com.quavorio.hkconnectplus.storage.HKConnectPreferences;
import com.quavorio.hkconnectplus.ui.activities.DashboardActivity;
import com.quavorio.hkconnectplus.ui.activities.HKBaseActivity;

public class SpeakerRenameFragment extends HKBaseFragment implements View.OnClickListener {
    private ImageView mDownArrowImageView;
    private String appVersion;
    private CardView mCardView;
    /**
     * Created in onCreateView and reused by getFirmwareVersion; it stays null when no main device
     * existed at view creation.
     */
    private FirmwareVersionOperation mFirmwareVersionOperation;
    private ImageView infoIconImageView;
    /**
     * Current main device; onCreateView, onEngineResult and getFirmwareVersion each re-read it
     * from HKDeviceManager, so it may become null later.
     */
    HKDeviceModel hkDeviceModel;
    private LinearLayout mTutorialLinearLayout, mLinearLayout;
    private CheckFirmwareUpdateAsyncTask checkFirmwareUpdateAsyncTask;
    /**
     * Set once by UPGRADE_FOUND and never cleared, so every later SUCCESS or RET_MFB_UPDATE also
     * moves to the update screen.
     */
    private boolean isUpdateAvailable = false;
    private TextView speakerName;
    private RelativeLayout voiceAssistIconRelativeLayout;
    private LinearLayout voiceAssistLinearLayout;
    private TextView learMoreTextView;
    private ImageView learnMoreImageView;
    private ImageView devForegroundImageView;
    Keyboard keyboard;
    private TextView playPauseButton;
    private TextView voiceInteractionButton;
    private LinearLayout takeTourLayout;
    /**
     * One operation instance serves both buttons; each tap only flips its changeToVoiceInteraction
     * flag before sending it again.
     */
    private SetMFBStatusOperation setMFBStatusOperation;
    private BaseResult setMFBStatusResult;

    public static final String TAG = "SpeakerRenameFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appVersion = "1.2.3";
        setMFBStatusOperation = new SetMFBStatusOperation(false);
        // The anonymous result only stores the code it is given; the engine delivers the outcome
        // to onEngineResult.
        setMFBStatusResult = new BaseResult() {
            @Override
            public void setResultCode(ResultCode resultCode) {
                this.resultCode = resultCode;
            }

        };
        // The operation and the result are linked both ways, so the engine can reach either one
        // from the other.
        setMFBStatusOperation.setResult(setMFBStatusResult);
        setMFBStatusResult.setCurrentOperation(setMFBStatusOperation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {

        super.updateCurrentView(this);

        hkDeviceModel = HKDeviceManager.getInstance().getMainDeviceEngineModel();
        // With no main device, a bare layout is returned with no listeners and no view fields set;
        // changeUIForMFBStatus checks playPauseButton for null because of this path.
        if (hkDeviceModel == null) {
            return inflater.inflate(R.layout.fragment_rename_speaker, container, false);
        }

        View view = inflater.inflate(R.layout.fragment_rename_speaker, container, false);
        infoIconImageView = view.findViewById(R.id.info_icon_image_view);
        infoIconImageView.setOnClickListener(this);
        speakerName = view.findViewById(R.id.speaker_name);
        voiceAssistLinearLayout = view.findViewById(R.id.voice_assist_layout);
        voiceAssistLinearLayout.setOnClickListener(this);
        mFirmwareVersionOperation = new FirmwareVersionOperation();
        learMoreTextView = view.findViewById(R.id.learn_more_textview);
        learnMoreImageView = view.findViewById(R.id.learn_more_icon_view);
        voiceAssistIconRelativeLayout = view.findViewById(R.id.voice_assist_icon_layout);
        devForegroundImageView = view.findViewById(R.id.speaker_foreground_imageView);
        Drawable imgDrawable = getResources().getDrawable(R.drawable.edit_name);
        mCardView = view.findViewById(R.id.card_view);
        takeTourLayout = view.findViewById(R.id.take_tour_layout);
        takeTourLayout.setOnClickListener(this);
        // The edit icon goes on the left of the name only for products listing RENAME; otherwise
        // all compound drawables are cleared with resource id 0.
        if (hkDeviceModel != null && hkDeviceModel.getProductId() != null
                && ProductFeatureListParser.isFeatureSupported(hkDeviceModel.getProductId(), Feature.RENAME)) {
            speakerName.setCompoundDrawablesWithIntrinsicBounds(imgDrawable, null, null, null);
        } else {
            speakerName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // The name and the voice-assist section are only updated when the device reports a
        // non-empty name; otherwise the layout's defaults stay as they are.
        if (hkDeviceModel != null && hkDeviceModel.getDeviceName() != null && !hkDeviceModel.getDeviceName().isEmpty()) {
            speakerName.setText(hkDeviceModel.getDeviceName());

            if (ProductFeatureListParser.isFeatureSupported(hkDeviceModel.getProductId(), Feature.MULTI_FUNCTION_BUTTON_SUPPORT)) {
                enableDisableVoiceAssistFeature(true);
            } else {
                enableDisableVoiceAssistFeature(false);
            }
        }

        mTutorialLinearLayout = view.findViewById(R.id.tutorial_tour_ll);
        mDownArrowImageView = view.findViewById(R.id.down_arrow_image_view);
        mLinearLayout = view.findViewById(R.id.bottom_view_layout);
        mDownArrowImageView.setOnClickListener(this);
        speakerName.setOnClickListener(this);

        // hkDeviceModel is non-null here because of the early return. The icon model is looked up
        // by product and model id, and its drawable is resolved by resource name at runtime.
        if (ProductColourIconParser.getProductColourIconModel(hkDeviceModel.getProductId(), hkDeviceModel.getModelId()) != null) {

            String speakerIconResourceFileName = ProductColourIconParser.getProductColourIconModel(hkDeviceModel.getProductId(), hkDeviceModel.getModelId()).getSpeakerIconResourceFileName();
            devForegroundImageView.setImageResource(getResources().getIdentifier(speakerIconResourceFileName, "drawable", HKConnectBaseApplication.getAppContext().getPackageName()));
        }
        playPauseButton = view.findViewById(R.id.play_pause);
        playPauseButton.setOnClickListener(this);
        voiceInteractionButton = view.findViewById(R.id.voice_control);
        voiceInteractionButton.setOnClickListener(this);

        // MFB state is only touched once services are discovered: if the device has not yet
        // reported its status, it is asked for it; otherwise the cached status is drawn at once.
        if (hkDeviceModel != null && hkDeviceModel.isServiceDiscovered()){
            if (!hkDeviceModel.isMFBStatusRecieved()) {
                SetMFBStatusOperation.requestMFBStatus();
            } else {
                changeUIForMFBStatus();
            }
        }

        analyticsTracking();

        return view;
    }

    public void analyticsTracking() {
        // Sets the analytics screen name for this view.
        HKBaseActivity.getBaseActivity().setScreenName("SpeakerDetailNoUpdate Screen");
    }

    @Override
    public void onResume() {
        super.onResume();
        ((DashboardActivity) getActivity()).getSupportActionBar().hide();
    }

    private void enableDisableVoiceAssistFeature(boolean isEnable) {
        // The text row and the icon block are always shown or hidden together.
        if (isEnable) {
            voiceAssistLinearLayout.setVisibility(View.VISIBLE);
            voiceAssistIconRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            voiceAssistLinearLayout.setVisibility(View.GONE);
            voiceAssistIconRelativeLayout.setVisibility(View.GONE);
        }
    }

    public void hideSoftKeyboard(View editTextField) {
        // Does nothing for a null view; otherwise it hides the soft keyboard for that view's
        // window.
        if (editTextField != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) HKConnectBaseApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(editTextField.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.down_arrow_image_view:
                HKBaseActivity.getBaseActivity().eventTracking("SpeakerDetail Screen", getResources().getString(R.string.down_arrow_pop_back_stack), getResources().getString(R.string.down_arrow_pop_back_stack));
                getFragmentManager().popBackStack();
                break;
            case R.id.take_tour_layout:
                HKBaseActivity.getBaseActivity().eventTracking("SpeakerDetail Screen", getResources().getString(R.string.tutorial_tour_clkd), getResources().getString(R.string.tutorial_tour_clkd));
                HKBaseActivity.getBaseActivity().replaceFragmentNoAnimation("TutorialFragment", null, true);
                break;
            case R.id.speaker_name:
                // Renaming needs the device info to have been found; without it, the reconnect
                // dialog is shown and no screen change happens.
                if (hkDeviceModel != null && !hkDeviceModel.isRetDevInfosFound()) {
                    DashboardActivity.getDashboardActivityContext().showAlertDialog("SPEAKER_RENAME_RECONNECT_NO_BLE", hkDeviceModel);
                    break;
                }
                HKBaseActivity.getBaseActivity().replaceFragmentNoAnimation("SettingRenameFragment", null, true);
                break;
            case R.id.voice_assist_layout:
                HKBaseActivity.getBaseActivity().replaceFragmentNoAnimation("TutorialVoiceAssistantFragment", null, true);
                break;
            case R.id.info_icon_image_view:
                HKBaseActivity.getBaseActivity().replaceFragmentNoAnimation("NewSettingsMoreInfo", null, true);
                HKBaseActivity.getBaseActivity().eventTracking("JBL BoomBox SpeakerDetail Screen",
                        "JBL_BoomBox_Settings_More_Info_Button_Clicked", " ");
                break;

            case R.id.play_pause:
                // Analytics are recorded before the readiness check, so a tap counts even when the
                // device is not ready.
                HKBaseActivity.getBaseActivity().eventTracking("SpeakerDetail Screen", getResources().getString(R.string.play_pause_btn_clkd), getResources().getString(R.string.play_pause_btn_clkd));
                HKBaseActivity.getBaseActivity().customEventTracking("SpeakerDetail Screen", 4,
                        getResources().getString(R.string.event_play_pause));
                if (hkDeviceModel != null && !hkDeviceModel.isRetDevInfosFound()) {
                    DashboardActivity.getDashboardActivityContext().showAlertDialog("SPEAKER_RENAME_RECONNECT_NO_BLE", hkDeviceModel);
                    break;
                }
                if (hkDeviceModel == null) {
                    break;
                }
                // false selects play/pause mode. The operation is made the model's current
                // operation before it is sent.
                setMFBStatusOperation.setChangeToVoiceInteraction(false);
                hkDeviceModel.setCurrentOperation(setMFBStatusOperation);
                setMFBStatusOperation.performOperation(this, setMFBStatusOperation, hkDeviceModel);
                 // The first use of either button marks both first-time flags and opens the
                 // voice-assistant tutorial, so the tutorial appears only once, whichever button
                 // comes first.
                 if (!HKConnectPreferences.getBoolean("MFB_PLAY_PAUSE_FIRST_TIME", getActivity())) {
                     Logger.d("SpeakerRenameFragment onClick() PlayPause first time");
                     HKConnectPreferences.setBoolean("MFB_PLAY_PAUSE_FIRST_TIME", true, getActivity());
                     HKConnectPreferences.setBoolean("MFB_VOICE_CONTROL_FIRST_TIME", true, getActivity());
                     Bundle bundle = new Bundle();
                     bundle.putBoolean("show_third_screen", true);
                     HKBaseActivity.getBaseActivity().replaceFragmentNoAnimation("TutorialVoiceAssistantFragment", null, true);
                 }
                break;
            case R.id.voice_control:
                HKBaseActivity.getBaseActivity().eventTracking(TAG, getResources().getString(R.string.voice_cntrl_btn_clkd), getResources().getString(R.string.voice_cntrl_btn_clkd));
                HKBaseActivity.getBaseActivity().customEventTracking("SpeakerDetail Screen", 4,
                        getResources().getString(R.string.event_voice_assistance));
                if (hkDeviceModel != null && !hkDeviceModel.isRetDevInfosFound()) {
                    DashboardActivity.getDashboardActivityContext().showAlertDialog("SPEAKER_RENAME_RECONNECT_NO_BLE", hkDeviceModel);
                    break;
                }
                if (hkDeviceModel == null) {
                    break;
                }
                // Mirror of the play/pause branch, with true selecting voice interaction.
                setMFBStatusOperation.setChangeToVoiceInteraction(true);
                hkDeviceModel.setCurrentOperation(setMFBStatusOperation);
                setMFBStatusOperation.performOperation(this, setMFBStatusOperation, hkDeviceModel);
                if (!HKConnectPreferences.getBoolean("MFB_VOICE_CONTROL_FIRST_TIME", getActivity())) {
                    Logger.d("SpeakerRenameFragment onClick() VoiceControl first time");
                    HKConnectPreferences.setBoolean("MFB_VOICE_CONTROL_FIRST_TIME", true, getActivity());
                    HKConnectPreferences.setBoolean("MFB_PLAY_PAUSE_FIRST_TIME", true, getActivity());
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("show_third_screen", true);
                    HKBaseActivity.getBaseActivity().replaceFragmentNoAnimation("TutorialVoiceAssistantFragment", null, true);
                }
                break;
        }
    }

    @Override
    public void onEngineResult(BaseResult result) {
        super.onEngineResult(result);
        hkDeviceModel = HKDeviceManager.getInstance().getMainDeviceEngineModel();
        if (!isAdded()) {
            return;
        }

        switch (result.getResultCode()) {
            // A version reply first redraws the buttons if the MFB state is known, then starts the
            // online update check.
            case FIRMWARE_VERSION_RECEIVED:
                Logger.d("Firmware version received SpeakerRenameFragment");
                if (hkDeviceModel != null) {
                    if (hkDeviceModel.isMFBStatusRecieved()) {
                        changeUIForMFBStatus();
                    }
                    startAsyncTask();
                }
                break;

            case UPGRADE_FOUND:
                // The flag is set before switching, so the later SUCCESS and RET_MFB_UPDATE
                // branches also switch while the fragment lives.
                isUpdateAvailable = true;
                Logger.d("Upgrade Found received SpeakerRenameFragment");
                addSpeakerDetailFragment();
                break;

            case SUCCESS:
                Logger.d(" Success received SpeakerRenameFragment");
                if (hkDeviceModel != null && hkDeviceModel.isMFBStatusRecieved()) {
                    changeUIForMFBStatus();
                }
                if (isUpdateAvailable) {
                    addSpeakerDetailFragment();
                }
                break;
            // A status change from the device redraws the buttons. Without a known upgrade, it
            // continues the chain: if no firmware version is cached, getFirmwareVersion asks for
            // it, and its FIRMWARE_VERSION_RECEIVED reply then starts the check; otherwise the
            // check starts directly.
            case RET_MFB_UPDATE:
                Logger.d("MFB change received SpeakerRenameFragment");
                changeUIForMFBStatus();
                if (isUpdateAvailable) {
                    addSpeakerDetailFragment();
                } else {
                    if (hkDeviceModel != null && hkDeviceModel.getmFirmwareVersion() == null) {
                        getFirmwareVersion();
                    } else if(hkDeviceModel != null){
                        startAsyncTask();
                    }
                }
                break;
        }
    }

    /**
     * Only acts while DeviceDiscoveryManager reports the app as running. It pops this fragment off
     * the back stack, then opens SpeakerDetailFragment with a vertical slide animation.
     */
    private void addSpeakerDetailFragment() {

        if (DeviceDiscoveryManager.getInstance() != null && DeviceDiscoveryManager.getInstance().isAppRunning) {
            getFragmentManager().popBackStack();
            HKBaseActivity.getBaseActivity().eventTracking("SpeakerDetail Screen", getResources().getString(R.string.firmware_ug_available), "SpeakerDetailFragment");
            HKBaseActivity.getBaseActivity().replaceFragmentWithAnimation("SpeakerDetailFragment", null, true, R.animator.enter_from_bottom, R.animator.exit_to_top, R.animator.enter_from_top, R.animator.exit_to_bottom);
        }

    }

    private void startAsyncTask() {

        Logger.d("Start Async Task SpeakerRenameFragment");

        // Without a network, nothing happens and no update check runs.
        if (NetworkUtil.IsNetworkConnected(HKConnectBaseApplication.getAppContext())) {
            String url = null;

            url = Feature.getReleaseUpdateURL(hkDeviceModel.getProductId());
            // A new task is built for each call, because an AsyncTask instance can only be
            // executed once; the URL is chosen by product id.
            checkFirmwareUpdateAsyncTask = new CheckFirmwareUpdateAsyncTask(url);
            checkFirmwareUpdateAsyncTask.execute();
        }
    }

    private void getFirmwareVersion() {
        hkDeviceModel = HKDeviceManager.getInstance().getMainDeviceEngineModel();
        // Only sent when the product lists FIRMWARE_UPDATE_SUPPORT and the device info has been
        // found; otherwise the RET_MFB_UPDATE chain stops here without an update check.
        if (hkDeviceModel != null && ProductFeatureListParser.isFeatureSupported(hkDeviceModel.getProductId(), Feature.FIRMWARE_UPDATE_SUPPORT) && hkDeviceModel.isRetDevInfosFound()) {
            Logger.d("SpeakerRenameFragment GET FIRMWARE VERSION CALLED :");
            hkDeviceModel.setCurrentOperation(mFirmwareVersionOperation);
            mFirmwareVersionOperation.performOperation(this, mFirmwareVersionOperation, HKDeviceManager.getInstance().getMainDeviceEngineModel());
        }
    }


    private void changeUIForMFBStatus() {
        // The null check covers the bare layout from onCreateView and a device that has since gone
        // away.
        if (hkDeviceModel == null || playPauseButton == null) {
            return;
        }

        // In voice mode the voice button gets the highlighted background and upgrading_color text,
        // and play/pause gets white text; the other branch reverses this. Both branches run
        // through runOnUiThread, so engine callbacks can call this from any thread.
        if(hkDeviceModel.isChangeToVoiceInteraction()){
                HKBaseActivity.getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // isAdded is checked again inside the Runnable, because the fragment may
                        // detach before it runs.
                        if (isAdded()) {
                            voiceInteractionButton.setBackgroundResource(R.drawable.voice_control_copy);
                            playPauseButton.setBackgroundResource(R.drawable.pause);
                            voiceInteractionButton.setTextColor(getResources().getColor(R.color.upgrading_color));
                            playPauseButton.setTextColor(getResources().getColor(R.color.white));
                            // Each redraw also records a custom analytics event for the mode now
                            // shown.
                            HKBaseActivity.getBaseActivity().customEventTracking("SpeakerDetail Screen", 4,
                                    getResources().getString(R.string.event_voice_assistance));
                        }
                    }
                });
        }else {
            HKBaseActivity.getBaseActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        voiceInteractionButton.setBackgroundResource(R.drawable.voice_control);
                        playPauseButton.setBackgroundResource(R.drawable.pause_copy);
                        playPauseButton.setTextColor(getResources().getColor(R.color.upgrading_color));
                        voiceInteractionButton.setTextColor(getResources().getColor(R.color.white));
                        HKBaseActivity.getBaseActivity().customEventTracking("SpeakerDetail Screen", 4,
                                getResources().getString(R.string.event_play_pause));
                    }
                }
            });
        }
    }
}
