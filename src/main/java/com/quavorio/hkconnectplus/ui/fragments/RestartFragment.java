/*
 * Shows progress while a speaker restarts after a firmware upgrade, then decides whether the
 * upgrade took. When the engine reports UPDATE_FIRMWARE_VERSION, onEngineResult starts a timer
 * that calls getFirmwareVersion every 500 ms. The later FIRMWARE_VERSION_RECEIVED result compares
 * the speaker's version with the available version held by HKDeviceManager. A match switches to
 * the success layout; a mismatch replaces the screen with the failure fragment. A 6-minute handler
 * post shows the failure screen if neither outcome has happened, and a one-minute timer counts the
 * displayed estimate down. Both outcomes set isUpgradeSuccess, which stops the timeout from acting
 * and enables back navigation.
 */
package com.quavorio.hkconnectplus.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.engine.constants.Feature;
import com.quavorio.hkconnectplus.engine.constants.ResultCode;
import com.quavorio.hkconnectplus.engine.logger.Logger;
import com.quavorio.hkconnectplus.engine.managers.HKDeviceManager;
import com.quavorio.hkconnectplus.engine.model.HKDeviceModel;
import com.quavorio.hkconnectplus.engine.operations.FirmwareVersionOperation;
import com.quavorio.hkconnectplus.engine.parser.ProductFeatureListParser;
import com.quavorio.hkconnectplus.engine.result.BaseResult;
import com.quavorio.hkconnectplus.ui.activities.HKBaseActivity;
import com.quavorio.hkconnectplus.ui.customviews.CustomCircleView;
import com.quavorio.hkconnectplus.ui.customviews.CustomFontTextView;

import java.util.Timer;
import java.util.TimerTask;

public class RestartFragment extends HKBaseFragment implements View.OnClickListener {

    public static final String TAG = "RestartFragment";
    /**
     * Request code matched in onActivityResult; only a RESULT_OK reply with this code leaves the
     * screen.
     */
    private static final int DIALOG_OK = 1;
    // Op request to get firmware version
    private FirmwareVersionOperation mFirmwareVersionOperation;
    /**
     * Result whose setResultCode feeds straight back into onEngineResult, so firmware replies land
     * in this fragment's switch on whatever thread sets the code.
     */
    private BaseResult mFirmwareVersionResult;
    private String deviceName;
    private TextView upgradeSuccessTextView;
    private CustomCircleView mpProgressBar;
    private CustomFontTextView timeUnitTextView;

    private View spaceBetweenText;
    private TextView msgTextView;
    private TextView remainingEstimatedTime;
    private TextView getStartedButton;
    private Handler mHandler;
    private Timer estimatedTimer;
    private TimerTask estimatedTimerTask;
    /**
     * Period in milliseconds between firmware version requests while polling.
     */
    private int FIRMWAREINFO_DELAY = 500;
    private Timer reqFirmwareInfoTimer;
    private TimerTask reqFirmwareInfoTimerTask;
    private HKDeviceModel deviceModel;
    /**
     * isonSaveInstance is true from onSaveInstanceState until the next onResume, and blocks the
     * timeout's fragment replacement meanwhile. isFirmwareInfoRecieved is set by the first
     * FIRMWARE_VERSION_RECEIVED; it makes later duplicates return early and makes the polling task
     * cancel itself.
     */
    private boolean isFirmwareRecived, isUpgradeSuccess, isonSaveInstance,
            isFirmwareInfoRecieved;
    private ImageView circleImageView;
    private ImageView checkBoxIconLL;
    /**
     * Both the first delay and the period of the estimate countdown, so the shown number drops by
     * one each minute.
     */
    private int ESTIMATED_TIMER_DURATION = 60000;
    private View restartScreenGap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Read here, before onCreateView splices it into the upgrading message.
            deviceName = getArguments().getString("DEVICE_KEY");
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        super.updateCurrentView(RestartFragment.this);

