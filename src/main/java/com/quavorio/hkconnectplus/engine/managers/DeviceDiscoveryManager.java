package com.quavorio.hkconnectplus.engine.managers;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.SparseArray;

import com.quavorio.hkconnectplus.engine.constants.Constant;
import com.quavorio.hkconnectplus.engine.constants.ResultCode;
import com.quavorio.hkconnectplus.engine.constants.Role;
import com.quavorio.hkconnectplus.engine.interfaces.IViewHandler;
import com.quavorio.hkconnectplus.engine.logger.Logger;
import com.quavorio.hkconnectplus.engine.model.HKDeviceModel;
import com.quavorio.hkconnectplus.engine.operations.FirmwareUpgradeOperation;
import com.quavorio.hkconnectplus.engine.operations.ScanDevicesOperation;
import com.quavorio.hkconnectplus.engine.parser.ProductFeatureListParser;
import com.quavorio.hkconnectplus.engine.result.BaseResult;
import com.quavorio.hkconnectplus.engine.utils.HexHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Class which handles the device A2DP and LE discovery
 */
public class DeviceDiscoveryManager {
	private static final String TAG = DeviceDiscoveryManager.class.getSimpleName();

	private static DeviceDiscoveryManager deviceDiscoveryManager = new DeviceDiscoveryManager();
	private BaseResult resultOfScanDevicesResult;
	public boolean isAppRunning;
	private IViewHandler currentView;
	private Context appContext;
	private ScanDevicesOperation scanDevicesOperation;
	private static final int STATE_DISCONNECTED = 0;
	private static final int STATE_CONNECTING = 1;
	private static final int STATE_CONNECTED = 2;
	private Timer scanTimer;
	private TimerTask scanTimerTask;
	private Timer a2dpTimer;
	private ScanSettings settings;
	private List<ScanFilter> filters;
	private BluetoothSocket mainDeviceSocket;
	private int mConnectionState = STATE_DISCONNECTED;
	private BluetoothAdapter.LeScanCallback mLeScanCallBack;
	private BluetoothAdapter mBluetoothAdapter;
	private String mBluetoothDeviceAddress;
	private boolean mScanning;
	private boolean isDeviceAdded = false;
	private boolean mListScanning;
	private BluetoothAdapter.LeScanCallback listLeScan;
	private HashMap<String,HKDeviceModel> scannedDevicesBeforeA2DPConnection;
	private boolean isScanStartSuccess;

	/**
	 * Null while no A2DP speaker is known; the periodic runnable keeps calling discovery until it
	 * is set.
	 */
	private String a2DpMacAddress=null;
	List<String> newList = new ArrayList<String>();

	 final Handler handler = new Handler();
	  private boolean isBluetoothConnected;
	 Runnable runnable;
	  private boolean timerTaskRunning = false;


	private BluetoothAdapter.LeScanCallback mScanOtherSpeakersCallback;
	/**
	 * In seconds, compared against the truncated gap in removeDevice.
	 */
	private int MAX_DEVICE_SCAN_DELAY = 60;



	private int MINIMUM_RSSI_STRENGTH=-85;
	// Scan settings
	private int DEVICE_SCAN_TIMER_DELAY = 15000; // every 15 Seconds

	private int FAILED_SCAN_TIMER_DELAY=4000;

	private String currentConnectedDevice="";

	//  Callback triggered on device found via LE
	private ScanCallback mScanCallback = new ScanCallback() {
		@Override
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		public void onScanResult(int callbackType, ScanResult result) {
			isScanStartSuccess = true;
			Logger.d("mScanCallback callbackType " + String.valueOf(callbackType));
			Logger.d("mScanCallback result " + result.toString());
			result.getScanRecord().getBytes();
			BluetoothDevice device = result.getDevice();

			int rssi = result.getRssi();

			if (isAppRunning) {
				connectToDevice(device, rssi, result);
			}
		}

		@Override
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		public void onBatchScanResults(List<ScanResult> results) {
			for (ScanResult sr : results) {

			}
		}

		@Override
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		public void onScanFailed(int errorCode) {
			Logger.d("mScanCallback failed " + errorCode);
		}
	};

	public boolean isBluetoothConnected() {
		return isBluetoothConnected;
	}

	public void setBluetoothConnected(boolean bluetoothConnected) {
		isBluetoothConnected = bluetoothConnected;
	}
	public String getCurrentConnectedDevice() {
		return currentConnectedDevice;
	}

	public void setCurrentConnectedDevice(String currentConnectedDevice) {
		this.currentConnectedDevice = currentConnectedDevice;
	}

	/**
	 * constructor to initialize the scanned devices map
	 */
	private DeviceDiscoveryManager() {
		scannedDevicesBeforeA2DPConnection = new HashMap<String, HKDeviceModel>();
		

	}

