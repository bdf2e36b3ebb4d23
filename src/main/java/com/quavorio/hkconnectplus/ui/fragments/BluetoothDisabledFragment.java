/*
 * Shows a screen asking the user to turn Bluetooth on, with a button that opens the system
 * Bluetooth settings. When the engine reports BLUETOOTH_ENABLED, it checks the device manager's
 * flag for whether the last operation was an over-the-air update. If it was, it clears the flag
 * and shows the upgrade-failed screen with status "RESTART_FAILED". Otherwise it either asks for
 * location permission when GPS is off, or replaces itself with the BLE scanning screen.
 */
package com.quavorio.hkconnectplus.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.engine.managers.HKDeviceManager;
import com.quavorio.hkconnectplus.engine.result.BaseResult;
import com.quavorio.hkconnectplus.logger.AppLogger;
import com.quavorio.hkconnectplus.ui.activities.DashboardActivity;
import com.quavorio.hkconnectplus.ui.activities.HKBaseActivity;
import com.quavorio.hkconnectplus.ui.customviews.CustomFontTextView;

public class BluetoothDisabledFragment extends HKBaseFragment implements View.OnClickListener {

    public static final String TAG = "BluetoothDisabledFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.updateCurrentView(this);
        View view = inflater.inflate(R.layout.fragment_disable_bluetooth,
                container, false);
        CustomFontTextView turnOnBluetooth = view.findViewById(R.id.turn_on_bluetooth);
        turnOnBluetooth.setOnClickListener(this);
        analyticsTracking();
        return view;
    }

    /**
     * Called from both onCreateView and onActivityCreated, so one creation of the fragment can
     * report this screen name twice.
     */
    public void analyticsTracking() {
        HKBaseActivity.getBaseActivity().setScreenName("No bluetooth Screen");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isAdded()) {
            analyticsTracking();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.turn_on_bluetooth:
                HKBaseActivity.getBaseActivity().eventTracking(TAG, getResources().getString(R.string.turn_on_bluetooth), getResources().getString(R.string.turn_on_bluetooth));
                Intent bluetoothSettings = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                // Started from the host activity with request code 1, so Android delivers the
                // settings result to the activity's onActivityResult, not to this fragment's.
                getActivity().startActivityForResult(bluetoothSettings, 1);
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the host to be a DashboardActivity; any other host throws
        // ClassCastException here.
        if (isAdded()) {
            ((DashboardActivity) getActivity()).getSupportActionBar().hide();
        }
    }

    @Override
    public void onEngineResult(BaseResult result) {
        super.onEngineResult(result);
        switch (result.getResultCode()) {
            case BLUETOOTH_ENABLED:
                try {
                    // The flag takes priority over the GPS check. After an update, a restored
                    // Bluetooth link leads to the failure screen, never to scanning.
                    if (HKDeviceManager.getInstance().getLastOperationOTA()) {
                        HKDeviceManager.getInstance().setlastOperationOTA(false);
                        Bundle bundle = new Bundle();
                        // "FAIL" is the key DownloadUpgradeFailedFragment.onCreate reads, and
                        // "RESTART_FAILED" makes it show the connection-failed message.
                        bundle.putString("FAIL", "RESTART_FAILED");
                        HKBaseActivity.getBaseActivity().replaceFragmentNoAnimation(DownloadUpgradeFailedFragment.TAG, bundle, true);
                    } else {
                        // With no activity attached, the GPS check is skipped and the code goes
                        // straight to scanning.
                        if (getActivity() != null && !((DashboardActivity) getActivity()).isGPSEnabled()) {
                            ((DashboardActivity) getActivity()).askForLocationPermission();
                            // Returns without navigating, so this screen stays up while permission
                            // is requested.
                            return;
                        }
                        HKBaseActivity.getBaseActivity().replaceFragmentNoAnimation("ScanningBLEDeviceFragment", null, true);
                    }
                } catch (Exception e) {
                    // Any exception from the managers or the navigation is only logged, prefixed
                    // with TAG, and no screen change happens.
                    AppLogger.e(TAG + e.getMessage());
                }
                break;

            default:
                break;
        }
    }
}
