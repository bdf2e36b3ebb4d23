/*
 * Routes outgoing command bytes to a device over BLE, as a GATT characteristic write, or over a
 * classic Bluetooth socket's output stream. The route depends on Constant.BLE_SUPPORT_ONLY and the
 * device's MTU and service-discovery state. The init overloads attach a device's transport: socket
 * streams plus a response thread for classic links, or the notification characteristic for BLE,
 * which then reports success to DeviceDiscoveryManager. Incoming speaker bytes go to the one
 * CommandParser built when the singleton is created. closeSockets tears down the devices in
 * HKDeviceManager's map while watching that manager's modifying-list flag.
 */
package com.quavorio.hkconnectplus.engine.managers;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;

import com.quavorio.hkconnectplus.engine.constants.Constant;
import com.quavorio.hkconnectplus.engine.constants.ResultCode;
import com.quavorio.hkconnectplus.engine.logger.Logger;
import com.quavorio.hkconnectplus.engine.model.HKDeviceModel;
import com.quavorio.hkconnectplus.engine.parser.CommandParser;
import com.quavorio.hkconnectplus.engine.utils.HexHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;

public class CommunicationManager {
    /**
     * Created eagerly, and the constructor runs init(), so commandParser already exists before the
     * first getMessageProcessed call.
     */
    private static CommunicationManager communicationManagerInstance = new CommunicationManager();
    private static final String TAG = "CommunicationManager";
    private CommandParser commandParser;

    private CommunicationManager() {
        init();
    }

    public static CommunicationManager getInstance() {
        return communicationManagerInstance;
    }

