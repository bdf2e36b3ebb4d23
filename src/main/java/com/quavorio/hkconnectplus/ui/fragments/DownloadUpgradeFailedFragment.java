/*
 * Shows the failure screen for a firmware download, an over-the-air upgrade, a version mismatch or
 * a reconnect after upgrade. The case is chosen by the "FAIL" string in the arguments. onCreate
 * reads the status and takes the main device model, and onCreateView sets the messages and which
 * of the retry and cross controls show. onEngineResult switches the screen to "RESTART_FAILED"
 * when A2DP drops during a firmware download operation. The retry button, the cross and
 * onBackPressed all branch on that status string. Some branches open an InputDialogFragment whose
 * answer returns through onActivityResult under DIALOG_OK.
 */
package com.quavorio.hkconnectplus.ui.fragments;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.engine.managers.DeviceDiscoveryManager;
import com.quavorio.hkconnectplus.engine.managers.EngineManager;
import com.quavorio.hkconnectplus.engine.managers.HKDeviceManager;
import com.quavorio.hkconnectplus.engine.model.HKDeviceModel;
import com.quavorio.hkconnectplus.engine.operations.FirmwareDownloadOperation;
import com.quavorio.hkconnectplus.engine.result.BaseResult;
import com.quavorio.hkconnectplus.ui.activities.HKBaseActivity;