	/**
	 * Factory method to get the instance of this class
	 * 
	 * @return
	 */
	public static DeviceDiscoveryManager getInstance() {
		return deviceDiscoveryManager;
	}

	/**
	 * Initialize instances of the class and set the current view.
	 * 
	 * @param context
	 * @param viewToUpdate
	 */
	public void init(Context context, IViewHandler viewToUpdate) {
		// Gates scan results and the periodic runnable.
		isAppRunning=true;
		appContext = context;

		// set current view to the UI which launched the engine
		currentView = viewToUpdate;
		scanDevicesOperation = new ScanDevicesOperation();

		/**
		 * The result of the device scan which is sent to the UI.
		 */

		resultOfScanDevicesResult = new BaseResult() {
			@Override
			public void setResultCode(ResultCode resultCode) {
				this.resultCode = resultCode;

				// return true if it find the speaker by A2DP or LE
				
				if (resultCode == ResultCode.SUCCESS_DEVICE_FOUND) {
					isSuccess = true;
				} else {
					isSuccess = false;
				}
			}
		};

		// Initialize the bluetooth adapter
		BluetoothManager bluetoothManager = (BluetoothManager) appContext
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		// Checks if Bluetooth is supported on the device.
		if (mBluetoothAdapter == null) {
			// Reports the result but continues; later methods test mBluetoothAdapter for null.
			setResult(ResultCode.BLUETOOTH_NOT_SUPPORTED);
		} else {
			// if Bluetooth is not turned on
			if (!mBluetoothAdapter.isEnabled()) {
				setResult(ResultCode.BLUETOOTH_NOT_ENABLED);
			}
		}

		int sdkVersion = Build.VERSION.SDK_INT;

		// Initialize the parameters for the LE scan
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			if (sdkVersion >= Build.VERSION_CODES.M) {
				// setCallbackType is only called from API 23 on.
				settings = new ScanSettings.Builder()
						.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
						.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
						.build();
			} else {
				settings = new ScanSettings.Builder().setScanMode(
						ScanSettings.SCAN_MODE_LOW_LATENCY).build();
			}
			// An empty filter list applies no filtering, so every advertisement reaches
			// mScanCallback.
			filters = new ArrayList<ScanFilter>();
		}
		
		
		mScanOtherSpeakersCallback = new BluetoothAdapter.LeScanCallback() {
			
			@Override
			public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
			{
				
				// Advertisements without a device name are ignored.
				if(device.getName()==null)
					return;
				SparseArray<byte[]> advertiseData = null;
				advertiseData=HexHelper.parseFromBytes(scanRecord);
				
			  
				
				// 3787 is the key of the manufacturer specific advertise data
				if(advertiseData!=null)
				{
					if(advertiseData.get(3787)!=null && advertiseData.get(3787).length >= 2)
					{
						// The pid is looked up with the two advertised bytes swapped; advertised
						// 0x12, 0x34 become {0x34, 0x12} before conversion.
						byte[] temp=new byte[2];
						temp[1]=advertiseData.get( 3787 )[0];
						temp[0]=advertiseData.get( 3787 )[1];
						
						String pidString=HexHelper.bytesToHex(temp);
						if(  ProductFeatureListParser.isPidExistInXml( pidString ) )
							otherHarmanBLESpeakerFound(advertiseData, rssi, device);
						
					}
				}
			}
		};
		
		// sets the Timer task which will run dynamically to perform peripheral
		// verification
		scheduleTimerTask();