    /**
     * sends the command to the ble device when only ble is supported, otherwise to the socket output stream
     *
     * @param messageByteArr
     * @param deviceModel
     */
    public void sendCommand(byte[] messageByteArr, HKDeviceModel deviceModel) {
        // A null device is ignored silently and nothing is sent.
        if (deviceModel == null) {
            return;
        }
        Logger.d("CommunicationManager sendCommand status check " +
                " mtuChanged : " + deviceModel.mtuChanged + "isServiceDiscovered: " +
                deviceModel.isServiceDiscovered() + "Command : "
                + HexHelper.bytesToHex(messageByteArr));

        // MTU already negotiated: the write happens only once services are discovered; otherwise
        // the message is dropped.
        if (Constant.BLE_SUPPORT_ONLY && deviceModel.mtuChanged) {
            if (deviceModel.isServiceDiscovered()) {
                deviceModel.writeCharacteristic(messageByteArr);
            } else {
                //if service is not discovered give up
                if (HexHelper.bytesToHex(messageByteArr).contains("AA350100")) {
                    Logger.d("CommunicationManager DISCONNECTING FORCEFULLY--> WHEN MTU CHANGED BUT SERVICE NOT DISCOVERED -->");
                    if (deviceModel.getBluetoothGatt() != null) {
                        deviceModel.getBluetoothGatt().close();
                    }
                }
            }
        } else if (Constant.BLE_SUPPORT_ONLY && !deviceModel.mtuChanged) {
            // An MTU request is issued on every send while mtuChanged is false, and the write
            // below is attempted right away without waiting for that request to finish.
            deviceModel.requestMTU();
            if (deviceModel.isServiceDiscovered()) {
                deviceModel.writeCharacteristic(messageByteArr);
            } else {
                Logger.d("BLEServices not discovered yet");
                if (HexHelper.bytesToHex(messageByteArr).contains("AA350100")) {
                    Logger.d("CommunicationManager DISCONNECTING FORCEFULLY--> WHEN SERVICE NOT DISCOVERED -->");
                    if (deviceModel.getBluetoothGatt() != null) {
                        deviceModel.getBluetoothGatt().close();
                    }
                }
            }
        } else {
            // Classic path: the bytes go out only when both socket and output stream are set,
            // otherwise they are dropped; write or flush failures are logged and not rethrown.
            Logger.d("CommunicationManager sending command packet: " + HexHelper.bytesToHex(messageByteArr));
            if (deviceModel.getSocket() != null && deviceModel.getOutputStream() != null) {

                OutputStream outputStream = deviceModel.getOutputStream();
                try {
                    outputStream.write(messageByteArr);
                    outputStream.flush();
                } catch (Exception e) {
                    Logger.e("CommunicationManager sendCommand() threw Exception ");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces the parser, so calling it again discards the previous CommandParser.
     */
    public void init() {
        commandParser = new CommandParser();
    }

    /**
     * Initialize Input and Output streams
     *
     * @param _socket
     */

    public void init(HKDeviceModel deviceModel, BluetoothSocket _socket) {
        // A null or unconnected socket leaves the device model unchanged.
        if (_socket == null) {
            return;
        }
        if (_socket != null && _socket.isConnected()) {
            initIOStreams(deviceModel, _socket);
        }
    }

    private void initIOStreams(HKDeviceModel deviceModel, BluetoothSocket _socket) {
        InputStream _inputStream = null;
        OutputStream _outputStream = null;
        try {
            // If getInputStream throws, the output stream is never fetched, so the device gets
            // neither stream.
            _inputStream = _socket.getInputStream();
            _outputStream = _socket.getOutputStream();
            if (_inputStream != null) {
                deviceModel.setInputStream(_inputStream);
                // The response thread is created only after an input stream has been stored on the
                // model, and never if none was obtained.
                deviceModel.createSpeakerResponseThread();
            }
            if (_outputStream != null) {
                deviceModel.setOutputStream(_outputStream);
            }

        } catch (IOException e) {
            Logger.e("CommunicationManager initIOStreams() threw IOException ");
            e.printStackTrace();
        }
    }

    /**
     * Hands the speaker response to the command parser
     */
    public void getMessageProcessed(HKDeviceModel _classicDeviceModel, byte[] dataBuffer) {
        commandParser.processSpeakerResponse(_classicDeviceModel, dataBuffer);
    }

    /**
     * Close all Connected device Sockets ,Input Stream,Output Stream & Speaker Thread
     */

    public synchronized void closeSockets() {
        // BLE mode stops LE scanning first, so no new devices are discovered while the map is
        // being emptied.
        if (Constant.BLE_SUPPORT_ONLY) {
            DeviceDiscoveryManager.getInstance().stopLeScanDiscovery();
            Logger.d("CommunicationManager BLE closeSockets()");
            Iterator<Map.Entry<String, HKDeviceModel>> iterator = HKDeviceManager.getInstance().getDevices().entrySet().iterator();
            // The loop ends as soon as the modifying flag is already set, so devices can remain in
            // the map. A ConcurrentModificationException is logged and the loop goes on with a new
            // iterator over the map as it is now.
            while (!HKDeviceManager.getInstance().modifyingDeviceList()) {
                if (iterator.hasNext()) {
                    try {
                        HKDeviceModel _deviceModel = iterator.next().getValue();
                        // The connector is closed before the entry is removed; if
                        // iterator.remove() throws, the flag stays true and the while condition
                        // ends the loop.
                        _deviceModel.closeConnector();
                        HKDeviceManager.getInstance().setModifyingDeviceList(true);
                        iterator.remove();
                        HKDeviceManager.getInstance().setModifyingDeviceList(false);
                    } catch (ConcurrentModificationException e) {
                        Logger.d(" : closeSockets() ConcurrentModificationException ");
                        e.printStackTrace();
                        iterator = HKDeviceManager.getInstance().getDevices().entrySet().iterator();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            }
            // This second list is cleared separately after the map loop, whether or not the loop
            // emptied the map.
            if (HKDeviceManager.getInstance().deviceEngineModelList != null) {
                Logger.d("  In freeAll Resources.. List is removed... now list size is " + HKDeviceManager.getInstance().deviceEngineModelList.size());
                HKDeviceManager.getInstance().clearList();
            }
            // Reports LINK_SYSTEM_CHANGED to the discovery manager once teardown ends.
            DeviceDiscoveryManager.getInstance().setResult(ResultCode.LINK_SYSTEM_CHANGED);
            Logger.d("CommunicationManager" + "battery is, " + " device size =" + HKDeviceManager.getInstance().getDeviceListSize());
        } else {
            Logger.d("CommunicationManager closeSockets()");
            Iterator<Map.Entry<String, HKDeviceModel>> iterator = HKDeviceManager.getInstance().getDevices().entrySet().iterator();
            // The classic loop never sets the modifying flag itself, but it still stops if other
            // code has set it.
            while (!HKDeviceManager.getInstance().modifyingDeviceList()) {
                if (iterator.hasNext()) {
                    try {
                        HKDeviceModel _classicDeviceModel = iterator.next().getValue();
                        if (_classicDeviceModel.getSpeakerResponseThread() != null) {
                            _classicDeviceModel.getSpeakerResponseThread().shut();
                        }
                        if (_classicDeviceModel.getSocket() != null) {
                            _classicDeviceModel.getSocket().close();
                        }
                        // If closing the socket throws IOException, these steps and the removal
                        // are skipped, so that device stays in the map.
                        _classicDeviceModel.setSocket(null);
                        DeviceDiscoveryManager.getInstance().setMainDeviceSocket(null);
                        iterator.remove();
                    } catch (ConcurrentModificationException e) {
                        Logger.e("CommunicationManager closeSockets ConcurrentModificationException");
                        // After a concurrent change, the loop restarts from the first entry of the
                        // current map.
                        iterator = HKDeviceManager.getInstance().getDevices().entrySet().iterator();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Runs once for each entry visited, failed ones included: three devices give
                    // three startScan calls, and an empty map gives none.
                    EngineManager.getInstance().startScan(EngineManager.getInstance()
                            .getAppContext(), EngineManager
                            .getInstance().getCurrentViewHandler());
                } else {
                    break;
                }
            }
        }
    }

    public void init(HKDeviceModel deviceModel,
                     BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Requires an LE-connected device and a non-null characteristic; otherwise nothing is
        // registered and no result is reported.
        boolean isLeConnected = deviceModel != null && deviceModel.isLEConected();

        if (!isLeConnected || characteristic == null) {
            return;
        }

        Logger.d("CommunicationManager init() registering read characteristic for response thread");
        deviceModel.setReadCharacteristic(characteristic);
        // Enables notifications for the characteristic on the local GATT client before SUCCESS is
        // reported.
        gatt.setCharacteristicNotification(characteristic, true);
        DeviceDiscoveryManager.getInstance().setResult(ResultCode.SUCCESS);
    }
}