public class DownloadUpgradeFailedFragment extends HKBaseFragment implements
        View.OnClickListener {

    public static final String TAG = "DownloadUpgradeFailedFragment";
    private ImageView crossImageView;
    private TextView retryButton;
    private TextView failedMsgTextView;
    private TextView failedSecondmsgTextView;
    private FrameLayout frameLayout;
    private AnimationDrawable frameAnimation;
    /**
     * The field has the same name as its type, so inside this class the simple name HKDeviceModel
     * in an expression means this field.
     */
    private HKDeviceModel HKDeviceModel;
    /**
     * Holds one of "OTA_FAILED", "OTA_UPGRADE_VERSION_NOT_MATCHED", "DOWNLOAD_FIRMWARE_FAILED" or
     * "RESTART_FAILED". It must be non-null by onCreateView, because the switch there and the
     * equalsIgnoreCase calls in onClick dereference it.
     */
    private String failedStatus;
    private InputDialogFragment inputDialogFragment;
    /**
     * Request code passed to setTargetFragment for the dialog and matched again in
     * onActivityResult.
     */
    private static final int DIALOG_OK = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            failedStatus = getArguments().getString("FAIL");
        }
        // Taken once at creation. If the manager later changes its main device, this field still
        // refers to the earlier model.
        HKDeviceModel = HKDeviceManager.getInstance().getMainDeviceEngineModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.updateCurrentView(this);
        View view = inflater.inflate(R.layout.fragment_download_upgrade,
                container, false);
        crossImageView = view.findViewById(R.id.cross_image_view);
        retryButton = view.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(this);
        crossImageView.setOnClickListener(this);
        frameLayout = view
                .findViewById(R.id.downloading_framelayout);
        failedMsgTextView = view
                .findViewById(R.id.status_textview);
        failedSecondmsgTextView = view
                .findViewById(R.id.upgrade_download_textview);
        // Both OTA statuses turn the retry button into "got it" and hide the cross, so the user
        // can only acknowledge. A download failure shows both retry and cancel.
        switch (failedStatus) {
            case "OTA_FAILED":
            case "OTA_UPGRADE_VERSION_NOT_MATCHED":
                failedMsgTextView.setText(getText(R.string.upgrade_fail));
                failedSecondmsgTextView.setText(getText(R.string.upgrade_fail_msg));
                retryButton.setText(getText(R.string.help_screen_got_it_text));
                retryButton.setVisibility(View.VISIBLE);
                crossImageView.setVisibility(View.INVISIBLE);
                break;
            case "DOWNLOAD_FIRMWARE_FAILED":
                failedMsgTextView.setText(getText(R.string.download_fail));
                failedSecondmsgTextView.setText(getText(R.string.d_fail_msg));
                retryButton.setVisibility(View.VISIBLE);
                crossImageView.setVisibility(View.VISIBLE);
                break;
            case "RESTART_FAILED":
                // Shares connectionFailed with the A2DP-disconnect path in onEngineResult.
                connectionFailed();
                break;
            default:
                break;
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The frame layout's background must be an AnimationDrawable. If the cast throws, the
            // catch also skips hiding the action bar below.
            frameAnimation = (AnimationDrawable) frameLayout.getBackground();
            frameAnimation.start();
            if ((HKBaseActivity.getBaseActivity() != null) && (HKBaseActivity.getBaseActivity().getSupportActionBar() != null)) {
                HKBaseActivity.getBaseActivity().getSupportActionBar().hide();
            }
        }  catch (Exception e) {
            //nothing to do
        }


    }

    @Override
    public void onEngineResult(BaseResult result) {
        super.onEngineResult(result);
        switch (result.getResultCode()) {
            case A2DP_DISCONNECTED:
                // Reacts only while the device's current operation is a FirmwareDownloadOperation.
                // A2DP drops at other times leave the screen unchanged.
                if (HKDeviceModel != null && HKDeviceModel.getCurrentOperation() instanceof FirmwareDownloadOperation) {
                    // Changing the status here also changes what the retry button, the cross and
                    // back press do afterwards.
                    failedStatus = "RESTART_FAILED";
                    connectionFailed();
                }
                break;

            default:
                break;
        }
    }

    private void connectionFailed() {
        retryButton.setText(getText(R.string.help_screen_got_it_text));
        retryButton.setVisibility(View.VISIBLE);
        crossImageView.setVisibility(View.INVISIBLE);
        failedMsgTextView.setText(getText(R.string.connection_failed));
        if (HKDeviceModel != null) {
            String deviceName = HKDeviceModel.getDeviceName();
            SpannableString firstMessage = new SpannableString(
                    getText(R.string.restart_failed_msg1) + " "
                            + HKDeviceModel.getDeviceName() + " ");
            // The bold span covers only the device name. For example, if msg1 is 10 characters and
            // the name is 6, the text holds msg1 at 0–9, a space at 10 and the name at 11–16, so
            // the span is [11, 17).
            firstMessage.setSpan(new StyleSpan(Typeface.BOLD), getText(R.string.restart_failed_msg1).length() + 1, deviceName.length() + getText(R.string.restart_failed_msg1).length() + 1, 0);
            SpannableString secondMessage = new SpannableString(
                    getText(R.string.restart_failed_msg2));
            SpannableString completeMessage = new SpannableString(
                    TextUtils.concat(firstMessage, secondMessage));
            failedSecondmsgTextView.setText(completeMessage);
            if (HKBaseActivity.getBaseActivity() != null) {
                // The analytics event is sent only when a device model exists, since it sits
                // inside the null check.
                HKBaseActivity.getBaseActivity().customEventTracking("Upgrading Screen", "", 3, "OTA_Connection_Failed");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.retry_button:
                FragmentManager fragmentManager = getFragmentManager();
                if (failedStatus.equalsIgnoreCase("OTA_FAILED")) {
                    // The OTA failure branch hands the base fragment one less than the back stack
                    // count, then stops the engine.
                    onBackPress(fragmentManager.getBackStackEntryCount() - 1);
                    EngineManager.getInstance().stop();
                } else if (failedStatus.equalsIgnoreCase("RESTART_FAILED")) {
                    onBackPress(fragmentManager.getBackStackEntryCount() - 1);
                    EngineManager.getInstance().stop();
                    // After a restart failure, LE scanning is restarted once the engine is
                    // stopped.
                    DeviceDiscoveryManager.getInstance().startLeScanDiscovery();
                } else if (failedStatus.equalsIgnoreCase("OTA_UPGRADE_VERSION_NOT_MATCHED")) {
                    // If the main device reports isRetDevInfosFound, the code calls onBackPress(3)
                    // and leaves the engine running. Otherwise it behaves like "OTA_FAILED".
                    if (HKDeviceManager.getInstance() != null && HKDeviceManager.getInstance().getMainDeviceEngineModel() != null && HKDeviceManager.getInstance().getMainDeviceEngineModel().isRetDevInfosFound()) {
                        onBackPress(3);
                    } else {
                        onBackPress(fragmentManager.getBackStackEntryCount() - 1);
                        EngineManager.getInstance().stop();
                    }
                } else {
                    // "DOWNLOAD_FIRMWARE_FAILED" and any other status end up retrying.
                    retryOrContinueToDownloadFirmware();
                }
                break;
            case R.id.cross_image_view:
                HKBaseActivity.getBaseActivity().eventTracking("Upgrading Screen", getResources().getString(R.string.cancel_upgrade_click), getResources().getString(R.string.cancel_upgrade_click));
                // For a restart failure the cross stops the animation and sends the user to BLE
                // scanning instead of asking for confirmation.
                if (failedStatus.equalsIgnoreCase("RESTART_FAILED")) {
                    if (frameAnimation != null) {
                        frameAnimation.stop();
                    }
                    onBackPress(getFragmentManager().getBackStackEntryCount() - 1);
                    HKBaseActivity.getBaseActivity().replaceFragmentNoAnimation("ScanningBLEDeviceFragment", null, true);
                } else if (failedStatus.equals("DOWNLOAD_FIRMWARE_FAILED")) {
                    inputDialogFragment = new InputDialogFragment();
                    inputDialogFragment.setTargetFragment(this, DIALOG_OK);
                    // Targets this fragment with DIALOG_OK, so the dialog's result arrives in
                    // onActivityResult below.
                    inputDialogFragment.show(getFragmentManager(), TAG);
                } else {
                    inputDialogFragment = new InputDialogFragment();
                    inputDialogFragment.setTargetFragment(this, DIALOG_OK);
                    inputDialogFragment.show(getFragmentManager(), TAG);
                }
                break;
            default:
                break;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // RESULT_OK calls onBackPress(2). RESULT_CANCELED retries only while the dialog is still
        // visible, and any other result code is ignored.
        if (requestCode == DIALOG_OK) {
            if (resultCode == Activity.RESULT_OK) {
                super.onBackPress(2);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (inputDialogFragment.isVisible()) {
                    inputDialogFragment.dismiss();
                    retryOrContinueToDownloadFirmware();
                }
            }
        }
    }

    private void retryOrContinueToDownloadFirmware() {
        // The retry event is tracked even when the pop below is skipped.
        HKBaseActivity.getBaseActivity().eventTracking("Upgrading Screen", getResources().getString(R.string.retry_click), getResources().getString(R.string.retry_click));
        // This fragment is popped only while the discovery manager exists and reports the app as
        // running.
        if (DeviceDiscoveryManager.getInstance() != null && DeviceDiscoveryManager.getInstance().isAppRunning) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        setTargetFragment(null, -1);
    }

    public void onBackPressed() {
        // Unlike onClick, this path tolerates a null status, which falls to the dialog branch. A
        // restart failure leads to scanning, and any other status asks for confirmation.
        if (failedStatus != null && failedStatus.equalsIgnoreCase("RESTART_FAILED")) {
            if (frameAnimation != null) {
                frameAnimation.stop();
            }
            onBackPress(getFragmentManager().getBackStackEntryCount() - 1);
            HKBaseActivity.getBaseActivity().replaceFragmentNoAnimation("ScanningBLEDeviceFragment", null, true);
        } else {
            inputDialogFragment = new InputDialogFragment();
            inputDialogFragment.setTargetFragment(this, DIALOG_OK);
            inputDialogFragment.show(getFragmentManager(), TAG);
        }
    }
}
