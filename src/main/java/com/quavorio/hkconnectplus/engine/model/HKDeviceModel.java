/*
 * Holds the state of one Bluetooth speaker (name, address, product id, battery, audio source,
 * role) and drives its BLE GATT link through a fixed sequence. checkWhetherBLEConnectionNeeded or
 * attemptReconnection opens the link with gattCallBack. After the connect, an MTU request (retried
 * by a timer once the device is connectable), service discovery and a ReqDevInfo request follow,
 * each callback starting the next step and cancelling the previous timer. Discovered
 * characteristics go to CommunicationManager, incoming values to its getMessageProcessed, and
 * writeCharacteristic sends packets. Flags, trial counters and connector are shared by timer
 * threads, GATT callbacks and a main-looper handler.
 */
package com.quavorio.hkconnectplus.engine.model;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.quavorio.hkconnectplus.engine.constants.Feature;
import com.quavorio.hkconnectplus.engine.constants.ResultCode;
import com.quavorio.hkconnectplus.engine.constants.Role;
import com.quavorio.hkconnectplus.engine.logger.Logger;
import com.quavorio.hkconnectplus.engine.managers.CommunicationManager;
import com.quavorio.hkconnectplus.engine.managers.DeviceDiscoveryManager;
import com.quavorio.hkconnectplus.engine.managers.EngineManager;
import com.quavorio.hkconnectplus.engine.managers.HKDeviceManager;
import com.quavorio.hkconnectplus.engine.operations.BaseOperation;
import com.quavorio.hkconnectplus.engine.operations.DisconnectDeviceOperation;
import com.quavorio.hkconnectplus.engine.operations.ReqDevInfoOperation;
import com.quavorio.hkconnectplus.engine.operations.SetMFBStatusOperation;
import com.quavorio.hkconnectplus.engine.parser.ProductFeatureListParser;
import com.quavorio.hkconnectplus.engine.thread.SpeakerResponseThread;
import com.quavorio.hkconnectplus.engine.utils.HexHelper;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class HKDeviceModel implements Parcelable {
    private static final String TAG = "HKDeviceModel";
    private String deviceName;
    private String productId;
    /**
     * Replaced by the status of every onServicesDiscovered callback; the starting value stays
     * until the first discovery result arrives.
     */
    private int serviceStatus = 400;
    /**
     * Set to "STATE_CONNECTED" or "STATE_DISCONNECTED" by gattCallBack, and to anything by
     * setConnectionState.
     */
    private String connectionState = "STATE_DEAFULT";
    private String modelId;
    private String mFirmwareVersion;
    /**
     * Once true, the ReqDevInfo retry ticks do nothing; the disconnect callback and the reconnect
     * path of attemptReconnection clear it so the next link asks again.
     */
    private boolean isRetDevInfosFound;
    private boolean isMFBStatusRecieved = false;
    /**
     * Each Timer below runs one TimerTask; cancelling only the task would leave the Timer's
     * background thread waiting, so the cancel paths stop the Timer as well.
     */
    private TimerTask reqDevInfoTask;
    private Timer reqDevInfoTimer;
    /**
     * Set when the MTU retry timer starts and cleared only when its trials run out; while set,
     * checkWhetherBLEConnectionNeeded skips its disconnect/connect cycle on an existing connector.
     */
    private boolean requestMTUTimerTaskStarted;
    private Timer requestMTUChangeTimer;
    private TimerTask requestMTUChangeTask;
    private Timer discoveryTimer;
    private TimerTask discoverTimerTask;
    /**
     * Limits checkWhetherBLEConnectionNeeded to one connectGatt call per link; the disconnect
     * callback and the app-not-running branch reset it, while attemptReconnection connects without
     * reading or setting it.
     */
    private boolean isConnectionCalledOnce;
    private int linkedDeviceCount;
    /**
     * Milliseconds from System.currentTimeMillis, refreshed on connect, on each service discovery
     * result and on each MTU change result.
     */
    private long lastSeenTime;
    private boolean isServiceDiscovered;
    /**
     * False on a new model until service discovery finds the GAP service; from then on a new
     * connection goes through the MTU retry timer instead of straight to discoverServices. The MTU
     * ticks, the ReqDevInfo ticks and attemptReconnection act only while it is true.
     */
    private boolean isConnectable = false;
    private boolean isMusicPlaying;
    private int batteryPercent;
    private boolean chargingState;
    private int audioSource;
    private boolean isMasterSpeaker = false;
    /**
     * The live GATT client for this speaker, or null when no link is open; the disconnect callback
     * closes and nulls it, and attemptReconnection closes it before replacing it.
     */
    private BluetoothGatt connector;
    private boolean waitingForReboot = false;
    /**
     * One instance is reused by every disconnectFromSpeaker call.
     */
    private DisconnectDeviceOperation disconnectDeviceOperation = new DisconnectDeviceOperation();
    /**
     * Marks an established link from STATE_CONNECTED until the disconnect callback, closeConnector
     * or attemptReconnection clears it; writeCharacteristic and closeConnector do nothing while it
     * is false.
     */
    private boolean isLEConected = false;
    /**
     * Set by a successful onMtuChanged and cleared on disconnect, on an MTU failure and by
     * attemptReconnection. It chooses between the MTU timer and direct discovery on connect, and
     * setRole reports LINK_SYSTEM_CHANGED only while it is true.
     */
    public boolean mtuChanged = false;
    public String macKey;
    private Role role;
    private BluetoothSocket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    private SpeakerResponseThread speakerResponseThread;
    private WhatsNewUpdateModel whatsNewContent;
    private BaseOperation currentOperation;
    private int deviceIndex;

    /**
     * Filled in by onServicesDiscovered from the RX/TX service; while it is null,
     * writeCharacteristic skips its first write attempt.
     */
    public BluetoothGattCharacteristic mWriteCharacteristic;
    private BluetoothGattCharacteristic readCharacteristic;
    private String mUpdateFirmwareAvailable;
    private String mUpdateFirmwareAvailableSize;
    private boolean changeToVoiceInteraction;
    private boolean isFirmwareUpdateAvailable;
    private Date lastModifiedFirmwareDate;
    private String leftRightNoneChannel = "NONE_CHANNEL";
    private String modelName;

    private Context mContext;

    public boolean isMusicPlaying() {
        return isMusicPlaying;
    }

    public boolean isFirmwareUpdateAvailable() {
        return isFirmwareUpdateAvailable;
    }

    public void setFirmwareUpdateAvailable(boolean firmwareUpdateAvailable) {
        isFirmwareUpdateAvailable = firmwareUpdateAvailable;
    }

    public boolean isRetDevInfosFound() {
        return isRetDevInfosFound;
    }

    public void setRetDevInfosFound(boolean retDevInfosFound) {
        isRetDevInfosFound = retDevInfosFound;
    }

    public boolean isMFBStatusRecieved() {
        return isMFBStatusRecieved;
    }

    public void setMFBStatusRecieved(boolean MFBStatusRecieved) {
        isMFBStatusRecieved = MFBStatusRecieved;
    }

    /**
     * Posts DISMISS_POPUP and records the flag on every call, but stops the ReqDevInfo retries
     * only for found == true with both timer objects present. The MFB status request follows
     * whenever the product's feature list includes the multi-function button, whatever found is.
     */
    public void setBatteryInfoFound(boolean found) {
        Logger.d("setBatteryInfoFound is found now closing task");
        DeviceDiscoveryManager.getInstance().setResult(ResultCode.DISMISS_POPUP);
        setRetDevInfosFound(found);
        if (isRetDevInfosFound() && reqDevInfoTask != null && reqDevInfoTimer != null) {
            reqDevInfoTimer.cancel();
            reqDevInfoTask.cancel();
        }
        if (ProductFeatureListParser.isFeatureSupported(getProductId(), Feature.MULTI_FUNCTION_BUTTON_SUPPORT)) {
            SetMFBStatusOperation.requestMFBStatus();
        }
    }

    public boolean isServiceDiscovered() {
        return isServiceDiscovered;
    }

    public void setServiceDiscovered(boolean serviceDiscovered) {
        isServiceDiscovered = serviceDiscovered;
    }

    public boolean isLEConected() {
        return isLEConected;
    }

    private void setLEConected(boolean LEConected) {
        isLEConected = LEConected;
    }

    private int connections = 0;

    public boolean isConnectable() {
        return isConnectable;
    }

    public void setConnectable(boolean connectable) {
        isConnectable = connectable;
    }

    public long getLastSeenTime() {
        return lastSeenTime;
    }

    public void setLastSeenTime(long seenTime) {
        lastSeenTime = seenTime;
    }

    public BluetoothGattCharacteristic getmWriteCharacteristic() {
        return mWriteCharacteristic;
    }

    /**
     * Result of the last GATT write call. Write, notification, reliable-write, RSSI and successful
     * MTU callbacks and service discovery also set it true; writeCharacteristic reads it only to
     * decide whether to try a second write.
     */
    private boolean deviceFreeToWrite = false;

    /**
     * Retries discoverServices on the same 1000 ms / 3000 ms schedule, up to MAXTRIALS times.
     * Ticks after discovery succeeded do nothing, and the timer keeps running until
     * onServicesDiscovered, a disconnect or closeConnector cancels it.
     */
    private void startServiceDiscoveryTimerTask() {
        // No timer is created while the discovery manager is missing or the app is not running.
        if (DeviceDiscoveryManager.getInstance() != null && DeviceDiscoveryManager.getInstance().isAppRunning) {
            discoveryTimer = new Timer();
            discoverTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Read once: the disconnect callback may clear connector on another thread.
                    BluetoothGatt gatt = connector;
                    if (!isServiceDiscovered() && null != gatt) {
                        if (discoveryTrials < MAXTRIALS && DeviceDiscoveryManager.getInstance() != null && DeviceDiscoveryManager.getInstance().isAppRunning) {
                            Logger.d(" trying Discovery Timer Task exectuing for " + deviceName + " attempting " + discoveryTrials);
                            gatt.discoverServices();
                            discoveryTrials++;
                        } else {
                            cancel();
                        }
                    }
                }
            };
            // discoveryTrials is not reset here, so a count already at 10 makes the first tick
            // cancel the task; from 0 the attempts go out at 1 s, 4 s, up to 28 s, and the tick at
            // 31 s cancels.
            discoveryTimer.schedule(discoverTimerTask, 1000, TIMER_DELAY);
        }
    }


    /**
     * Retries requestMtu(517) on a 1000 ms / TIMER_DELAY schedule until onMtuChanged succeeds or
     * MAXTRIALS requests were sent, then hands over to the service discovery timer. Ticks while
     * the speaker is not connectable, has no connector or the app is stopped send nothing and do
     * not count as trials.
     */
    private void startMTUChangeTimerTask() {
        if (DeviceDiscoveryManager.getInstance() != null && DeviceDiscoveryManager.getInstance().isAppRunning) {
            requestMTUTimerTaskStarted = true;
            requestMTUChangeTimer = new Timer();
            requestMTUChangeTask = new TimerTask() {
                @Override
                public void run() {
                    // Read once: the disconnect callback may clear connector on another thread.
                    BluetoothGatt gatt = connector;
                    // Once mtuChanged is true the ticks are no-ops; onMtuChanged cancels the timer
                    // in that case.
                    if (!mtuChanged) {
                        // With the defaults, requests go out at 1 s, 4 s, up to 28 s; the tick at
                        // 31 s finds mturequestTrials at 10, stops this timer and starts
                        // discovery, whose first attempt comes at 32 s.
                        if (mturequestTrials < MAXTRIALS) {
                            if (isConnectable() && null != gatt && DeviceDiscoveryManager.getInstance() != null && DeviceDiscoveryManager.getInstance().isAppRunning) {
                                Logger.d(" trying RequestMTU change exectuing attempting for " + deviceName + " times" + mturequestTrials);
                                gatt.requestMtu(517);
                                mturequestTrials++;
                            }
                        } else {
                            // once we are done with max tries end the tasks
                            cancel();
                            if (null != requestMTUChangeTimer) {
                                requestMTUChangeTimer.cancel();
                            }
                            requestMTUTimerTaskStarted = false;
                            // Discovery still starts after the last failed MTU request, so setup
                            // continues with the MTU unchanged.
                            startServiceDiscoveryTimerTask();
                        }
                    }
                }
            };
            requestMTUChangeTimer.schedule(requestMTUChangeTask, 1000, TIMER_DELAY);
        }
    }


    /**
     * Counts requestMtu calls made by the MTU timer; reset on the connect path that starts that
     * timer, on disconnect and by attemptReconnection.
     */
    int mturequestTrials;
    /**
     * Upper bound shared by the MTU, discovery and ReqDevInfo retry tasks; each task compares its
     * own counter against it.
     */
    int MAXTRIALS = 10;


    /***
     * check for ReqDevInfo is it updated ?
     * Sends ReqDevInfo every TIMER_DELAY ms, up to MAXTRIALS times, until the device information is received.
     */
    private void startReqDevInfoTimerTask() {
        if (DeviceDiscoveryManager.getInstance() != null && DeviceDiscoveryManager.getInstance().isAppRunning) {
            reqDevInfoTimer = new Timer();
            reqDevInfoTask = new TimerTask() {
                @Override
                public void run() {
                    // After isRetDevInfosFound turns true the ticks do nothing;
                    // setBatteryInfoFound(true) then stops the timer.
                    if (!isRetDevInfosFound()) {
                        // Unlike the MTU task, this one cancels itself as soon as the speaker is
                        // not connectable or the app stops, not only when the trials run out.
                        if (reqDevInfoTrials < MAXTRIALS && isConnectable() && DeviceDiscoveryManager.getInstance() != null && DeviceDiscoveryManager.getInstance().isAppRunning) {
                            Logger.d("trying reqDevInfoTask change exectuing for " + deviceName + " attempting " + reqDevInfoTrials);
                            ReqDevInfoOperation reqDevInfoOperation = new ReqDevInfoOperation();
                            // Each tick builds a fresh operation and runs it on the current view's
                            // handler with this model as the target.
                            reqDevInfoOperation.performOperation(EngineManager.getInstance().getCurrentViewHandler(), reqDevInfoOperation, HKDeviceModel.this);
                            reqDevInfoTrials++;
                        } else {
                            cancel();
                        }
                    }
                }
            };
            // reqDevInfoTrials is not reset here, so a timer started after ten sends cancels on
            // its first tick.
            reqDevInfoTimer.schedule(reqDevInfoTask, 1000, TIMER_DELAY);
        }

    }

    int discoveryTrials;
    /**
     * Milliseconds between retry ticks of all three timers; the first tick of each comes after a
     * fixed 1000 ms.
     */
    int TIMER_DELAY = 3000;
    /**
     * Counts ReqDevInfo sends by the retry timer; the delayed sends from onMtuChanged count in
     * nosRetDevInfoCalled instead.
     */
    int reqDevInfoTrials;

    public Date getLastModifiedFirmwareDate() {
        return lastModifiedFirmwareDate;
    }

    public void setLastModifiedFirmwareDate(Date lastModifiedFirmwareDate) {
        this.lastModifiedFirmwareDate = lastModifiedFirmwareDate;
    }

    public String getLeftRightNoneChannel() {
        return leftRightNoneChannel;
    }

    public void setLeftRightNoneChannel(String leftRightNoneChannel) {
        this.leftRightNoneChannel = leftRightNoneChannel;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * One-off MTU request with no trial counting or timer, skipped below API 21 or without a
     * connector; its result still arrives in onMtuChanged.
     */
    public void requestMTU() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (null != connector) {
                connector.requestMtu(517);
            }
        }
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getBatteryPercent() {
        return batteryPercent;
    }

    public void setBatteryPercent(int batteryPercent) {
        this.batteryPercent = batteryPercent;
    }

    public int getAudioSource() {
        return audioSource;
    }

    public void setAudioSource(int audioSource) {
        this.audioSource = audioSource;
        // Sources 1 and 3 mark music as playing and any other value clears it, e.g. 2 sets false;
        // AUDIO_SOURCE_CHANGE is posted on every call, even when the value is unchanged.
        if (audioSource == 1 || audioSource == 3) {
            setIsMusicPlaying(true);
        } else {
            setIsMusicPlaying(false);
        }
        DeviceDiscoveryManager.getInstance().setResult(ResultCode.AUDIO_SOURCE_CHANGE);
    }

    public int getLinkedDeviceCount() {
        return linkedDeviceCount;
    }

    public void setLinkedDeviceCount(int linkedDeviceCount) {
        this.linkedDeviceCount = linkedDeviceCount;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public boolean isMasterSpeaker() {
        return isMasterSpeaker;
    }

    public void setIsMasterSpeaker(boolean isMasterSpeaker) {
        this.isMasterSpeaker = isMasterSpeaker;
    }

    public void disconnectFromSpeaker() {
        Logger.d(" disconnectFromSpeaker() for speaker " + getDeviceName());
        // Runs the shared disconnect operation on the current view's handler; this method itself
        // does not close or clear connector.
        disconnectDeviceOperation.performOperation(EngineManager.getInstance().getCurrentViewHandler(), disconnectDeviceOperation, this);
    }

    /**
     * A hidden speaker that HKDeviceManager no longer needs goes through closeConnector.
     * Otherwise, on API 21+ and before the first connect attempt of this link, it opens a new LE
     * GATT link, or, with a connector already present and no MTU timer running, cycles it with
     * disconnect and connect. reConnect passes true, so it never takes the close branch.
     */
    public void checkWhetherBLEConnectionNeeded(boolean isVisible) {
        if (!isVisible && !HKDeviceManager.getInstance().checkWhetherBLEConnectionNeeded(HKDeviceModel.this)) {
            Logger.d("HKDeviceModel checkWhetherBLEConnectionNeeded closing BLE connection from " + deviceName);
            Logger.d("HKDeviceModel  ble connection not needed " + deviceName);
            closeConnector();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !isConnectionCalledOnce) {
            if (connector == null) {
                // A new link is opened only when not already connected and while the app runs;
                // START_CONNECTION_CHECK_TIMER is posted before connectGatt.
                if (!isLEConected() && DeviceDiscoveryManager.getInstance().isAppRunning) {
                    DeviceDiscoveryManager.getInstance().setResult(ResultCode.START_CONNECTION_CHECK_TIMER);
                    Logger.d("HKDeviceModel model checkWhetherBLEConnectionNeeded trying to Connect  with " + bluetoothDevice.getName());
                    // autoConnect false requests a direct connection attempt over LE transport;
                    // its events arrive in gattCallBack.
                    connector = bluetoothDevice.connectGatt(EngineManager.getInstance().getAppContext(), false,
                            gattCallBack, BluetoothDevice.TRANSPORT_LE);
                    if (null != connector) {
                        // High connection priority is requested on the new GATT object right away,
                        // before the connect callback arrives.
                        connector.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                    }
                    isConnectionCalledOnce = true;
                    // Invokes the GATT object's refresh method through reflection; any failure is
                    // logged and ignored.
                    refreshDeviceCache(connector);
                }
            } else {
                Logger.d("HKDeviceModel model fetch checkWhetherBLEConnectionNeeded trying to Disconnect and Connect  with " + bluetoothDevice.getName());
                // Skipped while MTU retries run, so the cycle does not drop the link they are
                // working on.
                if (!requestMTUTimerTaskStarted) {
                    connector.disconnect();
                    connector.connect();
                }
            }
            // Reached after either branch above; the LE scan stops unless HKDeviceManager's
            // connect button flag is on.
            if (!HKDeviceManager.getInstance().IS_CONNECT_BUTTON_ON) {
                DeviceDiscoveryManager.getInstance().stopLeScanDiscovery();
            }
        }
    }

    /**
     * Synchronized so writes from different threads do not interleave their setValue and write
     * calls on the shared characteristic; nothing is sent without a connector and an established
     * link.
     */
    public synchronized void writeCharacteristic(byte[] message) {

        if (connector != null && isLEConected()) {
            if (mWriteCharacteristic != null) {
                boolean setValue = mWriteCharacteristic.setValue(message);
                Logger.d("HKDeviceModel writeCharacteristic() sending packet : " + HexHelper.bytesToHex(mWriteCharacteristic.getValue()));
                if (setValue) {
                    connector.setCharacteristicNotification(mWriteCharacteristic, true);
                    // The platform's writeCharacteristic returns false when it refuses the write,
                    // for example while another GATT operation is pending, and that result decides
                    // whether the retry below runs.
                    deviceFreeToWrite = connector.writeCharacteristic(mWriteCharacteristic);
                } else {
                    Logger.d("HKDeviceModel writeCharacteristic() sending packet : set Value is false");
                }

            }
            // deviceFreeToWrite keeps its earlier value when mWriteCharacteristic is null or
            // setValue fails, so this second attempt depends on that value. It looks the
            // characteristic up again by the same UUIDs that onServicesDiscovered uses and writes
            // once more at once.
            if (!deviceFreeToWrite) {
                Logger.d("Device is busy trying to write again");
                BluetoothGattService bluetoothGattService = connector.getService(UUID.fromString("65786365-6c70-6f69-6e74-2e636f6d0000"));
                if (bluetoothGattService != null) {
                    BluetoothGattCharacteristic characteristic = bluetoothGattService.getCharacteristic(UUID.fromString("65786365-6c70-6f69-6e74-2e636f6d0002"));
                    if (null != characteristic) {
                        characteristic.setValue(message);
                        connector.setCharacteristicNotification(characteristic, true);
                        deviceFreeToWrite = connector.writeCharacteristic(characteristic);
                        Logger.d("HKDeviceModel writeCharacteristic() aftere dewvice busy yields : " + deviceFreeToWrite);
                    }
                }
            }
        }
    }

    public String getMacKey() {
        return macKey;
    }


    public boolean isFeatureSupported(Feature featureSupport) {
        // Passes the lower-cased product id; with no product id set, the parser receives null.
        return ProductFeatureListParser.isFeatureSupported(getProductId(), featureSupport);
    }

    public BluetoothSocket getSocket() {
        return socket;
    }

    public void setSocket(BluetoothSocket socket) {
        this.socket = socket;
        // Besides storing the socket, hands it with this model to CommunicationManager, the
        // socket-based counterpart of the GATT init in onServicesDiscovered.
        CommunicationManager.getInstance().init(HKDeviceModel.this, socket);
    }


    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    /**
     * Leaves bluetoothDevice and macKey null; both connect paths dereference bluetoothDevice, so
     * it has to be assigned before them.
     */
    public HKDeviceModel() {

    }

    /**
     * Starts a new named thread for this model on each call and replaces the stored reference; an
     * earlier thread is not stopped here.
     */
    public void createSpeakerResponseThread() {
        speakerResponseThread = new SpeakerResponseThread(this);
        speakerResponseThread.setName("SpeakerResponseThread");
        speakerResponseThread.start();
    }

    public SpeakerResponseThread getSpeakerResponseThread() {
        return speakerResponseThread;
    }

    public void setSpeakerResponseThread(SpeakerResponseThread speakerResponseThread) {
        this.speakerResponseThread = speakerResponseThread;
    }

    /**
     * Calls a refresh method on the BluetoothGatt object by reflection, since it is not part of
     * the public API, and returns its boolean result. Any exception, including one from a null
     * gatt or a missing method, is logged and yields false.
     */
    private boolean refreshDeviceCache(BluetoothGatt gatt) {
        try {
            Method refreshMethod = gatt.getClass().getMethod("refresh");
            if (refreshMethod != null) {
                return ((Boolean) refreshMethod.invoke(gatt)).booleanValue();
            }
        } catch (Exception e) {
            Logger.d(" An exception occured while refreshing device");
        }
        return false;
    }

    public BaseOperation getCurrentOperation() {
        return currentOperation;
    }

    public void setCurrentOperation(BaseOperation baseOperation) {
        // Registers the operation with EngineManager before storing it locally, so both hold the
        // same operation.
        EngineManager.getInstance().setCurrentOperation(baseOperation);
        this.currentOperation = baseOperation;
    }

    public int getDeviceIndex() {
        return deviceIndex;
    }

    public void setDeviceIndex(int deviceIndex) {
        this.deviceIndex = deviceIndex;
    }

    public String getmFirmwareVersion() {
        return mFirmwareVersion;
    }

    public void setmFirmwareVersion(String mFirmwareVersion) {
        this.mFirmwareVersion = mFirmwareVersion;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Stores the id lower-cased, e.g. "AB12" becomes "ab12", which is the form the feature lookups
     * receive; null is ignored and the earlier id kept.
     */
    public void setProductId(String productId) {
        if (productId != null) {
            this.productId = productId.toLowerCase();
        }
    }

    /**
     * Copies address and name from the device, so bluetoothDevice must not be null; macKey is the
     * key this model is registered and removed under in HKDeviceManager.
     */
    public HKDeviceModel(BluetoothDevice bluetoothDevice, Context context) {
        this.bluetoothDevice = bluetoothDevice;
        this.macKey = bluetoothDevice.getAddress();
        this.deviceName = bluetoothDevice.getName();
        mContext = context;
    }

    /**
     * Replaces connector without closing the previous one or updating the link flags.
     */
    public void setBluetoothGatt(BluetoothGatt gatt) {
        this.connector = gatt;
    }

    public boolean isWaitingForReboot() {
        return waitingForReboot;
    }

    public BluetoothGatt getBluetoothGatt() {
        return connector;
    }

    public void setWaitingForReboot(boolean waitingForReboot) {
        this.waitingForReboot = waitingForReboot;
    }

    /**
     * Acts only on an established link. The disconnect operation starts first, then the link is
     * marked down and a GATT disconnect is requested; closing the GATT object and clearing
     * connector are left to the disconnect callback. The retry timers are cancelled last, and an
     * exception in any step is logged and skips the remaining ones.
     */
    public void closeConnector() {
        if (connector != null && isLEConected()) {
            Logger.d("HKDeviceModelfetch closeConnector() ------>" + deviceName);
            try {

                disconnectFromSpeaker();
                setLEConected(false);
                connector.disconnect();
                if (null != requestMTUChangeTask) {
                    requestMTUChangeTimer.cancel();
                    requestMTUChangeTask.cancel();
                    requestMTUChangeTimer = null;
                    requestMTUChangeTask = null;
                }

                if (null != discoverTimerTask) {
                    discoveryTimer.cancel();
                    discoverTimerTask.cancel();
                    discoveryTimer = null;
                    discoverTimerTask = null;
                }

                if (null != reqDevInfoTask) {
                    reqDevInfoTimer.cancel();
                    reqDevInfoTask.cancel();

                    reqDevInfoTask = null;

                }

            } catch (Exception ex) {
                Logger.d(" closeConnector() exception" + ex.getMessage());

            }
        }
    }

    public Role getRole() {
        return role;
    }

    /**
     * role must not be null, as its name is logged first. The master speaker becomes the main
     * device; NORMAL then drops every other speaker and dismisses the popup, while RECEIVER
     * restarts LE scanning. A non-master speaker set to NORMAL is removed from the BLE connected
     * list.
     */
    public void setRole(Role role) {
        Logger.d("HKDeviceModel role set to: " + role.name() + " for " + deviceName);
        this.role = role;
        if (isMasterSpeaker()) {
            HKDeviceManager.getInstance().setMainDeviceEngineModel(this);
            if (role.equals(Role.NORMAL)) {
                HKDeviceManager.getInstance().removeAllSpeakersExceptMainSpeaker();
                DeviceDiscoveryManager.getInstance().setResult(ResultCode.DISMISS_POPUP);

            } else {
                if (role.equals(Role.RECEIVER)) {
                    DeviceDiscoveryManager.getInstance().startLeScanDiscovery();
                }
            }
        } else {
            if (role.equals(Role.NORMAL)) {
                HKDeviceManager.getInstance().removeBLEConnectedSpeaker(getMacKey());
            }
        }
        // Link changes are reported only once the MTU exchange has succeeded on this link.
        if (mtuChanged) {
            DeviceDiscoveryManager.getInstance().setResult(ResultCode.LINK_SYSTEM_CHANGED);
        }
    }

    public void setReadCharacteristic(BluetoothGattCharacteristic readCharacteristic) {
        this.readCharacteristic = readCharacteristic;
    }

    public BluetoothGattCharacteristic getReadCharacteristic() {
        return readCharacteristic;
    }

    public boolean isChangeToVoiceInteraction() {
        return changeToVoiceInteraction;
    }

    public void setChangeToVoiceInteraction(boolean changeToVoiceInteraction) {
        this.changeToVoiceInteraction = changeToVoiceInteraction;
    }

    public boolean isChargingState() {
        return chargingState;
    }

    public void setChargingState(boolean chargingState) {
        this.chargingState = chargingState;
    }

    public String getmUpdateFirmwareAvailable() {
        return mUpdateFirmwareAvailable;
    }

    public void setmUpdateFirmwareAvailable(String mUpdateFirmwareAvailable) {
        this.mUpdateFirmwareAvailable = mUpdateFirmwareAvailable;
    }

    public String getmUpdateFirmwareAvailableSize() {
        return mUpdateFirmwareAvailableSize;
    }

    public void setmUpdateFirmwareAvailableSize(String mUpdateFirmwareAvailableSize) {
        this.mUpdateFirmwareAvailableSize = mUpdateFirmwareAvailableSize;
    }

    /**
     * Passing true skips the close branch, so this only connects or cycles the link under the same
     * API and isConnectionCalledOnce checks.
     */
    public void reConnect() {
        Logger.d("HKDeviceModelReconnect called trying to connect BLE with " + deviceName);
        checkWhetherBLEConnectionNeeded(true);
    }

    public void setWhatsNewContent(WhatsNewUpdateModel whatsNewContent) {
        this.whatsNewContent = whatsNewContent;
    }

    public WhatsNewUpdateModel getWhatsNewContent() {
        return whatsNewContent;
    }

    public String getConnectionState() {
        return connectionState;
    }

    public void setConnectionState(String connectionState) {
        this.connectionState = connectionState;
    }

    public void setIsMusicPlaying(boolean isMusicPlaying) {
        this.isMusicPlaying = isMusicPlaying;
    }

    /**
     * Returns 0, meaning the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected HKDeviceModel(Parcel in) {
    }

    /**
     * Required by Parcelable; createFromParcel builds each model through the Parcel constructor.
     */
    public static final Creator<HKDeviceModel> CREATOR = new Creator<HKDeviceModel>() {
        @Override
        public HKDeviceModel createFromParcel(Parcel source) {
            return new HKDeviceModel(source);
        }

        @Override
        public HKDeviceModel[] newArray(int size) {
            return new HKDeviceModel[size];
        }
    };

    public BluetoothDevice bluetoothDevice;
    /**
     * Receives the events of every link opened by connectGatt in this class and moves the setup
     * from one stage to the next.
     */
    private final BluetoothGattCallback gattCallBack = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // Other states, such as connecting and disconnecting, are ignored.
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                if(DeviceDiscoveryManager.getInstance() != null && DeviceDiscoveryManager.getInstance().isAppRunning) {
                    setLastSeenTime(System.currentTimeMillis());
                    setLEConected(true);
                    connectionState = "STATE_CONNECTED";
                    // This model is put into the device list only when the list is empty, so here
                    // only the first connected speaker is registered.
                    if (HKDeviceManager.getInstance().deviceEngineModelList.isEmpty()) {
                        HKDeviceManager.getInstance().deviceEngineModelList.put(getMacKey(), HKDeviceModel.this);
                    }
                    DeviceDiscoveryManager.getInstance().setResult(ResultCode.SUCCESS_DEVICE_FOUND);

                    Logger.d("HKDeviceModel < ---   onConnectionStateChange() connect state fetched here! state = " + newState + "for Device :" + deviceName);

                    // While isConnectable is false, as for a new model, the MTU timer is skipped
                    // and discovery starts at once. After GAP was found earlier, the counters are
                    // reset and the MTU timer runs first, with discovery started from onMtuChanged
                    // or after the MTU trials run out.
                    if (connector != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (!mtuChanged && isConnectable()) {
                            mturequestTrials = 0;
                            discoveryTrials = 0;
                            reqDevInfoTrials = 0;
                            startMTUChangeTimerTask();
                        } else
                            connector.discoverServices();
                    }
                }
                else {
                    // The app is not running, so the new link is closed instead of being set up, and a
                    // later check may connect again.
                    connector.close();
                    connector = null;
                    isConnectionCalledOnce = false;
                }
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                {
                    // Resets the stage flags and counters so the next connection runs MTU,
                    // discovery and ReqDevInfo again.
                    reqDevInfoTrials = 0;
                    setRetDevInfosFound(false);
                    mtuChanged = false;
                    mturequestTrials = 0;
                    discoveryTrials = 0;
                    isServiceDiscovered = false;
                    // With no link the MTU and discovery ticks would never count a trial, so they stop.
                    if (null != requestMTUChangeTimer) {
                        requestMTUChangeTimer.cancel();
                    }
                    if (null != discoveryTimer) {
                        discoveryTimer.cancel();
                    }
                    Logger.d("HKDeviceModel <---- onConnectionStateChange() disconnect state fetched here!" + deviceName + "service state - " + newState + "status " + status);
                    // GATT close and removal from the manager run only while connector is still
                    // set; the app-not-running branch has already nulled it.
                    if (connector != null) {
                        connector.close();
                        if(HKDeviceManager.getInstance() != null){
                            HKDeviceManager.getInstance().removeBLEConnectedSpeaker(getMacKey());

                        }
                        isConnectionCalledOnce = false;
                        connectionState = "STATE_DISCONNECTED";
                        isLEConected = false;
                        connector = null;
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Logger.d("HKDeviceModel onServicesDiscovered() status - " + status);
            setLastSeenTime(System.currentTimeMillis());
            serviceStatus = status;
            // 129 and 133 are GATT internal / generic error codes
            if (status == 129 || status == 133) {
                Logger.d("HKDeviceModel onServicesDiscovered() wrong status ==  " + status);
            }
            // Only a successful discovery proceeds; any other status leaves a running discovery
            // timer to try again.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BluetoothGattService bluetoothGattService = connector.getService(UUID.fromString("00001800-0000-1000-8000-00805F9B34FB"));
                BluetoothGattService bleRxTxService = connector.getService(UUID.fromString("65786365-6c70-6f69-6e74-2e636f6d0000"));
                // The discovery timer stops on any successful status, even when neither service is
                // present.
                if (discoveryTimer != null && discoverTimerTask != null) {
                    discoveryTimer.cancel();
                    discoverTimerTask.cancel();
                }
                if (null != bluetoothGattService) {
                    setServiceDiscovered(true);
                    Logger.d("HKDeviceModel onServicesDiscovered SUCCESS! Got GAP");
                    // Setting connectable here routes later connects through the MTU-first path.
                    if (!isConnectable()) {
                        setConnectable(true);
                    }
                    // This characteristic lookup is only logged.
                    if (null != bluetoothGattService.getCharacteristic(UUID.fromString("00002a01-0000-1000-8000-00805F9B34FB")))
                        Logger.d("HKDeviceModel onServicesDiscovered SUCCESS! Got MANUFACTURE_SPECIFIC_DATA_CHAR");

                }
                if (bleRxTxService != null) {
                    // The master speaker reports a found device, any other speaker a link-system
                    // change.
                    if (isMasterSpeaker()) {
                        DeviceDiscoveryManager.getInstance().setResult(ResultCode.SUCCESS_DEVICE_FOUND);
                    } else {
                        DeviceDiscoveryManager.getInstance().setResult(ResultCode.LINK_SYSTEM_CHANGED);
                    }
                    Logger.d("HKDeviceModel onServicesDiscovered SUCCESS! Got BLE_RX_TX" + getDeviceName());
                    mWriteCharacteristic = bleRxTxService.getCharacteristic(UUID.fromString("65786365-6c70-6f69-6e74-2e636f6d0002"));
                    BluetoothGattCharacteristic readCharacteristic = bleRxTxService.getCharacteristic(UUID.fromString("65786365-6c70-6f69-6e74-2e636f6d0001"));
                    // Once the RX/TX service is found, MFB status and device information are
                    // requested and a firmware-version update is posted; the ReqDevInfo timer
                    // repeats the request until the answer arrives.
                    SetMFBStatusOperation.requestMFBStatus();
                    startReqDevInfoTimerTask();
                    DeviceDiscoveryManager.getInstance().setResult(ResultCode.UPDATE_FIRMWARE_VERSION);

                    if (null != readCharacteristic) {
                        Logger.d("HKDeviceModel onServicesDiscovered SUCCESS! Got RX characteristic ");
                        connector.setCharacteristicNotification(readCharacteristic, true);
                        // Writing is allowed from here on; CommunicationManager is set up only for
                        // a speaker HKDeviceManager does not already hold, with
                        // setModifyingDeviceList set around that call.
                        deviceFreeToWrite = true;
                        if (!HKDeviceManager.getInstance().containsDevice(getMacKey())) {
                            HKDeviceManager.getInstance().setModifyingDeviceList(true);
                            CommunicationManager.getInstance().init(HKDeviceModel.this, connector, readCharacteristic);
                            HKDeviceManager.getInstance().setModifyingDeviceList(false);
                        }
                    }
                }
            }
        }


        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic
                characteristic, int status) {
            // The value is forwarded whatever the status, as long as it is not null.
            super.onCharacteristicRead(gatt, characteristic, status);
            Logger.d("HKDeviceModel onCharacteristicRead read characteristic " + characteristic.getUuid());
            if (characteristic.getValue() != null) {
                Logger.d("HKDeviceModel onCharacteristicRead characteristic value not null! " + HexHelper.bytesToHex(characteristic.getValue()));
                CommunicationManager.getInstance().getMessageProcessed(HKDeviceModel.this, characteristic.getValue());
            }

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic
                characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            Logger.d("send Device is free to write now on WriteCharacteristic " + status + HexHelper.bytesToHex(characteristic.getValue()));
            // Marks the link free for the next write whatever the status reports.
            deviceFreeToWrite = true;
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // A notification also frees writing, and its value goes to the same processing as a
            // read.
            deviceFreeToWrite = true;
            Logger.d("HKDeviceModel onCharacteristicChanged changed characteristic " + characteristic.getUuid());
            if (characteristic.getValue() != null) {
                Logger.d("HKDeviceModel onCharacteristicChanged characteristic value not null! " + HexHelper.bytesToHex(characteristic.getValue()));
                CommunicationManager.getInstance().getMessageProcessed(HKDeviceModel.this, characteristic.getValue());
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Descriptor reads and writes are only logged and leave deviceFreeToWrite unchanged.
            super.onDescriptorRead(gatt, descriptor, status);
            Logger.d("Device is free to write now on DescriptorRead");


        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);

            Logger.d("Device is free to write now on DescriptorWrite");


        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
            Logger.d("Device is free to write now on onReliableWriteCompleted");
            deviceFreeToWrite = true;


        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            Logger.d("Device is free to write now on onReadRemoteRssi");
            // An RSSI reply also frees writing.
            deviceFreeToWrite = true;
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            setLastSeenTime(System.currentTimeMillis());
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Logger.d("Device is free to write now on onMtuChanged");
                // On success, discovery starts unless it already succeeded, the MTU timer stops,
                // and a device information request is posted to the main looper after 500 ms.
                deviceFreeToWrite = true;
                if(!isServiceDiscovered())
                    startServiceDiscoveryTimerTask();
                mtuChanged = true;
                if (null != requestMTUChangeTimer && null != requestMTUChangeTask) {
                    requestMTUChangeTimer.cancel();
                    requestMTUChangeTask.cancel();
                }
                Logger.d("HKDeviceModel onMtuChanged() successfully changed MTU ");
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // nosRetDevInfoCalled is never reset in this class, so only the values 0
                        // to 4 pass, and at most five such delayed requests go out over the
                        // model's life.
                        if (nosRetDevInfoCalled <= 4) {
                            final ReqDevInfoOperation reqDevInfoOperation = new ReqDevInfoOperation();
                            reqDevInfoOperation.performOperation(EngineManager.getInstance().getCurrentViewHandler(), reqDevInfoOperation, HKDeviceModel.this);
                            nosRetDevInfoCalled++;
                        }
                    }
                }, 500);
            } else {
                // A failed change leaves a running MTU timer to send the next request.
                mtuChanged = false;
                Logger.d("HKDeviceModel onMTUChanged() not success ");

            }
        }
    };
    /**
     * Counts the delayed ReqDevInfo posts of onMtuChanged; it is read and changed only on the main
     * looper.
     */
    private int nosRetDevInfoCalled = 0;

    /**
     * Does nothing until the speaker has become connectable. With a live link it resumes at the
     * first unfinished stage, in the order MTU, discovery, device information; without one it
     * resets the stage state and opens a new GATT link.
     */
    public void attemptReconnection() {
        Logger.d(" attemptReconnection() --> " + isConnectable());
        if (isConnectable()) {
            if (isLEConected() && connector != null) {
                if (!mtuChanged) {
                    connector.requestMtu(517);
                    // discoveryTrials is reset so the discovery timer started by a successful MTU
                    // change gets its full ten attempts.
                    discoveryTrials = 0;

                } else if (!isServiceDiscovered()) {
                    connector.discoverServices();
                } else {
                    ReqDevInfoOperation reqDevInfoOperation = new ReqDevInfoOperation();
                    reqDevInfoOperation.performOperation(EngineManager.getInstance().getCurrentViewHandler(), reqDevInfoOperation, HKDeviceModel.this);
                }
            } else {
                discoveryTrials = 0;
                mturequestTrials = 0;
                reqDevInfoTrials = 0;
                isServiceDiscovered = false;
                setLEConected(false);
                mtuChanged = false;
                isRetDevInfosFound = false;
                // Unlike checkWhetherBLEConnectionNeeded, this path does not check
                // isConnectionCalledOnce. Any earlier connector is closed first, so its callbacks
                // cannot reach the new one.
                if (null != connector) {
                    connector.close();
                }
                connector = bluetoothDevice.connectGatt(EngineManager.getInstance().getAppContext(), false,
                        gattCallBack, BluetoothDevice.TRANSPORT_LE);
                if (null != connector) {
                    connector.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                }
            }
        }
    }
}
