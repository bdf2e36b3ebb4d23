/*
 * Runs the speaker firmware update screen. When the view is created it starts downloading firmware
 * for the main device's product id, and it shows download progress and remaining time on a
 * circular indicator. On DOWNLOAD_COMPLETE it starts the upgrade operation, which shares the same
 * download result. Engine results reach onEngineResult, which opens a restart or failure fragment,
 * or shows or dismisses an unplugged dialog. The cancel button and back press open a confirmation
 * dialog whose answer returns through onActivityResult; that code cancels the download or the
 * upgrade depending on the device model's current operation.
 */
package com.quavorio.hkconnectplus.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.engine.constants.Feature;
import com.quavorio.hkconnectplus.engine.constants.ResultCode;
import com.quavorio.hkconnectplus.engine.logger.Logger;
import com.quavorio.hkconnectplus.engine.managers.DeviceDiscoveryManager;
import com.quavorio.hkconnectplus.engine.managers.EngineManager;
import com.quavorio.hkconnectplus.engine.managers.HKDeviceManager;
import com.quavorio.hkconnectplus.engine.model.HKDeviceModel;
import com.quavorio.hkconnectplus.engine.operations.FirmwareCancelOperation;
import com.quavorio.hkconnectplus.engine.operations.FirmwareDownloadOperation;
import com.quavorio.hkconnectplus.engine.operations.FirmwareUpgradeOperation;
import com.quavorio.hkconnectplus.engine.result.BaseResult;
import com.quavorio.hkconnectplus.engine.result.FirmwareDownloadResult;
import com.quavorio.hkconnectplus.engine.utils.FileUtil;
import com.quavorio.hkconnectplus.logger.AppLogger;
import com.quavorio.hkconnectplus.ui.activities.DashboardActivity;
import com.quavorio.hkconnectplus.ui.activities.HKBaseActivity;
import com.quavorio.hkconnectplus.ui.customviews.UpgradingCircleIndicator;
import com.quavorio.hkconnectplus.utils.DisplayHelper;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives engine callbacks through onEngineResult and dialog answers through onActivityResult,
 * with this fragment as the dialogs' target. The device model's current operation tells which
 * phase is running: FirmwareDownloadOperation first, then FirmwareUpgradeOperation.
 */
public class UpgradingSpeakerFragment extends HKBaseFragment implements View.OnClickListener {
    public static final String TAG = "UpgradingSpeakerFragment";

    /** to judge dialog result */
    private static final int DIALOG_OK = 1;

    /**
     * Request code for the unplugged dialog. It differs from DIALOG_OK so onActivityResult can
     * tell the two dialogs' answers apart.
     */
    private static final int UNPLUGGED_DIALOG_OK = 101;

    private TextView timeEstimateTextView;
    private TextView mUpgradeProgressTextView;
    private UpgradingCircleIndicator upgradingCircleIndicator;
    private ImageView cancelImageView;
    private TextView mUpgradeMsg;
    private TextView timeUnitTextView;
    private TextView remainTimeTextView;
    private TextView mUpgradingDownloadTextView;
    private LinearLayout timeRemainingLayout;

    /** firmware upgrade Operation object, retrieve result from this object */
    private FirmwareUpgradeOperation firmwareUpgradeOperation;
    private FirmwareCancelOperation firmwareCancelOperation;
    private FirmwareDownloadOperation mDownloadFirmwareOperation;
    private FirmwareDownloadResult mDownloadFirmwareResult;

    private InputDialogFragment inputDialogFragment;
    private UnPluggedDialogFragment unPluggedDialogFragment;

    private Date nextUpgradeCallTime;
    private Date upgradePreviousCallTime;
    private long timeDifferencebetweenUpgradeCall;

    /** device engine model */
    private HKDeviceModel HKDeviceModel;
    /**
     * Read and set in onCreateView; FIRMWARE_DOWNLOAD_FAILED is the only place that resets it to
     * false.
     */
    private boolean isDownloadFirmwareFailed;
    /**
     * Set when the user confirms cancelling outside the download phase. onDestroy reads it so it
     * does not send the cancel operation a second time.
     */
    private boolean isManualUpgradeCancel;
    /**
     * Set on BATTERY_STATUS_UNPLUGGED so onResume can show the unplugged dialog again if the
     * screen was away. It is cleared on success, failure, NO_INTERNET and after onResume shows the
     * dialog.
     */
    private boolean isOtaBackground;
    private Date downLoadComplete;