        final View v = inflater.inflate(R.layout.fragment_restart, container,
                false);
        mHandler = new Handler();
        getStartedButton = v.findViewById(R.id.get_started_button);
        msgTextView = v.findViewById(R.id.msg_textview);
        circleImageView = v
                .findViewById(R.id.circle_image_view);
        checkBoxIconLL = v.findViewById(R.id.check_box_ll);
        mpProgressBar = v.findViewById(R.id.progress_Bar);
        remainingEstimatedTime = v.findViewById(R.id.estimate_time);
        upgradeSuccessTextView = v
                .findViewById(R.id.upgrade_success_text_view);
        timeUnitTextView = v
                .findViewById(R.id.time_unit_txtview);

        getStartedButton.setOnClickListener(this);

        mFirmwareVersionOperation = new FirmwareVersionOperation();
        // Storing the code and then calling onEngineResult synchronously means results may arrive
        // off the main thread, which is why the UI work in onEngineResult is wrapped in
        // runOnUiThread.
        mFirmwareVersionResult = new BaseResult() {
            @Override
            public void setResultCode(ResultCode code) {
                resultCode = code;
                onEngineResult(this);
            }
        };
        // Links the operation and result both ways; getFirmwareVersion later reaches this result
        // through the device model's current operation.
        mFirmwareVersionOperation.setResult(mFirmwareVersionResult);
        mFirmwareVersionResult
                .setCurrentOperation(mFirmwareVersionOperation);

        // Starts with only the spinner showing. The button is INVISIBLE rather than GONE, so its
        // space is kept for when it appears.
        upgradeSuccessTextView.setVisibility(View.GONE);
        mpProgressBar.setVisibility(View.VISIBLE);
        circleImageView.setVisibility(View.GONE);
        checkBoxIconLL.setVisibility(View.GONE);
        getStartedButton.setVisibility(View.INVISIBLE);
        // builds the message from the upgrade text and the device name
        SpannableString upgradingString = new SpannableString(
                getText(R.string.upgrading_msg));

        SpannableString deviceNameSpannableString = new SpannableString(
                " " + deviceName);
        SpannableString firstPartStr = null;
        // show deviceName on the basis of language selected on mobile device
        String langUsed = getResources().getConfiguration().locale
                .getLanguage();
        // Korean and Japanese put the device name before the upgrade text. Other languages put it
        // after, for example upgrading_msg followed by " " and the name.
        if (langUsed.equals("ko") | langUsed.equals("ja")) {
            firstPartStr = new SpannableString(
                    TextUtils.concat(deviceNameSpannableString,
                            upgradingString));
        } else {
            firstPartStr = new SpannableString(TextUtils.concat(upgradingString,
                    deviceNameSpannableString));
        }

        SpannableString secondPartStr = null;
        // The second part repeats the device name, again leading for Korean and Japanese and
        // trailing elsewhere.
        if (langUsed.equals("ko") | langUsed.equals("ja")) {
            secondPartStr = new SpannableString(TextUtils
                    .concat(deviceNameSpannableString + " ",
                            getText(R.string.upgrading_msg_next_part) + "."));
        } else {
            // When the next-part resource is only ".", the message simply ends with a period and
            // the name is not repeated.
            if (!getResources().getString(R.string.upgrading_msg_next_part)
                    .equals(".")) {
                if (!getResources().getConfiguration().locale.getDisplayName()
                        .equals("?? (??)")) {
                    secondPartStr = new SpannableString(TextUtils
                            .concat(getText(R.string.upgrading_msg_next_part),
                                    deviceNameSpannableString + "."));
                } else {
                    // this locale ends the message with ?
                    secondPartStr = new SpannableString(TextUtils
                            .concat(getText(R.string.upgrading_msg_next_part),
                                    deviceNameSpannableString + "?"));
                }
            } else {
                secondPartStr = new SpannableString(".");
            }
        }

        // For most languages the result reads upgrading_msg, " name", upgrading_msg_next_part, "
        // name.", all in one string.
        SpannableString upgradingMessage = new SpannableString(
                TextUtils.concat(firstPartStr, secondPartStr));

        msgTextView.setText(upgradingMessage);

        // Arms the failure timeout as soon as the view is built, before the countdown starts.
        openRestartFailedScreen();

