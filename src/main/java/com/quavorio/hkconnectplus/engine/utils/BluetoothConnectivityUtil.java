/*
 * Reacts to Bluetooth broadcasts: adapter on/off changes are reported to the current view handler,
 * and connection changes drive the discovery and device managers. When the adapter turns off, the
 * engine is stopped. A disconnect, or a connect to a different device, tears down the scan,
 * engine, socket and device list unless a firmware operation on the main device prevents it. Every
 * connect ends by marking Bluetooth connected and starting a scan for the new device, so any
 * teardown finishes before that scan begins.
 */
package com.quavorio.hkconnectplus.engine.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavorio.hkconnectplus.engine.constants.ResultCode;
import com.quavorio.hkconnectplus.engine.logger.Logger;
import com.quavorio.hkconnectplus.engine.managers.DeviceDiscoveryManager;
import com.quavorio.hkconnectplus.engine.managers.EngineManager;
import com.quavorio.hkconnectplus.engine.managers.HKDeviceManager;
import com.quavorio.hkconnectplus.engine.operations.FirmwareDownloadOperation;
import com.quavorio.hkconnectplus.engine.operations.FirmwareUpgradeOperation;
import com.quavorio.hkconnectplus.engine.result.BaseResult;

/**
 * The Class BluetoothConnectivityUtil.
 */
public class BluetoothConnectivityUtil extends BroadcastReceiver {

    /**
     * The Constant TAG.
     */
    private static final String TAG = BluetoothConnectivityUtil.class.getSimpleName();

    /*
     * (non-Javadoc)
     *
     * @see
     * android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Anonymous result object used by both adapter-state cases; its setResultCode writes the
        // inherited resultCode field directly, so one code is set per broadcast before it goes to
        // onEngineResult.
        BaseResult baseResult = new BaseResult() {
            public void setResultCode(ResultCode resultCode) {
                this.resultCode = resultCode;
            }
        };
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // Intent's extra field will contain the new state of BT

            int bluetoothState = intent.getIntExtra(
                    BluetoothAdapter.EXTRA_STATE, -1);
            // A missing EXTRA_STATE yields -1, which falls to default and does nothing, as do the
            // transitional TURNING_ON and TURNING_OFF states.
            switch (bluetoothState) {
                case BluetoothAdapter.STATE_OFF:
                    Logger.d("BluetoothConnectivityUtil "
                            + " BLUETOOTH_NOT_ENABLED state received");
                    baseResult.setResultCode(ResultCode.BLUETOOTH_NOT_ENABLED);
                    // The adapter is queried again instead of trusting the broadcast, so engine
                    // shutdown and the view callback only happen when the adapter still reports
                    // disabled.
                    if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                        EngineManager.getInstance().stop();
                        if (EngineManager.getInstance().getCurrentViewHandler() != null)
                            EngineManager.getInstance().getCurrentViewHandler()
                                    .onEngineResult(baseResult);
                    }
                    break;
                case BluetoothAdapter.STATE_ON:
                    Logger.d("BluetoothConnectivityUtil "
                            + " BLUETOOTH_ENABLED state received");
                    baseResult.setResultCode(ResultCode.BLUETOOTH_ENABLED);
                    // Turning on only notifies the view; nothing restarts the engine here.
                    if (EngineManager.getInstance().getCurrentViewHandler() != null)
                        EngineManager.getInstance().getCurrentViewHandler()
                                .onEngineResult(baseResult);
                    break;
                default:
                    break;
            }

        }

        // Checked separately from the block above, but an action string can match at most one of
        // the two constants.
        if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            int connectionState = intent.getIntExtra(
                    BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
            switch (connectionState) {
                case BluetoothAdapter.STATE_DISCONNECTED:
                    Logger.d(" disconnected action received");
                    DeviceDiscoveryManager.getInstance().setBluetoothConnected(false);
                    // Full teardown runs only when a main device model exists and its current
                    // operation is neither a firmware upgrade nor a firmware download. The steps
                    // stop the scan, clear the connected address and publish the result, then stop
                    // the engine before closing the socket and clearing the device list.
                    if (HKDeviceManager.getInstance().getMainDeviceEngineModel() != null &&
                            !(HKDeviceManager.getInstance().getMainDeviceEngineModel()
                                    .getCurrentOperation() instanceof FirmwareUpgradeOperation) && !(HKDeviceManager.getInstance().getMainDeviceEngineModel()
                            .getCurrentOperation() instanceof FirmwareDownloadOperation)) {
                        DeviceDiscoveryManager.getInstance().stopLeScanDiscovery();
                        DeviceDiscoveryManager.getInstance().setCurrentConnectedDevice("");
                        DeviceDiscoveryManager.getInstance().setResult(ResultCode.A2DP_DISCONNECTED);
                        EngineManager.getInstance().stop();
                        DeviceDiscoveryManager.getInstance().closeA2DPSocket();
                        HKDeviceManager.getInstance().clearList();
                    } else if (HKDeviceManager.getInstance().getMainDeviceEngineModel() != null &&
                            !(HKDeviceManager.getInstance().getMainDeviceEngineModel()
                                    .getCurrentOperation() instanceof FirmwareUpgradeOperation)) {
                        // Reached only when a main model exists and a firmware download is
                        // running, because the first branch already ruled out every other case.
                        // The disconnect is reported but the transfer is left running. During an
                        // upgrade, or with no model, only the connected flag changes.
                        DeviceDiscoveryManager.getInstance().setResult(ResultCode.A2DP_DISCONNECTED);
                    }

                    break;
                case BluetoothAdapter.STATE_CONNECTED:
                    Logger.d(" connected action received");
                    BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Teardown happens only when a main model exists, the newly connected address
                    // differs from its MAC key (compared ignoring case), and no firmware upgrade
                    // or download is running; reconnecting to the same device keeps the current
                    // session.
                    if (HKDeviceManager.getInstance() != null && HKDeviceManager.getInstance().getMainDeviceEngineModel() != null &&
                            !(bluetoothDevice.getAddress().equalsIgnoreCase(HKDeviceManager.getInstance()
                                    .getMainDeviceEngineModel().getMacKey())) &&
                            !(HKDeviceManager.getInstance().getMainDeviceEngineModel()
                                    .getCurrentOperation() instanceof FirmwareUpgradeOperation) && !(HKDeviceManager.getInstance()
                            .getMainDeviceEngineModel().getCurrentOperation() instanceof FirmwareDownloadOperation)) {
                        DeviceDiscoveryManager.getInstance().setResult(ResultCode.A2DP_DISCONNECTED);
                        DeviceDiscoveryManager.getInstance().stopLeScanDiscovery();
                        EngineManager.getInstance().stop();
                        DeviceDiscoveryManager.getInstance().closeA2DPSocket();
                        HKDeviceManager.getInstance().clearList();
                        // The new address is recorded last, after the device list is cleared, so
                        // it is the only device state that survives the teardown.
                        DeviceDiscoveryManager.getInstance().setCurrentConnectedDevice(bluetoothDevice.getAddress());
                    }
                    // Runs on every connect, whether or not teardown happened, so scanning
                    // restarts for the device taken from EXTRA_DEVICE.
                    DeviceDiscoveryManager.getInstance().setBluetoothConnected(true);
                    DeviceDiscoveryManager.getInstance().setDataAndStartScan(bluetoothDevice);
                    break;
                default:
                    break;
            }
        }
    }

}