    private View rootView;

    /**
     * Gate for showOtaInBackgroundPopup. It is true between an unplugged result and the next
     * plugged result.
     */
    private boolean isSpeakerUnplugged;

    /**
     * 60,000 ms, used as both the first delay and the repeat period of the charge state timer.
     */
    private final long DELAY_CHARGE_STATE_CHECK = 60 * 1000;

    /**
     * May be null after several cancel paths, so every use checks for null first. A cancelled
     * java.util.Timer cannot schedule again, so onActivityResult builds a fresh one before
     * scheduling.
     */
    private Timer chargeStateCheckTimer = new Timer();

    private Dialog unPluggedDialog;
    /**
     * Set when the confirmation dialog returns OK. While it is set, a later
     * FIRMWARE_DOWNLOAD_FAILED does not switch to the failure fragment. onResume resets it.
     */
    private boolean isYesButtonPressed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registers as the current view and loads the main device model. If there is no model, the
        // bare layout is returned with no views bound and no download started.
        super.updateCurrentView(this);
        HKDeviceModel = HKDeviceManager.getInstance().getMainDeviceEngineModel();

        View view = inflater.inflate(R.layout.fragment_speaker_upgrading,
                container, false);
        if (HKDeviceModel == null) {
            return view;
        }

        upgradingCircleIndicator = view
                .findViewById(R.id.circle_filling_progress_bar);
        mUpgradeProgressTextView = view
                .findViewById(R.id.upgrading_progress_text_view_value);
        mUpgradingDownloadTextView = view.findViewById(R.id.upgrade_download_textview);
        mUpgradeMsg = view.findViewById(R.id.upgrade_msg);
        cancelImageView = view.findViewById(R.id.cross_image_view);
        timeEstimateTextView = view
                .findViewById(R.id.estmate_time_msg_txt_view);
        remainTimeTextView = view
                .findViewById(R.id.remain_time_txtview);
        timeUnitTextView = view
                .findViewById(R.id.time_unit_txtview);
        timeRemainingLayout = view
                .findViewById(R.id.estmate_time_ll);

        // The leading space separates the name from the text around it. For a name "X" the message
        // becomes first part + " X" + second part + " X" + ".".
        String spk_name = " " + HKDeviceModel.getDeviceName();
        String updatingMsg = getText(R.string.upgrading_msg) + spk_name
                + getText(R.string.upgrading_msg_next_part) + spk_name + ".";
        mUpgradeMsg.setText(updatingMsg);
        cancelImageView.setOnClickListener(this);
        initShowFillingCircle();

		/*
         * download the firmware; when the download finishes the
		 * callback resultCode is DOWNLOAD_COMPLETE
		 */
        String url = Feature.getReleaseUpdateURL((HKDeviceModel
                .getProductId()));

        // This flag is inverted from its name: it is set right after the first download starts, so
        // a recreated view does not start a second download and keeps the running operation and
        // its result. FIRMWARE_DOWNLOAD_FAILED clears it, so only a later onCreateView after a
        // failure downloads again.
        if (!isDownloadFirmwareFailed) {
            mDownloadFirmwareOperation = new FirmwareDownloadOperation(url);
            downloadFirmware();
            isDownloadFirmwareFailed = true;

            // The result is created after performOperation is called and then attached to the
            // operation. startUpgrading later hands the same object to the upgrade operation.
            mDownloadFirmwareResult = new FirmwareDownloadResult();
            mDownloadFirmwareOperation.setResult(mDownloadFirmwareResult);
            mDownloadFirmwareResult
                    .setCurrentOperation(mDownloadFirmwareOperation);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers again with EngineManager as the current view. The cast below requires the host
        // to be a DashboardActivity, or it throws ClassCastException.
        EngineManager.getInstance().updateCurrentView(this);
        // hide the title bar
        ((DashboardActivity) getActivity()).getSupportActionBar().hide();
        // An unplugged result that arrived while the screen was away left isOtaBackground set, so
        // the dialog is shown here and the flag is cleared.
        if (isOtaBackground) {
            showOtaInBackgroundPopup();
            isOtaBackground = false;
        }
        isYesButtonPressed = false;
    }

    private void downloadFirmware() {
        // Setting the current operation before performing it matters: the download failure, A2DP
        // disconnect and cancel confirmation paths all check for FirmwareDownloadOperation to know
        // the download is still running.
        HKDeviceModel.setCurrentOperation(mDownloadFirmwareOperation);
        mDownloadFirmwareOperation
                .performOperation(this, mDownloadFirmwareOperation, HKDeviceModel);

    }