        estimatedTimer = new Timer();
        // Each tick lowers the highest digit from 6 to 2 that is found in the text. For example,
        // "6" becomes "5", and after five ticks it stays at "1", because no branch handles 1.
        // String.replace changes every occurrence of that digit.
        estimatedTimerTask = new TimerTask() {

            @Override
            public void run() {
                String remainingText = remainingEstimatedTime.getText().toString();
                if (remainingText.contains("6")) {
                    remainingText = remainingText.replace("6", "5");
                } else if (remainingText.contains("5")) {
                    remainingText = remainingText.replace("5", "4");
                } else if (remainingText.contains("4")) {
                    remainingText = remainingText.replace("4", "3");
                } else if (remainingText.contains("3")) {
                    remainingText = remainingText.replace("3", "2");
                } else if (remainingText.contains("2")) {
                    remainingText = remainingText.replace("2", "1");
                }

                // After detach getActivity returns null, and the tick is dropped without touching
                // the view.
                if (getActivity() != null) {
                    final String updateTime = remainingText;
                    // The Timer runs on its own thread, so the view update is posted to the UI
                    // thread.
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (remainingEstimatedTime != null) {
                                remainingEstimatedTime.setText(updateTime);
                            }

                        }
                    });
                }
            }
        };
        // First tick after 60000 ms, then one every 60000 ms until the timer is cancelled.
        estimatedTimer.schedule(estimatedTimerTask,
                ESTIMATED_TIMER_DURATION, ESTIMATED_TIMER_DURATION);
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        isonSaveInstance = true;
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isAdded()) {
            // Clears the saved-state flag so a timeout firing after return can show the failure
            // screen again.
            isonSaveInstance = false;
            if (HKBaseActivity.getBaseActivity() != null)
                HKBaseActivity.getBaseActivity().getSupportActionBar().hide();

        }
    }

    /**
     * Posts the failure check with a delay of 6 * 60 * 1000 = 360000 ms. It posts nothing if
     * mHandler is already null.
     */
    private void openRestartFailedScreen() {
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Evaluated when the post fires, not when it is scheduled, so an outcome
                    // reached earlier or a saved state suppresses it.
                    if (!isonSaveInstance && !isUpgradeSuccess)
                        showFailedScreen("RESTART_FAILED");
                }
            }, 6 * 60 * 1000);
        }
    }

    /**
     * Sets isUpgradeSuccess even on failure, because the flag marks the flow as finished. A later
     * timeout then won't replace the screen a second time, and onBackPressed will navigate.
     */
    private void showFailedScreen(String failReason) {
        isUpgradeSuccess = true;
        Bundle restartBundle = new Bundle();
        // The reason is either RESTART_FAILED from the timeout or OTA_UPGRADE_VERSION_NOT_MATCHED
        // from a version mismatch.
        restartBundle.putString("FAIL", failReason);

        HKBaseActivity
                .getBaseActivity()
                .replaceFragmentNoAnimation(
                        "DownloadUpgradeFailedFragment",
                        restartBundle, true);

        if (mHandler != null)
            mHandler.removeMessages(0);
        mHandler = null;
        if (estimatedTimer != null && estimatedTimerTask != null) {
            estimatedTimer.cancel();
            estimatedTimerTask.cancel();
            estimatedTimerTask = null;
            estimatedTimer = null;
        }
        // The polling timer's own task may clear the field, so it is read once.
        Timer pollingTimer = reqFirmwareInfoTimer;
        if (pollingTimer != null) {
            // Stops further polling ticks. The task itself is left for the timer to discard.
            pollingTimer.cancel();
        }
    }

    /**
     * Only show == true does anything; false leaves the layout untouched.
     */
    private void setStartedLayout(boolean show) {

        if (show) {
            if (mHandler != null) {
                // Removes the pending 6-minute timeout runnable, along with anything else posted
                // to this handler.
                mHandler.removeCallbacksAndMessages(null);
            }
            if (estimatedTimer != null && estimatedTimerTask != null) {
                estimatedTimer.cancel();
                estimatedTimerTask.cancel();
                estimatedTimerTask = null;
                estimatedTimer = null;
            }
            // Marks the flow finished, so back navigation works and a late timeout is ignored.
            isUpgradeSuccess = true;
            mHandler = null;
            // INVISIBLE keeps the spinner's space, so the circle and check icon take its place
            // without shifting the layout.
            mpProgressBar.setVisibility(View.INVISIBLE);
            circleImageView.setVisibility(View.VISIBLE);
            checkBoxIconLL.setVisibility(View.VISIBLE);
            upgradeSuccessTextView.setVisibility(View.VISIBLE);
            timeUnitTextView.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 1200);
            getStartedButton.setVisibility(View.VISIBLE);
            remainingEstimatedTime.setVisibility(View.GONE);
            // The message becomes up_to_date, a space and the main device's firmware version. The
            // OTA flag is cleared only when a main device model exists.
            if (HKDeviceManager.getInstance().getMainDeviceEngineModel() != null) {
                msgTextView.setText(
                        getString(R.string.up_to_date) + " " + HKDeviceManager.getInstance().getMainDeviceEngineModel().getmFirmwareVersion());
                HKDeviceManager.getInstance().setlastOperationOTA(false);
            }
        }
    }

    @Override
    public void onEngineResult(BaseResult result) {
        super.onEngineResult(result);
        switch (result.getResultCode()) {

            case UPDATE_FIRMWARE_VERSION:

                Logger.d("RestartFragment onEngineResult() Restart Fragment ");

                // Each UPDATE_FIRMWARE_VERSION creates a fresh timer whose first tick runs at once
                // (delay 0), then every FIRMWARE_VERSION_DELAY ms.
                reqFirmwareInfoTimer = new Timer();
                {
                    reqFirmwareInfoTimerTask = new TimerTask() {

                        @Override
                        public void run() {

                            // Keeps requesting until a version has been handled; the tick after
                            // that cancels the task and timer and clears both fields.
                            if (!isFirmwareInfoRecieved) {
                                getFirmwareVersion();
                            } else {
                                cancel();
                                reqFirmwareInfoTimer.cancel();
                                reqFirmwareInfoTimer = null;
                                reqFirmwareInfoTimerTask = null;
                            }
                        }

                    };
                }

                reqFirmwareInfoTimer.schedule(reqFirmwareInfoTimerTask, 0,
                        FIRMWAREINFO_DELAY);
                break;
            case FIRMWARE_VERSION_RECEIVED:
                // Only the first version report is acted on; repeats from polling return without
                // changing the screen.
                if (isFirmwareInfoRecieved)
                    return;
                isFirmwareInfoRecieved = true;
                deviceModel = HKDeviceManager.getInstance()
                        .getMainDeviceEngineModel();
                // Success needs a non-null available version that equals the speaker's version
                // string. For example, "2.1" and "2.1" succeed, while a null available version
                // always takes the failure branch.
                if (HKDeviceManager.getInstance().getMainSpeakerFirmwareVersionAvailable() != null &&
                        HKDeviceManager.getInstance().getMainSpeakerFirmwareVersionAvailable().equals(deviceModel.getmFirmwareVersion())) {
                    Logger.d("RestartFragment onEngineResult() FIRMWARE_VERSION_RECEIVED Restart success , live version = "
                            + HKDeviceManager.getInstance().getMainSpeakerFirmwareVersionAvailable() +
                            " speaker = " + deviceModel.getmFirmwareVersion());
                    // Skipped when detached, so a late report after leaving the screen changes
                    // nothing.
                    if (getActivity() != null && isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (HKBaseActivity.getBaseActivity() != null)
                                    HKBaseActivity
                                            .getBaseActivity()
                                            .customEventTracking(
                                                    "Upgrading Screen",
                                                    "",
                                                    3,
                                                    "OTA_Completed");
                                setStartedLayout(true);

                                HKBaseActivity
                                        .getBaseActivity()
                                        .eventTracking(
                                                "Upgrading Screen",
                                                getResources()
                                                        .getString(
                                                                R.string.firmware_restart_success));
                            }

                        });
                    }

                } else {

                    // On mismatch, the failure screen is shown on the UI thread, since this result
                    // may arrive from the polling timer's thread.
                    if (getActivity() != null && isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (HKBaseActivity.getBaseActivity() != null)
                                    HKBaseActivity
                                            .getBaseActivity()
                                            .customEventTracking(
                                                    "Upgrading Screen",
                                                    "",
                                                    3,
                                                    "OTA_Upgrade_Failed");
                                Logger.d("RestartFragment onEngineResult() FIRMWARE_VERSION_RECEIVED FAILED");
                                showFailedScreen("OTA_UPGRADE_VERSION_NOT_MATCHED");
                            }


                        });
                    }

                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 final Intent data) {

        switch (requestCode) {
            case DIALOG_OK:
                // RESULT_CANCELED and any code other than RESULT_OK are ignored.
                if (resultCode != Activity.RESULT_CANCELED) {
                    if (resultCode == Activity.RESULT_OK) {
                        // Stops the countdown before leaving, so it won't tick against a detached
                        // fragment.
                        if (estimatedTimer != null && estimatedTimerTask != null) {
                            estimatedTimer.cancel();
                            estimatedTimerTask.cancel();
                            estimatedTimerTask = null;
                            estimatedTimer = null;
                        }
                        // Pops the top back stack entry, then opens the scanning screen.
                        onBackPress(getFragmentManager()
                                .getBackStackEntryCount() - 1);
                        HKBaseActivity
                                .getBaseActivity()
                                .replaceFragmentNoAnimation(
                                        ScanningBLEDeviceFragment.TAG,
                                        null, true);
                    }
                }
                break;

            default:
                break;

        }
    }

    /**
     * This does nothing without a main device or when its product lacks FIRMWARE_UPDATE_SUPPORT.
     * In that case polling keeps running until the 6-minute timeout shows the failure screen.
     */
    private void getFirmwareVersion() {

        Logger.d("GET FIRMWARE VERSION CALLED :");

        // Reloads the main device model on every poll, so a device that reappears after restart is
        // picked up.
        deviceModel = HKDeviceManager.getInstance().getMainDeviceEngineModel();
        if (deviceModel != null) {

            if (ProductFeatureListParser.isFeatureSupported(
                    deviceModel.getProductId(),
                    Feature.FIRMWARE_UPDATE_SUPPORT)) {

                // If the version is already known, FIRMWARE_VERSION_RECEIVED is raised through
                // whichever operation is current on the model. Otherwise this fragment's operation
                // is made current and a version request is sent.
                if (deviceModel.getmFirmwareVersion() != null) {
                    deviceModel
                            .getCurrentOperation()
                            .getResult()
                            .setResultCode(
                                    ResultCode.FIRMWARE_VERSION_RECEIVED);
                } else {
                    deviceModel
                            .setCurrentOperation(mFirmwareVersionOperation);
                    mFirmwareVersionOperation
                            .performOperation(
                                    RestartFragment.this,
                                    mFirmwareVersionOperation,
                                    HKDeviceManager
                                            .getInstance()
                                            .getMainDeviceEngineModel());
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.get_started_button:
                HKBaseActivity.getBaseActivity()
                        .eventTracking("Upgrading Screen",
                                getResources()
                                        .getString(R.string.get_started_click),
                                getResources()
                                        .getString(R.string.get_started_click));
                // When the dashboard fragment is in the manager, back goes two entries down (count
                // - 2), skipping one entry above it. Otherwise it goes to count - 1.
                int backcount = getFragmentManager().getBackStackEntryCount();

                if (getFragmentManager().findFragmentByTag(
                        "DashboardHomeFragment") != null) {
                    super.onBackPress(backcount - 2);
                } else {
                    super.onBackPress(backcount - 1);
                }
                break;


        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending timeout runnable so it cannot replace fragments after destruction.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (estimatedTimer != null) {
            estimatedTimer.cancel();
        }
        // Reads the field once, because the polling task can null it from its own thread.
        Timer pollingTimer = reqFirmwareInfoTimer;
        if (pollingTimer != null) {
            pollingTimer.cancel();
        }
    }

    public void onBackPressed() {
        // Back presses are ignored until either a success or a failure outcome has set the flag.
        if (isUpgradeSuccess) {
            onBackPress(getFragmentManager()
                    .getBackStackEntryCount() - 1);
        }
    }

}
