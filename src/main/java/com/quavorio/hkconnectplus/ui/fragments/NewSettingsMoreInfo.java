/*
 * Settings info screen that shows the connected device's firmware version and the app version,
 * with links that open the EULA, privacy policy and open source activities. If the main device
 * model already holds a firmware version, it is shown at once. Otherwise a
 * FirmwareVersionOperation is sent to the device, and the text is filled in when onEngineResult
 * receives FIRMWARE_VERSION_RECEIVED. An RET_MFB_UPDATE result retries the request while the
 * version is still unknown. The close icon pops this screen off the back stack.
 */
package com.quavorio.hkconnectplus.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.engine.constants.Feature;
import com.quavorio.hkconnectplus.engine.logger.Logger;
import com.quavorio.hkconnectplus.engine.managers.HKDeviceManager;
import com.quavorio.hkconnectplus.engine.model.HKDeviceModel;
import com.quavorio.hkconnectplus.engine.operations.FirmwareVersionOperation;
import com.quavorio.hkconnectplus.engine.parser.ProductFeatureListParser;
import com.quavorio.hkconnectplus.engine.result.BaseResult;
import com.quavorio.hkconnectplus.engine.thread.CheckFirmwareUpdateAsyncTask;
import com.quavorio.hkconnectplus.ui.activities.EulaActivity;
import com.quavorio.hkconnectplus.ui.activities.HKBaseActivity;
import com.quavorio.hkconnectplus.ui.activities.OpenSourceActivity;
import com.quavorio.hkconnectplus.ui.activities.PrivacyPolicyNewActivity;

public class NewSettingsMoreInfo extends HKBaseFragment implements View.OnClickListener {
    public static final String TAG = NewSettingsMoreInfo.class.getSimpleName();
    private TextView appVersion,firmwareVersion;
    private ImageView crossIcon;
    private TextView mEualTV, privacy_area, mOpenSourceTV;
    /**
     * Re-read from HKDeviceManager on each engine result and each version request, rather than
     * kept from view creation.
     */
    private HKDeviceModel jblDeviceModel;
    private CheckFirmwareUpdateAsyncTask checkFirmwareUpdateAsyncTask;
    private FirmwareVersionOperation mFirmwareVersionOperation;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.updateCurrentView(this);
        View view = inflater.inflate(
                R.layout.new_fragment_settings_more_info, container, false);

        HKBaseActivity.getBaseActivity().setScreenName(" Settings More Info Screen");

        // A new operation object is made for each view. It is set as the device's current
        // operation just before it runs.
        mFirmwareVersionOperation = new FirmwareVersionOperation();

        firmwareVersion = view.findViewById(R.id.setting_firmware_version_txtView);
        appVersion = view.findViewById(R.id.setting_app_version_txtView);
        crossIcon = view.findViewById(R.id.more_settings_cross_img);
        crossIcon.setOnClickListener(this);

        // With no main device model, neither branch runs and the firmware field keeps its layout
        // text.
        if (HKDeviceManager.getInstance() != null && HKDeviceManager.getInstance().getMainDeviceEngineModel() != null)
        {
            if (HKDeviceManager.getInstance().getMainDeviceEngineModel().getmFirmwareVersion() != null )
            {
            firmwareVersion.setText(HKDeviceManager.getInstance().getMainDeviceEngineModel().getmFirmwareVersion());
            }
            else
            {
                getFirmwareVersion();
            }
        }

        appVersion.setText("1.2.3");

        mEualTV = view.findViewById(R.id.eula_area);
        mEualTV.setOnClickListener(this);

        privacy_area = view.findViewById(R.id.privacy_area);
        privacy_area.setOnClickListener(this);

        mOpenSourceTV = view.findViewById(R.id.open_source_area);
        mOpenSourceTV.setOnClickListener(this);

        return view;
    }

    @Override
    public void onEngineResult(BaseResult result)
    {
        // Base handling runs first, so disconnect and dialog events are processed even when this
        // fragment is no longer added.
        super.onEngineResult(result);

        jblDeviceModel = HKDeviceManager.getInstance().getMainDeviceEngineModel();
        // getActivity() and the views below are used only while the fragment is added to its
        // activity.
        if (!isAdded())
        {
            return;
        }
        switch (result.getResultCode())
        {
            case RET_MFB_UPDATE:
                Logger.d("MFB change received SpeakerRenameFragment");
                // Retries only while the version is still missing. Once it is known, further
                // RET_MFB_UPDATE results do nothing.
                if (jblDeviceModel != null && jblDeviceModel.getmFirmwareVersion() == null) {
                    getFirmwareVersion();
                }
                break;

            case FIRMWARE_VERSION_RECEIVED:
                Logger.d("Firmware version received SpeakerRenameFragment");
                if (jblDeviceModel != null && firmwareVersion != null) {
                    // The TextView is set on the UI thread through runOnUiThread, as the base
                    // class does for its log toast.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The field can be reassigned by a later engine result before this
                            // Runnable runs, so it is checked again here.
                            if (jblDeviceModel == null) {
                                return;
                            }
                            Logger.d("Firmware version received SpeakerRenameFragment Version received : INSIDE " + jblDeviceModel.getmFirmwareVersion());
                            firmwareVersion.setText(jblDeviceModel.getmFirmwareVersion());
                        }
                    });
                }
                break;
        }
    }

    private void getFirmwareVersion()
    {
        jblDeviceModel = HKDeviceManager.getInstance().getMainDeviceEngineModel();

        // The request is sent only when ProductFeatureListParser says the product supports
        // firmware update and the device info has been received. Otherwise nothing is sent, and
        // the field stays as it is until a later RET_MFB_UPDATE retries.
        if (jblDeviceModel != null &&
                (ProductFeatureListParser.isFeatureSupported(jblDeviceModel.getProductId(), Feature.FIRMWARE_UPDATE_SUPPORT)
                        && jblDeviceModel.isRetDevInfosFound()))
        {
            Logger.d("SpeakerRenameFragment GET FIRMWARE VERSION CALLED :");
            // Marking it as the current operation matters to the base class. An A2DP disconnect
            // during this operation is neither a firmware upgrade nor a download, so it sends the
            // app back to the scanning screen.
            jblDeviceModel.setCurrentOperation(mFirmwareVersionOperation);
            mFirmwareVersionOperation
                    .performOperation(
                            this,
                            mFirmwareVersionOperation,
                            HKDeviceManager.getInstance()
                                    .getMainDeviceEngineModel());
        }
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
    }


    @Override
    public void onDetach() {
        super.onDetach();

    }

    public void onButtonPressed(Uri uri) {

    }

    @Override
    public void onClick(View v) {
        // Clicks from views other than the four registered ones reach default and do nothing.
        switch (v.getId()) {

            case R.id.more_settings_cross_img:
                getFragmentManager().popBackStack();
                break;

            case R.id.eula_area:
                startActivity(new Intent(getActivity(), EulaActivity.class));
                break;

            case R.id.privacy_area:
                startActivity(new Intent(getActivity(), PrivacyPolicyNewActivity.class));
                break;

            case R.id.open_source_area:
                startActivity(new Intent(getActivity(), OpenSourceActivity.class));
                break;


            default:
                break;
        }
    }
}