    /**
     * start upgrading
     */
    public void startUpgrading() {
        // Before the upgrade, drops bonded devices other than this device's mac key and stops the
        // LE scan. The cancel operation is built around this upgrade operation so onDestroy and
        // the cancel dialog can stop it.
        DeviceDiscoveryManager.getInstance().clearOtherBondedDevices(HKDeviceModel.getMacKey());
        DeviceDiscoveryManager.getInstance().stopLeScanDiscovery();

        firmwareUpgradeOperation = new FirmwareUpgradeOperation();
        firmwareCancelOperation = new FirmwareCancelOperation(firmwareUpgradeOperation);

        firmwareUpgradeOperation.setResult(mDownloadFirmwareResult);
        // From here the current operation is the upgrade, so cancel and failure paths take their
        // upgrade branch instead of the download branch.
        HKDeviceModel.setCurrentOperation(firmwareUpgradeOperation);
        this.firmwareUpgradeOperation
                .performOperation(this, firmwareUpgradeOperation, HKDeviceModel);
        if (HKBaseActivity.getBaseActivity() != null) {
            HKBaseActivity.getBaseActivity().customEventTracking("Upgrading Screen", "", 3, "OTA_Started");
        }
        HKDeviceManager.getInstance().setlastOperationOTA(true);
    }

    private void initShowFillingCircle() {
        if (getActivity() == null) {
            return;
        }
        // The 20 dp stroke is converted to pixels for this screen. The indicator then runs from 0
        // to 100 and starts empty, with the text "0%".
        int strokeWidth = DisplayHelper.dip2px(getActivity(), 20.0F);
        upgradingCircleIndicator.initCircleProgressBar(Color.rgb(126, 127, 130),
                Color.rgb(0, 170, 238), Paint.Cap.ROUND, strokeWidth);
        upgradingCircleIndicator.setMax(100);
        upgradingCircleIndicator.setProgress(0);
        mUpgradeProgressTextView.setText("0" + "%");
    }