		// scheduleTimerTask must run first, because discovery can reach startLeScanDiscovery,
		// which posts that runnable.
		discovery();
	}

	/**
	 * Method to clear all bonded devices except the one requested for
	 * 
	 * @param macKey
	 */
	public void clearOtherBondedDevices(String macKey) {

		if (mBluetoothAdapter == null) {
			return;
		} else {
			Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
			for (BluetoothDevice pairedDevice : pairedDevices) {
			
				// Addresses are compared case-insensitively, so only the requested device keeps
				// its bond.
				if(!pairedDevice.getAddress().equalsIgnoreCase(macKey))
				{
					try {
						// removeBond is reached by reflection; each failure is logged and the loop
						// goes on with the next device.
						pairedDevice.getClass().getMethod("removeBond", (Class[]) null)
								.invoke(pairedDevice, (Object[]) null);
					} catch (Exception e) {
						Logger.d("Caught Exception in disableBluetoothAdaper  " + e.getMessage());
					}
				}
				
			}
		}
	}
	
	/**
	 * checks whether current connected device to the phone is the current main
	 * device connected. if not we are getting the other two Bluetooth device
	 * connected after switching to Dual Mode.
	 * 
	 * @return
	 */
	public boolean isCurrentConnectedDeviceMain() {
		// False when there is no main speaker or no current address.
		return HKDeviceManager.getInstance()!= null
				&& HKDeviceManager.getInstance().getMainDeviceEngineModel() != null
				&& getCurrentConnectedDevice() != null
				&& getCurrentConnectedDevice().equalsIgnoreCase(HKDeviceManager
						.getInstance().getMainDeviceEngineModel().getMacKey());
	}

	/**
	 * Returns true if Bluetooth is turned on.
	 * 
	 */
	public boolean isBluetoothEnabled() {
		return BluetoothAdapter.getDefaultAdapter() != null
				&& BluetoothAdapter.getDefaultAdapter().isEnabled();
	}

	/**
	 * Schedule the timertask to verify the BLE data of peripherals after a
	 * specific delay
	 */
	public void scheduleTimerTask() {

		// Removing the previous runnable keeps a single chain of posts on the handler.
		if(runnable!=null){
		handler.removeCallbacks(runnable);
		}
		
		runnable = new Runnable() {
		    @Override
		    public void run() {
				try {
						if (isAppRunning) {
							Logger.d("At scheduleTimerTask Current Device List = "
									+ HKDeviceManager.getInstance().getDeviceListSize());
							// Stale devices are only checked when more than one device is listed.
							if (HKDeviceManager.getInstance().getDeviceListSize() > 1
									|| (HKDeviceManager.getInstance().getDeviceListSize() == 2 && HKDeviceManager.getInstance().getJBLDeviceModel(1).getmWriteCharacteristic()==null)) {
								verifyPeripheralDeviceData();
							}
							// check if Ble discovery is needed or not. based on this we
							// again setting the discovery.
							if (a2DpMacAddress==null) {
								discovery();
							}
						}
					} catch (Exception e) {
						// the task is rescheduled in finally
					} finally {
						// Re-posting every 15 s happens only after startLeScanDiscovery has set
						// timerTaskRunning; before that the runnable runs once. The finally block
						// also re-posts after an exception.
						if (timerTaskRunning && isAppRunning) {
							handler.postDelayed(this,
									DEVICE_SCAN_TIMER_DELAY);
						}
					}
				}
		};

		// The first run is immediate.
		handler.post(runnable);

	}

	/**
	 * Method for stopping Scheduled Timer Task
	 */
	public void stopScheduleTimerTask() {
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
	}
	
	/**
	 * Starts the scan and the scheduled timer task
	 */
	public void startLeScanDiscovery() {

		//  with timertask
		if (isBluetoothEnabled()) {
			scanLeDevice(true);
		}
		// Relies on the runnable built by scheduleTimerTask in init; the flag keeps a second chain
		// from being posted, and stopLeScanDiscovery clears it.
		if (!timerTaskRunning) {
			// If the runnable is not running started
			timerTaskRunning = true;
			// The first periodic run comes 10 s after the scan starts.
			handler.postDelayed(runnable,10*1000);
		}
	
	}
	
	/**
	 * Starts or stop  the scan
	 * 
	 * @param enable
	 */
	@SuppressWarnings("deprecation")
	private void scanLeDevice(final boolean enable) {
		if (enable) {// start scanning
			
			// Scanning starts only while A2DP is connected with no devices listed yet, or while
			// the main speaker is in a group role.
			if ((isBluetoothConnected() && HKDeviceManager.getInstance().getDeviceListSize()==0)
					||  (HKDeviceManager.getInstance().getMainDeviceEngineModel()!=null && HKDeviceManager.getInstance().getMainDeviceEngineModel().getRole() != Role.NORMAL)) {
			
				// below Lollipop
				if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

					if (mBluetoothAdapter != null) {
						Logger.d(" Timertask mScanCallback startLeScan");
						mScanning = true;
						// Below Lollipop the legacy callback is used; stopping must pass the same
						// callback object.
						mBluetoothAdapter.startLeScan(mScanOtherSpeakersCallback);
					}
				} else {
					if (mBluetoothAdapter != null
							&& mBluetoothAdapter.getBluetoothLeScanner() != null) {
						Logger.d(" Timertask mScanCallback startScan");
						mScanning = true;
						mBluetoothAdapter.getBluetoothLeScanner().startScan(filters,
								settings, mScanCallback);

						// Reset after each start; the next result delivered to mScanCallback sets
						// it back to true.
						isScanStartSuccess = false;
						// Only one watchdog timer exists at a time; it is nulled when cancelled so
						// the next start creates a new one.
						if (scanTimer == null) {

							scanTimerTask = new TimerTask() {

								@Override
								public void run() {
									// Runs on the Timer's own thread. While the start conditions
									// hold, the scan is started again every 2 s; otherwise the
									// scan is stopped and the timer torn down.
									if ( (isBluetoothConnected() && HKDeviceManager.getInstance().getDeviceListSize()==0) || (HKDeviceManager
													.getInstance()
													.getMainDeviceEngineModel() != null 
													&& HKDeviceManager.getInstance().getMainDeviceEngineModel().getRole() != Role.NORMAL  )) {
										
										scanLeDevice(true);
									} else {
										Logger.d(" Scanning Timertask cancelled");
										scanLeDevice(false);
										scanTimer.cancel();
										scanTimerTask.cancel();
										scanTimer = null;
										scanTimerTask = null;
									}
								}
							};

							// Re-checks the scan conditions every 2 seconds after
							// an initial delay of 5 seconds
							scanTimer = new Timer();
							scanTimer.schedule(scanTimerTask, 5000, 2000);
						}
					}
				}

			}
			
		} 
		
		
		else {
			// below Lollipop
			if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				if (mBluetoothAdapter != null) {
					Logger.d(" Timertask stopped() mScanCallback stopLeScan");
					mScanning = false;
					if (mScanOtherSpeakersCallback != null) {
						mBluetoothAdapter.stopLeScan(mScanOtherSpeakersCallback);
					}
				}
			} else {
				if (mBluetoothAdapter != null
						&& mBluetoothAdapter.getBluetoothLeScanner() != null) {
					Logger.d(" Timertask stopped() mScanCallback stopScan");
					mScanning = false;
					if (mScanCallback != null) {
						mBluetoothAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
					}
				}
			}
		}
	}
	
	/**
	 * Method to handle the device found via ble connection
	 * 
	 * @param device
	 * @param rssi
	 * @param result
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void connectToDevice(BluetoothDevice device, int rssi, ScanResult result) {
		byte[] recordBytes;
		recordBytes = result.getScanRecord().getBytes();
		
		
			SparseArray<byte[]> advertiseData = null;
			advertiseData=HexHelper.parseFromBytes(recordBytes);
			
			// 3787 is the key of the manufacturer specific advertise data
			if(advertiseData!=null)
			{
				if(advertiseData.get(3787)!=null && advertiseData.get(3787).length >= 2)
				{
					byte[] temp=new byte[2];
					temp[1]=advertiseData.get( 3787 )[0];
					temp[0]=advertiseData.get( 3787 )[1];
					
					String pidString=HexHelper.bytesToHex(temp);
					if(  ProductFeatureListParser.isPidExistInXml( pidString ) )
						otherHarmanBLESpeakerFound(advertiseData, rssi, device);
					
				}
			}

	}

	/**
	 * Starts or stops the LE scan used for the device list.
	 * 
	 * @param enable
	 */
	private void filterPeripherals(final boolean enable)
	{
		Logger.d(" : list filter started");
		
		if (enable)
		{
			mListScanning = true;
			mBluetoothAdapter.startLeScan(listLeScan);
		}
		else
		{
			Logger.d(" list filter stopped");
			mListScanning = false;
			mBluetoothAdapter.stopLeScan(listLeScan);
		}
	}
	

	/**
	 * Handles all devices available in the device engine model
	 */
	private void verifyPeripheralDeviceData() {
		Map<String, HKDeviceModel> devices = HKDeviceManager.getInstance().getDevices();

		// contains the list of all devices which needs to be removed from device list
		List<String> mListOfPeripherals = new ArrayList<String>(devices.keySet());

		// Only runs when more than one device is listed; the keys are copied into a separate
		// ArrayList before any removal.
		if (mListOfPeripherals.size() > 1)
			removeDevice(mListOfPeripherals);
	}

	/**
	 * Method to remove devices not seen for at least 60 sec.
	 * 
	 * @param list
	 */
	private void removeDevice(List<String> list) {
		for (String key : list) {
			if (HKDeviceManager.getInstance().getDeviceWithMacKey(key) != null) {

				HKDeviceModel deviceModel= HKDeviceManager.getInstance().getDeviceWithMacKey(key);

				long lastSeenTime = deviceModel.getLastSeenTime();

				long currentTime = System.currentTimeMillis();
				// time difference currently
				long currentTimeGap = currentTime - lastSeenTime;

				// Truncates to whole seconds: a gap of 59,999 ms gives 59 and keeps the device,
				// 60,000 ms gives 60 and removes it.
				currentTimeGap = TimeUnit.MILLISECONDS.toSeconds(currentTimeGap);

				// The master speaker and LE-connected speakers are never removed here, however old
				// their last-seen time.
				if (currentTimeGap >= MAX_DEVICE_SCAN_DELAY
						&& !deviceModel.isMasterSpeaker()&& (!deviceModel.isLEConected())) {
					HKDeviceManager.getInstance().removeBLEConnectedSpeaker(
							key);

					Logger.d(" removeDevice(), speaker removed  time difference  = "
							+ currentTimeGap
							+ " list size -->"
							+ HKDeviceManager.getInstance().getDeviceListSize());
				}

			}

		}
	}
	
	

	@SuppressWarnings("deprecation")
	private void discovery() {
		
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		// Without an adapter or with Bluetooth off nothing is queried and no result is reported.
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			return;
		}

		BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {

			@Override
			public void onServiceDisconnected(int profile) {
				// This method will get called every time you close / disable
				// Bluetooth connection and the connection gets closed
				// successfully.
				Logger.d("DeviceDiscoveryManager A2DP onServiceDisconnected() disconnect state fetched here");
				// Losing the A2DP service stops the whole engine.
				setResult(ResultCode.A2DP_DISCONNECTED);

				EngineManager.getInstance().stop();
			}

			@Override
			public void onServiceConnected(int profile, BluetoothProfile proxy) {
				if (profile == BluetoothProfile.A2DP) {
					List<BluetoothDevice> devices = proxy.getConnectedDevices();
					// Marked connected even when the device list is empty.
					setBluetoothConnected(true);
					Logger.d("DeviceDiscoveryManager getA2DPProfileProxy devices found "+devices.size());
					// Only exactly one A2DP device is handled; with two or more, nothing is done
					// besides closing the proxy.
					if (devices.size() == 1) {
						BluetoothDevice device = devices.get(0);
						if (Constant.BLE_SUPPORT_ONLY && isAppRunning) {
							startLeScanDiscovery();
							// Recording the address lets otherHarmanBLESpeakerFound pick this
							// device as main speaker and stops the periodic runnable from calling
							// discovery again.
							a2DpMacAddress=device.getAddress();
						}
						else
						{
							// An A2DP device other than the known main speaker tears down the
							// socket and device list before the new device is checked.
							if (HKDeviceManager.getInstance().getMainDeviceEngineModel() != null
									&& !HKDeviceManager.getInstance().getMainDeviceEngineModel().getMacKey()
											.equals(device.getAddress())) {
								setResult(ResultCode.A2DP_DISCONNECTED);
								closeA2DPSocket();
								mainDeviceSocket=null;
								HKDeviceManager.getInstance().clearList();
							}
							// A connected socket is reused and only the scan operation reruns;
							// otherwise a new SPP socket is tried.
							if((mainDeviceSocket!=null) && (mainDeviceSocket.isConnected()))
							{
								if (mainDeviceSocket != null) {
									scanDevicesOperation.performOperation(currentView,
											scanDevicesOperation, HKDeviceManager
													.getInstance()
													.getMainDeviceEngineModel());
								}
							}
							else
							{
								mainDeviceSocket=null;
								checkDeviceSupported(device);
							}
						}
					
					}
					else if(devices.size()==0)
					{
						// With no A2DP device the session is torn down, unless a firmware upgrade
						// is the current operation.
						if(( HKDeviceManager.getInstance().getMainDeviceEngineModel()!=null)
								&& !(HKDeviceManager.getInstance().getMainDeviceEngineModel().getCurrentOperation() instanceof FirmwareUpgradeOperation ))
						{

							setResult(ResultCode.A2DP_DISCONNECTED);
							closeA2DPSocket();
							mainDeviceSocket=null;
							HKDeviceManager.getInstance().clearList();
						}
						else if(EngineManager.getInstance().getCurrentOperation()!=null
								&& !(EngineManager.getInstance().getCurrentOperation() instanceof FirmwareUpgradeOperation )  )
						{

							setResult(ResultCode.A2DP_DISCONNECTED);
							closeA2DPSocket();
							mainDeviceSocket=null;
							HKDeviceManager.getInstance().clearList();
						}
					}

					// The proxy is closed each time, so every discovery call requests a fresh one.
					mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP,
							(BluetoothA2dp) proxy);

				}
			}
		};

		mBluetoothAdapter.getProfileProxy(
				EngineManager.getInstance().getAppContext(),
				serviceListener, BluetoothProfile.A2DP);
	}

	/**
	 * gets the A2DP profile.
	 * 
	 * @param context
	 * @param serviceListener
	 * @return
	 */
	public boolean getA2DPProfileProxy(Context context, BluetoothProfile.ServiceListener serviceListener) {

		return BluetoothAdapter.getDefaultAdapter().getProfileProxy(context, serviceListener,
				BluetoothProfile.A2DP);
	}


	
	/**
	 * Method to handle other harman device found
	 * 
	 * @param advertiseData
	 * @param rssi
	 * @param device
	 */

	private void otherHarmanBLESpeakerFound(SparseArray<byte[]> advertiseData, int rssi,
			BluetoothDevice device) {
		
		byte[] manufacturerData = advertiseData.get(3787);
		// The payload is read as two product-id bytes, one version byte and one role byte, so at
		// least four bytes are needed; callers only check for two, so 2- or 3-byte payloads stop
		// here.
		if (manufacturerData == null || manufacturerData.length < 4) {
			return;
		}
		
		byte[] productId=new byte[2];
		
		// The two product-id bytes are stored in reverse order, as in the pid check of the scan
		// callbacks; advertised bytes 0x12, 0x34 give {0x34, 0x12}.
		productId[0]=advertiseData.get( 3787)[1];
		productId[1]=advertiseData.get( 3787)[0];
		
		byte[] remoteVersion=new byte[1];
		remoteVersion[0]=advertiseData.get( 3787)[2];
		
		String role = null;

		boolean isConnectable=false;
		byte rolePayload=advertiseData.get( 3787)[3];
		// A role byte that cannot be decoded drops the whole advertisement.
		try {
			role = HexHelper.getRole(rolePayload);
			isConnectable = HexHelper.getConnectableState(rolePayload).equalsIgnoreCase("1");
			
		} catch (Exception e) {
			return;
		}

		// if the speaker has discovered via A2DP profile we have retrived the
		// mac key, lets add that device as master and then perform the BLE
		// advertising.
		// If the Master Device is already updated in the HKDeviceManager the
		// remaining speaker details should be added to the list tru BLE adv.

		// the advertised connectable flag is inverted
				isConnectable = !isConnectable;

		// The speaker whose address matches the A2DP device becomes the main speaker; until a main
		// speaker exists, every other advertisement is ignored.
		if (a2DpMacAddress != null && device.getAddress().equalsIgnoreCase(a2DpMacAddress)) {
			if (HKDeviceManager.getInstance().getMainDeviceEngineModel() == null) {

				Logger.d(" isConnectable "+isConnectable	+ " initializing master speaker " + device.getName()	+ " with role "	+ Role.getRole(role));
				HKDeviceManager.getInstance().initializeDeviceEngineModelBLE(
						device, appContext, true,
						HexHelper.bytesToHex(productId ) ,
						HexHelper.bytesToHex(remoteVersion),Role.getRole(role),
						scanDevicesOperation,
						isConnectable);
				  // instantiated master speaker
				return;
			}
		} else if (HKDeviceManager.getInstance().getMainDeviceEngineModel() == null) {

			return;
		}

		// updates the current master speaker's information
		if (HKDeviceManager.getInstance().getMainDeviceEngineModel()
				.getMacKey().equalsIgnoreCase(device.getAddress())) {

			Logger.d(" isConnectable "+isConnectable	+" master speaker " + device.getName() + " with role "
					+ Role.getRole(role));

			Logger.d("DeviceDiscoveryManager "+"otherHarmanBLESpeakerFound()" + " Master speaker "
					+ device.getName() + " with role "
					+ Role.getRole(role));

			HKDeviceModel mainSpeaker = HKDeviceManager
					.getInstance().getMainDeviceEngineModel();

			if(isConnectable)
			mainSpeaker
					.checkWhetherBLEConnectionNeeded(isConnectable);
			
			if (mainSpeaker != null) {
				// Set and verify the last seen time, which is paramount
				// for verification of dead peripherals
				mainSpeaker
						.setLastSeenTime(System
								.currentTimeMillis());
				// The connectable flag is only refreshed while the speaker is not connected, so a
				// live connection keeps its state.
				if (!(mainSpeaker.getConnectionState()
						.equalsIgnoreCase("STATE_CONNECTED"))) {
					mainSpeaker.setConnectable(isConnectable);
				}

			}

			// updates the role of the received speaker
			if (!(mainSpeaker.getRole().equals(Role.getRole(role))))
				mainSpeaker.setRole(Role.getRole(role));

			// updates the master and slave group

			if (Role.getRole(role).equals(Role.NORMAL)) {

					// A main speaker that reports NORMAL is no longer grouped, so every other
					// speaker is dropped from the list.
					HKDeviceManager.getInstance()
						.removeAllSpeakersExceptMainSpeaker();
				

			}

			if (Role.getRole(role).equals(Role.RECEIVER) 
						|| Role.getRole(role).equals(Role.BROADCASTER)) {
					
					// Grouped roles need the periodic scan; startLeScanDiscovery posts the
					// periodic runnable only once while it is running.
					startLeScanDiscovery();	

			}

			return;
		}

		// if current speaker is normal no need to add speaker BLE connection
		// should not be established for other speaker.
		if (HKDeviceManager.getInstance().getMainDeviceEngineModel().getRole()
				.equals(Role.NORMAL)) {

			return;
		}

		// updates the details of the other speaker
		if (HKDeviceManager.getInstance().containsDevice(
				device.getAddress())) {
			Logger.d(" isConnectable "+isConnectable+" slave other speaker " + device.getName() + " with role "
					+ Role.getRole(role));

			HKDeviceModel slaveSpeaker = HKDeviceManager
					.getInstance().getDeviceWithMacKey(device.getAddress());

			if (slaveSpeaker == null) {
				return;
				
			}

			// Set the last seen time for the device

			if (slaveSpeaker != null) {
				// update the device last seen time
				slaveSpeaker
						.setLastSeenTime(System
								.currentTimeMillis());
				// Same rule as for the main speaker: a connected speaker keeps its connectable
				// flag.
				if (!(slaveSpeaker.getConnectionState()
						.equalsIgnoreCase("STATE_CONNECTED"))) {
					
					
					slaveSpeaker.setConnectable(isConnectable);
					
				}
			}

			// updates the role of the received speaker
			if (slaveSpeaker != null
					&& !slaveSpeaker.getRole().equals(
							Role.getRole(role)))
				slaveSpeaker.setRole(Role.getRole(role));
			
			// verifying the BLE connection status and setting the connector variable of the speaker
			if(HKDeviceManager.getInstance().getDeviceListSize()==2 &&  isConnectable)
				slaveSpeaker.checkWhetherBLEConnectionNeeded(isConnectable);
			
			Logger.d("DeviceDiscoveryManager "+ "otherHarmanBLESpeakerFound()"+ " Other speaker "
					+ device.getName() + " with role "
					+ Role.getRole(role));

			switch (Role.getRole(role)) {
			case BROADCASTER:
				// With only the main speaker and this one listed, a broadcasting slave is removed
				// when the main speaker also broadcasts.
				if (HKDeviceManager.getInstance()
						.getDeviceListSize() == 2) {
					if (HKDeviceManager
							.getInstance()
							.getMainDeviceEngineModel()
							.getRole()
							.equals(Role.BROADCASTER)) {
						HKDeviceManager.getInstance()
								.removeBLEConnectedSpeaker(
										device.getAddress());
					}
				} 
				
				break;
			case NORMAL:
				Logger.d("DeviceDiscoveryManager "+"otherHarmanBLESpeakerFound()" + " removing other speaker: "
						+ device.getName());
				// A slave reporting NORMAL has left the group and is removed.
				HKDeviceManager.getInstance()
						.removeBLEConnectedSpeaker(
								device.getAddress());
				break;
			case RECEIVER:
				Logger.d("DeviceDiscoveryManager "+"otherHarmanBLESpeakerFound()" + " updating role of speaker: "
						+ device.getName());

				// the following rule should be implemented or receivers
				if (HKDeviceManager.getInstance() != null
						&& HKDeviceManager.getInstance().getDeviceListSize() < 2
						&& slaveSpeaker.getmWriteCharacteristic() == null) {

					Logger.d(" other speaker writechar null, initializing again " + device.getName());
										
					// Only a speaker marked connectable is reconnected when its write
					// characteristic is missing.
					if(slaveSpeaker.isConnectable() )
						slaveSpeaker.reConnect();

				}

				break;
			}
		} 
		
		else // new device coming
		{

			//if current speaker is normal no need to add the new speaker BLE connection
			//should not be established for other speaker.
			if (HKDeviceManager.getInstance().getMainDeviceEngineModel().getRole()
					.equals(Role.NORMAL) || Role.getRole(role).equals(Role.NORMAL)) {
				return;
			}

			Logger.d(" isConnectable "+isConnectable+" new slave speaker " + device.getName() + " with role " + Role.getRole(role)+" coming for connection");
			
			switch (Role.getRole(role)) {

			case BROADCASTER:

				//if current speaker is BROADCASTER and it is the only device then no connection is established
				if (!(HKDeviceManager.getInstance()
						.getDeviceListSize() == 1 && HKDeviceManager
						.getInstance()
						.getMainDeviceEngineModel()
						.getRole().equals(Role.BROADCASTER))) {

					Logger.d("DeviceDiscoveryManager "
							+ "otherHarmanBLESpeakerFound()"
							+ " Adding other speaker: "
							+ device.getName());

					HKDeviceManager.getInstance()
							.initializeDeviceEngineModelBLE(
									device, appContext, false,
									HexHelper.bytesToHex(productId),
									HexHelper.bytesToHex(remoteVersion),
									Role.BROADCASTER,
									scanDevicesOperation, isConnectable);
				}
				break;
			case RECEIVER:

				Logger.d("DeviceDiscoveryManager "+ "otherHarmanBLESpeakerFound()" + " Adding other speaker: " + device.getName());

				// A new receiver is added whenever neither it nor the main speaker is NORMAL,
				// unlike a broadcaster, which has the extra list-size check.
				HKDeviceManager.getInstance().initializeDeviceEngineModelBLE(
								device, appContext, false,
								HexHelper.bytesToHex(productId),
								HexHelper.bytesToHex(remoteVersion),
								Role.RECEIVER,
								scanDevicesOperation, isConnectable);
				break;
			}
		}

		return;

	}
	
	
	
	
	
	/**
	 * Checks whether the device supports SPP by connecting an RFCOMM socket
	 * 
	 * @param device
	 */
	private void checkDeviceSupported(BluetoothDevice device) {
		UUID HARMAN_UUID = UUID.fromString ("00001101-0000-1000-8000-00805F9B34FB");

		try {
			// Any earlier socket is closed first so only one stays open.
			if (mainDeviceSocket != null) {
				mainDeviceSocket.close();
				mainDeviceSocket = null;
				
			}
			// Create the result Bluetooth mainDeviceSocket
			mainDeviceSocket = device.createRfcommSocketToServiceRecord (HARMAN_UUID);

			// Connect to the remote device through the socket. This call blocks
			// until it succeeds or throws an exception.
			if (mainDeviceSocket != null) {
				
				mainDeviceSocket.connect();
				
				// The engine model is built only after connect returns, so a failed connection
				// never creates it.
				HKDeviceManager.getInstance().initializeDeviceEngineModelSPP(device, appContext, true,
						mainDeviceSocket,scanDevicesOperation);
			}
	

		} catch (IOException connectException) {
			// Unable to connect; close the mainDeviceSocket and get out
			if (mainDeviceSocket != null) {
				try {
					mainDeviceSocket.close();
				} catch (IOException closeException) {
					closeException.printStackTrace();
				}
				mainDeviceSocket = null;
			}
			Logger.e("DeviceDiscoveryManager "+"checkDeviceSupported()"+" threw error: ");
			// A failed connection cancels the A2DP timer and stops the engine.
			cancelScanTimer();
			connectException.printStackTrace();
			EngineManager.getInstance().stop();
		}
	}

	/**
	 * Sets the result to the current view based on the resultCode enum values
	 * 
	 * @param resultCode
	 */
	public void setResult(ResultCode resultCode) {
		// Does nothing before init creates the result; the same result object is reused and
		// updated for every code.
		if (resultOfScanDevicesResult != null) {
			resultOfScanDevicesResult.setResultCode(resultCode);
			resultOfScanDevicesResult.setCurrentOperation(scanDevicesOperation);
			scanDevicesOperation.setResult(resultOfScanDevicesResult);
			currentView.onEngineResult(resultOfScanDevicesResult);
			Logger.d("CurrentView : " + currentView.toString() + "Result Code : " + resultCode.toString());
		}
	}

	/**
	 * Records the address for a new connection if the device is known to the
	 * adapter and the device list is not being modified.
	 * 
	 * @param address
	 * @param mGattCallback
	 * @return false if the adapter is missing, the address is null or the
	 *         device is not found, otherwise true
	 */
	public boolean connect(final String address, BluetoothGattCallback mGattCallback,BluetoothGatt mBluetoothGatt,HKDeviceModel deviceModel) {
		if (mBluetoothAdapter == null || address == null) {
			Logger.d("DeviceDiscoveryManager "+"BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			Logger.d("DeviceDiscoveryManager "+"Device not found.  Unable to connect.");
			return false;
		}
		// While the list is being modified nothing is recorded, yet true is still returned.
		if (!HKDeviceManager.getInstance().modifyingDeviceList()) {
					Logger.d("DeviceDiscoveryManager "+"Trying to create a new connection.");
					mBluetoothDeviceAddress = address;
					mConnectionState = STATE_CONNECTING;
				}
		return true;
	}

	public void updateCurrentView(IViewHandler iViewHandler) {
		currentView = iViewHandler;
	}

	public void setMainDeviceSocket(BluetoothSocket socket) {
		mainDeviceSocket=socket;
		
	}

	public BluetoothSocket getMainDeviceSocket()
	{
		return mainDeviceSocket;
	}

	public void cancelScanTimer() {
		if(a2dpTimer!=null)
			a2dpTimer.cancel();
	}

	public void closeA2DPSocket() {
		
		try {
			// In BLE-only mode, clearing the address lets the periodic runnable call discovery
			// again.
			if (Constant.BLE_SUPPORT_ONLY) {
				a2DpMacAddress=null;
			}
			
			if(mainDeviceSocket!=null)
			{
				mainDeviceSocket.close();
				mainDeviceSocket=null;
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}



	public void stopLeScanDiscovery() {

		scanLeDevice(false);


		if (handler != null) {
			handler.removeCallbacks(runnable);
		}

		// The watchdog would start the scan again, so it is stopped too; the next start makes a
		// new one.
		if (scanTimer != null) {
			scanTimer.cancel();
			scanTimer = null;
		}

		// Cleared after the callbacks are removed, so the runnable's finally block does not post
		// again and a later start can.
		timerTaskRunning = false;
	
	}

	public void setDataAndStartScan(BluetoothDevice bluetoothDevice) {
		
		// Set before the scan starts so this device's advertisement is taken as the main speaker.
		a2DpMacAddress=bluetoothDevice.getAddress();
		startLeScanDiscovery();
		
	}
}