    private void updateRemainingTime(int updateTime) {
        // Switches the label to the upgrading text whenever a remaining time arrives.
        mUpgradingDownloadTextView.setText(getString(R.string.upgrading));

        // updateTime is in milliseconds. For example, 45000 gives 45 with the seconds unit, while
        // 150000 gives 150 s, then 150 / 60 = 2 with the minutes unit, because integer division
        // drops the half minute.
        int remainTime = updateTime / 1000;
        if (remainTime < 60) {
            timeUnitTextView.setText(R.string.time_unit_sec);
        } else {
            timeUnitTextView.setText(R.string.time_unit_min);
            remainTime = remainTime / 60;
        }

        timeRemainingLayout.setVisibility(View.VISIBLE);
        try {
            remainTimeTextView.setText(remainTime + "");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * update the upgrading progress bar and description
     *
     * @param percent
     */
    public void updateProgressValue(int percent) {
        Logger.d("UpgradingSpeakerFragment " + "updateProgressValue() Download Length UI update current " + percent);
        // The incoming percent is halved, so a full download of 100 fills the indicator only to
        // 50, and 80 shows as 40%.
        upgradingCircleIndicator.setProgress(percent / 2);
        mUpgradeProgressTextView.setText((percent / 2) + "%");
    }

    /**
     * handle engine results: progress, remaining time, download and upgrade outcomes
     */
    @Override
    public void onEngineResult(BaseResult result) {

        super.onEngineResult(result);
        // One bundle is shared by all cases and carries the arguments for whichever fragment
        // replaces this one.
        final Bundle bundle = new Bundle();

        Log.d("OtaBackground", "Called");

        switch (result.getResultCode()) {
            case OTA_SUCCESS:
                isOtaBackground = false;
                // On success, an open unplugged dialog is closed first. The device name then goes
                // under DEVICE_KEY to RestartFragment.
                if (null != unPluggedDialogFragment && unPluggedDialogFragment.isVisible()) {
                    unPluggedDialogFragment.dismiss();
                    unPluggedDialogFragment = null;
                }
                HKBaseActivity.getBaseActivity().eventTracking("Upgrading Screen", getResources().getString(R.string.ota_upgrade_success));
                Logger.d("UpgradingSpeakerFragment " + "onEngineResult() OTA  Complete finish");
                bundle.putString("DEVICE_KEY", HKDeviceModel.getDeviceName());
                HKBaseActivity.getBaseActivity().replaceFragmentNoAnimation("RestartFragment", bundle, true);
                HKBaseActivity.getBaseActivity().customEventTracking("Upgrading Screen", "", 3, "OTA_Success");
                break;

            case OTA_FAIL:
                isOtaBackground = false;
                HKBaseActivity.getBaseActivity().eventTracking("Upgrading Screen", getResources().getString(R.string.ota_fail));
                Logger.d("UpgradingSpeakerFragment " + "onEngineResult() OTA  Fail");
                // The charge state timer is stopped here only when the unplugged dialog was
                // visible. Any open cancel dialog is also closed before switching to the failure
                // fragment with RESTART_FAILED.
                if (null != unPluggedDialogFragment && unPluggedDialogFragment.isVisible()) {
                    unPluggedDialogFragment.dismiss();
                    unPluggedDialogFragment = null;
                    if (chargeStateCheckTimer != null) {
                        chargeStateCheckTimer.cancel();
                    }
                    chargeStateCheckTimer = null;
                }
                if (null != inputDialogFragment && inputDialogFragment.isVisible()) {
                    inputDialogFragment.dismiss();
                    inputDialogFragment = null;
                }
                bundle.putString("FAIL", "RESTART_FAILED");
                HKBaseActivity.getBaseActivity().replaceFragmentNoAnimation("DownloadUpgradeFailedFragment", bundle, true);
                HKBaseActivity.getBaseActivity().customEventTracking("Upgrading Screen", "", 3, "OTA_Upgrade_Failed");
                break;

            case DOWNLOAD_COMPLETE:
                Logger.d("UpgradingSpeakerFragment " + "onEngineResult() firmware download finish");
                HKBaseActivity.getBaseActivity().eventTracking("Upgrading Screen", getResources().getString(R.string.firmware_download_complete));
                // Download finished, so the upgrade starts on the same device model and the same
                // download result.
                startUpgrading();
                break;

            case FIRMWARE_DOWNLOAD_FAILED:
                // While still in the download phase, an interrupted download thread ends the case
                // with nothing changed and no failure screen.
                if (HKDeviceModel != null
                        && HKDeviceModel.getCurrentOperation() instanceof FirmwareDownloadOperation) {
                    boolean downloadInterrupted = mDownloadFirmwareOperation.IsDownloadThreadInterrupted();
                    if (downloadInterrupted) {
                        break;
                    }
                }

                // Clearing the flag lets the next onCreateView start a fresh download. If the user
                // has already confirmed cancel, the failure fragment is not shown.
                isDownloadFirmwareFailed = false;
                if (HKBaseActivity.getBaseActivity() != null) {
                    HKBaseActivity.getBaseActivity().customEventTracking("Upgrading Screen", "", 3, "OTA_Download_Failed");
                }
                Logger.d("UpgradingSpeakerFragment " + "onEngineResult() Firmware download failed");
                if (null != unPluggedDialogFragment && unPluggedDialogFragment.isVisible()) {
                    unPluggedDialogFragment.dismiss();
                    unPluggedDialogFragment = null;
                }
                bundle.putString("FAIL", "DOWNLOAD_FIRMWARE_FAILED");
                if (!isYesButtonPressed) {
                    isOtaBackground = false;
                    HKBaseActivity.getBaseActivity().replaceFragmentNoAnimation("DownloadUpgradeFailedFragment", bundle, true);
                }
                break;

            case PROGRESS_BAR_CHANGED:
                // Only download results carry progress here. The views are updated through
                // runOnUiThread, and isAdded is checked inside the runnable because the fragment
                // may be detached by the time it runs.
                if (result.getCurrentOperation() instanceof FirmwareDownloadOperation) {
                    final int progressValue = ((FirmwareDownloadResult) result)
                            .getmProgressValue();
                    Logger.d("UpgradingSpeakerFragment " + "onEngineResult() Download Lenght UI current " + progressValue);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    updateProgressValue(progressValue);
                                }
                            }
                        });
                    }

                }
                break;

            case REMAING_TIME:

                // Same pattern as the progress case: the remaining time is cast from the download
                // result and applied on the UI thread only while the fragment is added.
                if (result.getCurrentOperation() instanceof FirmwareDownloadOperation) {
                    final int remainTime = (int) ((FirmwareDownloadResult) result)
                            .getRemainUpdateTime();

                    if (getActivity() != null) {

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    updateRemainingTime(remainTime);
                                }
                            }
                        });
                    }

                }
                break;

            case A2DP_DISCONNECTED:
                // A lost A2DP connection cancels the download if it is still running. It is then
                // handled like an upgrade failure: the dialog and timer are closed and the
                // RESTART_FAILED failure screen opens.
                if (HKDeviceModel != null && HKDeviceModel.getCurrentOperation() instanceof FirmwareDownloadOperation) {
                    mDownloadFirmwareOperation.cancelDownloadFirmware();
                }
                if (null != unPluggedDialogFragment && unPluggedDialogFragment.isVisible()) {
                    unPluggedDialogFragment.dismiss();
                    unPluggedDialogFragment = null;

                    if (chargeStateCheckTimer != null) {
                        chargeStateCheckTimer.cancel();
                    }
                    chargeStateCheckTimer = null;
                }
                HKBaseActivity.getBaseActivity().eventTracking(
                        "Upgrading Screen", getResources().getString(R.string.ota_fail));
                bundle.putString("FAIL", "RESTART_FAILED");
                HKBaseActivity.getBaseActivity().replaceFragmentNoAnimation("DownloadUpgradeFailedFragment", bundle, true);
                HKBaseActivity.getBaseActivity().customEventTracking("Upgrading Screen", "", 3, "OTA_Upgrade_Failed");
                break;

            case BATTERY_STATUS_UNPLUGGED:

                // Sets both flags before showing the dialog, so onResume can show it again if the
                // fragment was not on screen.
                isSpeakerUnplugged = true;
                isOtaBackground = true;
                showOtaInBackgroundPopup();
                break;
            case BATTERY_STATUS_PLUGGED:
                // Plugging back in stops the repeating unplugged check and closes the unplugged
                // dialog.
                isSpeakerUnplugged = false;
                if (chargeStateCheckTimer != null) {
                    chargeStateCheckTimer.cancel();
                    chargeStateCheckTimer = null;
                }
                if (null != unPluggedDialogFragment && unPluggedDialogFragment.isVisible()) {
                    unPluggedDialogFragment.dismiss();
                    unPluggedDialogFragment = null;
                }
                break;

            case NO_INTERNET:
                // No internet only clears the background flag. The screen is left as it is.
                isOtaBackground = false;
                break;
            default:
                break;

        }

    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            // The cross button opens the same confirmation dialog as back press. Its answer comes
            // back to onActivityResult under DIALOG_OK.
            case R.id.cross_image_view:
                HKBaseActivity.getBaseActivity().eventTracking(
                        "Upgrading Screen",
                        getResources().getString(R.string.cross_btn_clkd),
                        getResources().getString(R.string.cross_btn_clkd));

                inputDialogFragment = new InputDialogFragment();
                inputDialogFragment.setTargetFragment(this, DIALOG_OK);
                inputDialogFragment.show(getFragmentManager(), TAG);
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If the screen is destroyed during the upgrade and the user did not cancel, the cancel
        // operation is sent here. The manual cancel path has already sent it, which is why that
        // path sets isManualUpgradeCancel first.
        if (!isManualUpgradeCancel) {
            if (HKDeviceModel != null
                    && HKDeviceModel.getCurrentOperation() instanceof FirmwareUpgradeOperation) {
                firmwareCancelOperation.performOperation(this, firmwareCancelOperation, HKDeviceModel);

            }
        }
        // Closes an open unplugged dialog and stops the charge state timer, so neither outlives
        // the fragment.
        if (null != unPluggedDialogFragment && unPluggedDialogFragment.isVisible()) {
            unPluggedDialogFragment.dismiss();
        }
        if (chargeStateCheckTimer != null) {
            chargeStateCheckTimer.cancel();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads the main device model before acting, and ignores the result when there is no
        // model.
        HKDeviceModel = HKDeviceManager.getInstance().getMainDeviceEngineModel();
        if (HKDeviceModel == null) {
            return;
        }
        AppLogger.i("onActivityResult UpgradingSpeakerFragment ");
        switch (requestCode) {
            case DIALOG_OK:

                // On OK during the download phase, the download is cancelled, and the back stack
                // is popped only while DeviceDiscoveryManager reports the app as running.
                if (Activity.RESULT_OK == resultCode) {
                    isYesButtonPressed = true;
                    if (HKDeviceModel != null
                            && HKDeviceModel.getCurrentOperation() instanceof FirmwareDownloadOperation) {

                        mDownloadFirmwareOperation.cancelDownloadFirmware();

                        AppLogger.i("UpgradingSpeakerFragment" + getFragmentManager().toString());
                        if (null != DeviceDiscoveryManager.getInstance() && DeviceDiscoveryManager.getInstance().isAppRunning) {
                            getFragmentManager().popBackStack();
                        }
                    } else {
                        if (HKBaseActivity.getBaseActivity() != null) {
                            HKBaseActivity.getBaseActivity().customEventTracking("Upgrading Screen", "", 3, "OTA_Cancelled");
                        }
                        AppLogger.i("Upgrade cancle Call " + isManualUpgradeCancel);
                        // Outside the download phase, the flag is set before the cancel operation
                        // runs so onDestroy does not repeat it. Downloaded files are deleted, the
                        // engine stops and LE scanning restarts before the screen moves to
                        // ScanningBLEDeviceFragment.
                        isManualUpgradeCancel = true;
                        FileUtil.deleteAllFile();

                        HKDeviceModel.setCurrentOperation(firmwareCancelOperation);
                        firmwareCancelOperation.performOperation(this, firmwareCancelOperation, HKDeviceModel);
                        EngineManager.getInstance().stop();
                        DeviceDiscoveryManager.getInstance().startLeScanDiscovery();
                        AppLogger.i("Upgrade cancle Called");
                        onBackPress(getFragmentManager().getBackStackEntryCount() - 1);
                        HKBaseActivity.getBaseActivity().replaceFragmentNoAnimation("ScanningBLEDeviceFragment", null, true);
                    }
                }
                break;
            case UNPLUGGED_DIALOG_OK:
                if (Activity.RESULT_OK == resultCode) {
                    // OK on the unplugged dialog restarts the check from scratch. Any old timer is
                    // cancelled and replaced, because a cancelled Timer rejects new tasks.
                    if (chargeStateCheckTimer != null) {
                        chargeStateCheckTimer.cancel();
                    }
                    chargeStateCheckTimer = null;
                    chargeStateCheckTimer = new Timer();
                    startChargeStateCheckTimer();
                }
                break;

            default:
                break;
        }

    }

    private void startChargeStateCheckTimer() {

        // The task runs on the Timer's own thread and only posts BATTERY_STATUS_UNPLUGGED to
        // DeviceDiscoveryManager. The first run comes after 60 s, then once every 60 s until the
        // timer is cancelled.
        TimerTask updateTask = new TimerTask() {
            public void run() {
                DeviceDiscoveryManager.getInstance().setResult(ResultCode.BATTERY_STATUS_UNPLUGGED);
            }
        };
        if (chargeStateCheckTimer != null) {

            // start plugging timer
            chargeStateCheckTimer.schedule(
                    updateTask, DELAY_CHARGE_STATE_CHECK, DELAY_CHARGE_STATE_CHECK);
        }
    }

    /**
     * Back press does nothing while the unplugged dialog is showing. Otherwise it opens the same
     * cancel confirmation as the cross button.
     */
    public void onBackPressed() {

        if (null != unPluggedDialogFragment && unPluggedDialogFragment.isVisible()) {
            return;
        } else {
            inputDialogFragment = new InputDialogFragment();
            inputDialogFragment.setTargetFragment(this, DIALOG_OK);
            inputDialogFragment.show(getFragmentManager(), TAG);

        }
    }

    private void showOtaInBackgroundPopup() {
        // Skips the dialog when the device list is empty or an unplugged dialog is already
        // visible, so duplicates are not stacked. It shows the dialog only while the speaker is
        // marked unplugged, targeted at UNPLUGGED_DIALOG_OK.
        if (HKDeviceManager.getInstance().getDeviceListSize() <= 0) {
            return;
        }
        if (null != unPluggedDialogFragment && unPluggedDialogFragment.isVisible()) {
            return;
        } else {
            if (isSpeakerUnplugged) {
                Logger.d("UpgradingSpeakerFragment" + "Unplugged dialog is display");
                HKBaseActivity.getBaseActivity().eventTracking("Upgrading Screen", getResources().getString(R.string.unplugged_dialog_disply), getResources().getString(R.string.unplugged_dialog_disply));
                unPluggedDialogFragment = new UnPluggedDialogFragment();
                unPluggedDialogFragment.setTargetFragment(this, UNPLUGGED_DIALOG_OK);
                unPluggedDialogFragment.show(getFragmentManager(), TAG);
            }
        }
    }
}
