/*
 * Keeps one shared registry of speaker models, keyed by mac key or, for placeholders, by an index
 * string, together with the main model and the left and right slot models. The SPP and BLE
 * initializers build models from discovered devices and add them, and the removal methods close
 * connectors and drop entries. Mode and slot queries work out party and stereo state from the list
 * size, roles and product ids, and post result codes to DeviceDiscoveryManager. Loops over the map
 * check the modifyingDeviceList flag and stop when it is raised. Several methods dereference the
 * main model without a null check, so it has to be set before they run.
 */
package com.quavorio.hkconnectplus.engine.managers;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.quavorio.hkconnectplus.engine.constants.Constant;
import com.quavorio.hkconnectplus.engine.constants.ResultCode;
import com.quavorio.hkconnectplus.engine.constants.Role;
import com.quavorio.hkconnectplus.engine.logger.Logger;
import com.quavorio.hkconnectplus.engine.model.HKDeviceModel;
import com.quavorio.hkconnectplus.engine.operations.BaseOperation;
import com.quavorio.hkconnectplus.engine.operations.ScanDevicesOperation;
import com.quavorio.hkconnectplus.engine.operations.SwitchLRChannelsOperation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class handles connected devices and their roles
 * 
 */
public class HKDeviceManager {

	private static final String TAG = "HKDeviceManager";
	/**
	 * Created eagerly when the class loads; with the private constructor this is the only
	 * instance.
	 */
	private static HKDeviceManager HKDeviceManagerInstance = new HKDeviceManager();
	
	/**
	 * Replaced by each initializer call and handed to every model built afterwards.
	 */
	private Context appContext;
	/**
	 * Model of the speaker reported as master; other methods compare mac keys against it to tell
	 * it apart from linked speakers.
	 */
	private HKDeviceModel mainDeviceEngineModel;
	/**
	 * Most recently built model; each initializer call overwrites it.
	 */
	private HKDeviceModel deviceEngineModel;
	/**
	 * Slot 0 of the stereo pair; it holds the main model after setRightBLESpeaker.
	 */
	private HKDeviceModel leftBLESpeaker;
	/**
	 * Slot 1 of the stereo pair; it holds a linked speaker or a placeholder model.
	 */
	private HKDeviceModel rightBLESpeaker;
	/**
	 * Keys are mac keys for real devices and "0" or "1" for placeholders made by the slot lookup.
	 */
	public Map<String, HKDeviceModel> deviceEngineModelList = Collections.synchronizedMap(new HashMap<String, HKDeviceModel>());

	/**
	 * Both mode flags change only through enablePartyMode and enableStereoMode, which also post
	 * result codes.
	 */
	private boolean partyModeEnabled;
	private boolean stereoModeEnabled;
	public static boolean IS_CONNECT_BUTTON_ON;

	private int linkedDevicesCount = 0;
	/**
	 * A plain boolean raised around writes to the map; the loops in this class end as soon as they
	 * see it true.
	 */
	private boolean modifyingDeviceList = false;
	private String mainSpeakerFirmwareVersionAvailable;
	private boolean lastOperationOTA = false;
	
	// Making this constructor private to implement Singleton pattern
	private HKDeviceManager() {}

	public static HKDeviceManager getInstance() {
		return HKDeviceManagerInstance;
	}

	public boolean isStereoModeEnabled() {
		return stereoModeEnabled;
	}

	public boolean isPartyModeEnabled() {
		return partyModeEnabled;
	}
	/**
	 * Builds a new model for the device and stores it under its mac key, replacing any entry with
	 * the same key. Only a master gets the socket and becomes the main model, so a linked speaker
	 * is stored with no socket. A null device changes nothing.
	 */
	public void initializeDeviceEngineModelSPP(BluetoothDevice device, Context context, boolean isMasterSpeaker,
			BluetoothSocket mSocket, BaseOperation currentOperation) {
		if (device == null)
			return;
		appContext = context;
		deviceEngineModel = new HKDeviceModel(device, appContext);
		deviceEngineModel.setCurrentOperation(currentOperation);
		deviceEngineModel.setIsMasterSpeaker(isMasterSpeaker);

		// Both branches put the model in the map; only the master branch on an SPP-capable build
		// raises the flag around the write.
		if (!Constant.BLE_SUPPORT_ONLY && deviceEngineModel != null
				&& isMasterSpeaker) {
			modifyingDeviceList = true;
			deviceEngineModelList.put(deviceEngineModel.getMacKey(),
					deviceEngineModel);
			modifyingDeviceList = false;
		} else {
			if (deviceEngineModel != null) {
				deviceEngineModelList
						.put(deviceEngineModel.getMacKey(), deviceEngineModel);
			}
		}

		if (isMasterSpeaker) {
			deviceEngineModel.setSocket(mSocket);
			mainDeviceEngineModel = deviceEngineModel;

		}
	}

	public HKDeviceModel getMainDeviceEngineModel() {
		return mainDeviceEngineModel;
	}

	/**
	 * Also set to null by the BLE initializer when it tears the list down.
	 */
	public void setMainDeviceEngineModel(HKDeviceModel mainDeviceEngineModel) {
		this.mainDeviceEngineModel = mainDeviceEngineModel;
	}

	/**
	 * This method clears all device list
	 */
	public void clearList() {
		deviceEngineModel = null;
		leftBLESpeaker = null;
		rightBLESpeaker = null;
		mainDeviceEngineModel = null;
		deviceEngineModelList.clear();
	}

	public Map<String, HKDeviceModel> getDevices() {
		// Every call returns the same synchronized map, so all callers share its one lock.
		return deviceEngineModelList;
	}

	/**
	 * Acts only in BLE-only mode and only when the key is present; otherwise nothing happens and
	 * no result is posted.
	 */
	public void removeBLEConnectedSpeaker(String macKey){
		if(Constant.BLE_SUPPORT_ONLY){
			HKDeviceModel model = HKDeviceManager.getInstance().getDeviceWithMacKey(macKey);
			if(model != null){
				Logger.d("HKDeviceManager removeBLEConnectedSpeaker() "+model.getDeviceName());
				// The connector is closed before the entry leaves the map.
				model.closeConnector();
				HKDeviceManager.getInstance().setModifyingDeviceList(true);
				HKDeviceManager.getInstance().getDevices().remove(macKey);
				HKDeviceManager.getInstance().setModifyingDeviceList(false);
				// A slot that held the removed linked speaker is emptied; the main model keeps its
				// slot for when it comes back.
				if(!model.isMasterSpeaker()){
					if(leftBLESpeaker == model)
						leftBLESpeaker = null;
					if(rightBLESpeaker == model)
						rightBLESpeaker = null;
				}
				
				// With two entries left, the non-main one moves into the slot opposite the main
				// model. Example: main in the left slot, so the other speaker becomes right. This
				// needs a main model set.
				if(HKDeviceManager.getInstance().getDeviceListSize() == 2){
					HKDeviceModel otherSpeaker = null;
					for (Map.Entry<String, HKDeviceModel> entry : HKDeviceManager
							.getInstance().getDevices().entrySet()) {
						HKDeviceModel engineModel = entry.getValue();
						// If several entries differ from the main key, the last one iterated wins.
						if(!HKDeviceManager.getInstance().getMainDeviceEngineModel().
								getMacKey().equalsIgnoreCase(entry.getValue().getMacKey())){
							otherSpeaker = engineModel;
						}
					}
					
					if(leftBLESpeaker != null && leftBLESpeaker.getMacKey().equalsIgnoreCase(HKDeviceManager.getInstance().getMainDeviceEngineModel().
								getMacKey())){
						rightBLESpeaker = otherSpeaker;
					}else if(rightBLESpeaker != null && 
							rightBLESpeaker.getMacKey().equalsIgnoreCase(HKDeviceManager.getInstance().getMainDeviceEngineModel().
								getMacKey())){
						leftBLESpeaker = otherSpeaker;
					}
				}
				// Posted after every successful removal, whether or not slots changed.
				DeviceDiscoveryManager.getInstance().setResult(ResultCode.LINK_SYSTEM_CHANGED);
			}
		}
	}
	/**
	 * This method initialize the DeviceEngineModel
	 */
	public void initializeDeviceEngineModelBLE(BluetoothDevice device, Context context, boolean isMasterSpeaker, String productId, String modelId, 
	   		 Role roleFromAdvertisement, ScanDevicesOperation currentOperation, boolean isConnectable){
		
		if (mainDeviceEngineModel != null && isMasterSpeaker &&
				mainDeviceEngineModel.getMacKey () != null && mainDeviceEngineModel.getMacKey ().equals (device.getAddress())) {
			if (HKDeviceManager.getInstance ().getMainDeviceEngineModel ().getModelId () == null ||
					HKDeviceManager.getInstance ().getMainDeviceEngineModel ().getProductId () == null) {

				Logger.d("HKDeviceManagerinitializeDeviceEngineModelBLE() All Null"
						+ "->>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				HKDeviceManager.getInstance().setMainDeviceEngineModel(null);
				Iterator<Map.Entry<String, HKDeviceModel>> it = HKDeviceManager
						.getInstance().getDevices().entrySet().iterator();
				// The teardown ends early if another path raises the flag, which leaves the rest
				// of the entries in place.
				while (!HKDeviceManager.getInstance().modifyingDeviceList()
						&& it.hasNext()) {
					HKDeviceModel model = it.next().getValue();
					model.closeConnector();
					// The main socket is cleared on each pass of the loop.
					DeviceDiscoveryManager.getInstance().setMainDeviceSocket(
							null);
					it.remove();
				}
				HKDeviceManager.getInstance().setMainDeviceEngineModel(null);

				return;
			} else {
				return;
			}

		}

		if (device == null)
			return;
		appContext = context;
		deviceEngineModel = new HKDeviceModel(device, appContext);
		deviceEngineModel.setCurrentOperation(currentOperation);
		deviceEngineModel.setProductId(productId);
		// The model id is stored in lower case.
		deviceEngineModel.setModelId(modelId.toLowerCase());
		deviceEngineModel.setConnectable(isConnectable);
		deviceEngineModel.setLastSeenTime(System.currentTimeMillis());
	       
		Logger.d("HKDeviceManager initializeDeviceEngineModelBLE() changing role to: "+roleFromAdvertisement.name());
		deviceEngineModel.setIsMasterSpeaker(isMasterSpeaker);
		
		if(isMasterSpeaker)
			DeviceDiscoveryManager.getInstance().setCurrentConnectedDevice(deviceEngineModel.getMacKey());
		
		deviceEngineModel.setRole(roleFromAdvertisement);
		deviceEngineModel.setSocket(null);
		// An existing entry with the same mac key is kept. The main model below still takes the
		// newly built object even when the map keeps the older one.
		if (deviceEngineModel != null 
				&& !deviceEngineModelList.containsKey(deviceEngineModel.getMacKey())) {
			Logger.d("HKDeviceManager adding speaker: "+deviceEngineModel.getDeviceName());
			deviceEngineModelList.put(deviceEngineModel.getMacKey(),
					deviceEngineModel);
		}
		if(isMasterSpeaker){
			mainDeviceEngineModel = deviceEngineModel;
			Logger.d("Main device found update dashboard");
			// Posted for every master advert that reaches this point.
			DeviceDiscoveryManager.getInstance().setResult(ResultCode.SUCCESS_DEVICE_FOUND);
		}
		// In BLE-only mode a connectable model runs its own connection check; a non-connectable
		// one only starts the connection check timer.
		if(Constant.BLE_SUPPORT_ONLY){
			if(deviceEngineModel != null
					&& deviceEngineModel.isConnectable())
				deviceEngineModel.checkWhetherBLEConnectionNeeded(isMasterSpeaker);
			else
				DeviceDiscoveryManager.getInstance().setResult(ResultCode.START_CONNECTION_CHECK_TIMER);
			
			// A linked speaker takes the right slot, and the main model is put in the left slot.
			if(!isMasterSpeaker){
				setRightBLESpeaker(deviceEngineModel);
			}
		}
		Logger.d("Current Device List = "+getDeviceListSize());
		
		// Posted for two or three entries. Example: a third speaker joins, the size is 3 and the
		// result is posted; a fourth gives 4 and nothing is posted.
		if(getDeviceListSize() > 1 && getDeviceListSize() <= 3){
			DeviceDiscoveryManager.getInstance().setResult(ResultCode.LINK_SYSTEM_CHANGED);
		}
		
	}

	/**
	 * Maps the list size to a mode string and sets the flags as a side effect, posting result
	 * codes on every call. Example: 3 entries with one RECEIVER give PARTY_MULTIPLE; 2 give PARTY;
	 * 1 gives SINGLE_DEVICE; 0 with Bluetooth disconnected gives NONE.
	 */
	public String getCurrentMode() {
		if (getDevices().size() > 2) {
			String mode = checkForBroadCasterAndReceiver();
			// The helper returns only these two values, so every call with more than two entries
			// returns here.
			if (mode.equalsIgnoreCase("PARTY_MULTIPLE")) {
				HKDeviceManager.getInstance().enablePartyMode(true);
				HKDeviceManager.getInstance().enableStereoMode(false);
				return "PARTY_MULTIPLE";
			} else if (mode.equalsIgnoreCase("SINGLE_DEVICE")) {
				HKDeviceManager.getInstance().enablePartyMode(false);
				HKDeviceManager.getInstance().enableStereoMode(false);
			
				return "SINGLE_DEVICE";
			}
		} else {
			if (getDevices().size() > 1) {
				// The PARTY branch leaves the stereo flag unchanged.
				HKDeviceManager.getInstance().enablePartyMode(true);
				
				return "PARTY";
			} else if (getDevices().size() == 1) {
				HKDeviceManager.getInstance().enablePartyMode(false);
				
				return "SINGLE_DEVICE";
			} else if (getDevices().size() <= 0 && !DeviceDiscoveryManager.getInstance().isBluetoothConnected()) {
				
				return "NONE";
			}
		}
		
		// Reached only when the map is empty and Bluetooth is connected.
		return "SINGLE_DEVICE";
	}

	/**
	 * The result is decided by the entries seen before the loop ends, which can be cut short when
	 * the flag is raised.
	 */
	private String checkForBroadCasterAndReceiver() {
		Logger.d ("HKDeviceManager checkForBroadCasterAndReceiver()");
		boolean receiverFound = false;
		Iterator<Map.Entry<String, HKDeviceModel>> it = HKDeviceManager
				.getInstance().getDevices().entrySet().iterator();
		while (!HKDeviceManager.getInstance().modifyingDeviceList()
				&& it.hasNext()) {
			HKDeviceModel model = it.next().getValue();
			if (model.getRole().equals(Role.RECEIVER))
				receiverFound = true;
		}
		if (receiverFound)
			return "PARTY_MULTIPLE";

		return "SINGLE_DEVICE";
	}

	/**
	 * An empty list gives false and a master gives true. A linked speaker gives true only when the
	 * list holds at most two entries, its role is not NORMAL and its product id equals the main
	 * model's. Example: two entries, role RECEIVER and the same product id give true.
	 */
	public boolean checkWhetherBLEConnectionNeeded(HKDeviceModel currentModel){
		Logger.d ("HKDeviceManager checkWhetherBLEConnectionNeeded() "+currentModel.getDeviceName()+ " list size is "+deviceEngineModelList.size());
		if (deviceEngineModelList.size() == 0)
			return false;
		if(currentModel.isMasterSpeaker())
			return true;
    	if (deviceEngineModelList.size() <= 2) {
    		Logger.d (" checkWhetherBLEConnectionNeeded() " + deviceEngineModelList.size ());
    		if (currentModel.getRole().equals(Role.NORMAL))
    			return false;
    		// Needs a main model with a non-null product id.
    		if(mainDeviceEngineModel.getProductId().equals(currentModel.getProductId())){
    			return true;
    		}
	    }
		return false;
	}
	
	/**
	 * Returns the model for slot 0 (left) or 1 (right). If the main model's role is NORMAL, all
	 * other speakers are removed first. In BLE-only mode an empty slot is filled from a snapshot
	 * of the map values. Otherwise an index beyond the list size creates a placeholder model.
	 */
	public HKDeviceModel getJBLDeviceModel(int currentSpeaker){
		if(getInstance().getMainDeviceEngineModel() != null 
				&& getInstance().getMainDeviceEngineModel().getRole ().equals(Role.NORMAL)){
			removeAllSpeakersExceptMainSpeaker();
		}
		if(Constant.BLE_SUPPORT_ONLY){
			try{
				// The copy follows HashMap iteration order, so index 0 is not necessarily the
				// first speaker added.
				List<HKDeviceModel> repeaterList = new ArrayList<HKDeviceModel>(getInstance().getDevices().values());
				
				// Runs on every lookup, so ENABLE_STEREO_MODE is posted each time both slots match
				// with exactly two entries.
				if(repeaterList.size() == 2 && (leftBLESpeaker != null && rightBLESpeaker != null)
						&& leftBLESpeaker.getProductId().equals(rightBLESpeaker.getProductId()))
					enableStereoMode(true);
				if(currentSpeaker == 0){
					if(leftBLESpeaker != null)
						return leftBLESpeaker;
					
					leftBLESpeaker = repeaterList.get (0);
	
					return leftBLESpeaker;
				}
				else if(currentSpeaker == 1){
					if(rightBLESpeaker != null)
						return rightBLESpeaker;
					
					rightBLESpeaker = repeaterList.get (1);
	
					return rightBLESpeaker;
				}
				
			}catch(Exception e){
				DeviceDiscoveryManager.getInstance().setResult(ResultCode.LINK_SYSTEM_CHANGED);
				return mainDeviceEngineModel;
			}
			return mainDeviceEngineModel;
		}
		
		// Example: one entry and index 1 skip this branch and create a placeholder stored under
		// key "1".
		if(currentSpeaker < deviceEngineModelList.size()){ 
			if(currentSpeaker == 0){
				return leftBLESpeaker != null ? leftBLESpeaker : mainDeviceEngineModel;
			} else if(currentSpeaker == 1){
				return rightBLESpeaker;
			}
		}else{
			leftBLESpeaker = mainDeviceEngineModel;
			// The mac key is set to the index string so that it matches the placeholder's map key.
			HKDeviceModel placeholderModel = new HKDeviceModel();
			placeholderModel.setDeviceIndex(currentSpeaker);
			placeholderModel.setIsMasterSpeaker(false);
			placeholderModel.macKey =  String.valueOf(currentSpeaker);
			modifyingDeviceList = true;
			deviceEngineModelList.put(String.valueOf(currentSpeaker), placeholderModel);
			modifyingDeviceList = false;
			rightBLESpeaker = placeholderModel;
			
			if(currentSpeaker == 0){
				return leftBLESpeaker;
			} else if(currentSpeaker == 1){
				return placeholderModel;
			}
		}
		// Reached for indices other than 0 and 1, which are looked up by their index string.
		return  getDevices().get(String.valueOf(currentSpeaker));
	}
	
	/***
	 * Enabling/Disabling stereo mode enable button
	 * 
	 */
	public void enableStereoMode(boolean value) {
		if (value) 
			DeviceDiscoveryManager.getInstance().setResult(ResultCode.ENABLE_STEREO_MODE);
		else 
			DeviceDiscoveryManager.getInstance().setResult(ResultCode.DISABLE_STEREO_MODE);
		this.stereoModeEnabled = value;
	}

	/***
	 * Enabling/Disabling party mode enable button
	 * 
	 */
	public void enablePartyMode(boolean value) {
		if (value) {
			DeviceDiscoveryManager.getInstance().setResult(ResultCode.ENABLE_PARTY_MODE);
		} else {
			DeviceDiscoveryManager.getInstance().setResult(ResultCode.DISABLE_PARTY_MODE);
			stereoModeEnabled =false;
			enableStereoMode(false);
		}
		this.partyModeEnabled = value;
	}
	
	public void removeSpeaker(String index) {
		Logger.d("HKDeviceManager removeSpeaker() index: "+index);
		// In BLE-only mode the list is keyed by mac key, so the speaker at that index is looked up.
		if(Constant.BLE_SUPPORT_ONLY){
			// A copy is iterated because removeBLEConnectedSpeaker deletes from the map; the
			// master is never removed by index.
			for (HKDeviceModel model : new ArrayList<HKDeviceModel>(getDevices().values())) {
				if (!model.isMasterSpeaker() && String.valueOf(model.getDeviceIndex()).equals(index))
					removeBLEConnectedSpeaker(model.getMacKey());
			}
			return;
		}
		// Outside BLE-only mode the index string is the map key, which matches placeholder
		// entries.
		modifyingDeviceList = true;
		getDevices().remove(index);
		modifyingDeviceList = false;
	}
	
	/**
	 * Each call builds a new operation and runs it with the current view handler against the given
	 * model.
	 */
	public void setLRChannel(HKDeviceModel model, String channel){
		SwitchLRChannelsOperation operation = new SwitchLRChannelsOperation();
		operation.setAudioChannel(channel);
		operation.performOperation(EngineManager.getInstance().getCurrentViewHandler(), operation, model);
	}
	
	/**
	 * Returns the first non-master model with an LE connection, in map order; it returns null when
	 * there is none or the flag stops the loop.
	 */
	public HKDeviceModel getSecondConnectedSpeakerModel(){
		Iterator<Map.Entry<String, HKDeviceModel>> it = HKDeviceManager.getInstance().getDevices().entrySet().iterator();
		while (!HKDeviceManager.getInstance().modifyingDeviceList() && it.hasNext()) {
			HKDeviceModel model = it.next().getValue();
			if(!model.isMasterSpeaker()){
				if(model.isLEConected())
					return model;
			}
		}
		
		return null;
	}
	
	/**
	 * With more than one entry, reapplies each speaker's stored channel only when the left-slot
	 * model and the second connected speaker are both playing. The slot lookup may first remove
	 * other speakers. getCurrentMode then posts its mode results, and in SINGLE_DEVICE the main
	 * speaker gets NONE_CHANNEL.
	 */
	public void enumerateDeviceModelAndCheckMusicPlayingStatus(){
		if(HKDeviceManager.getInstance().getDeviceListSize() > 1){
			HKDeviceModel main = HKDeviceManager.getInstance().getJBLDeviceModel(0);
			
			HKDeviceModel secondSpeaker = HKDeviceManager.getInstance().getSecondConnectedSpeakerModel();
			
			if(main.isMusicPlaying() && (secondSpeaker != null && secondSpeaker.isMusicPlaying())){
				Logger.d(" Music is playing ---> ");
				setLRChannel(main, main.getLeftRightNoneChannel());
				setLRChannel(secondSpeaker, secondSpeaker.getLeftRightNoneChannel());
			}
		}
	
	
		if(HKDeviceManager.getInstance().getCurrentMode().equalsIgnoreCase("SINGLE_DEVICE")){
			setLRChannel(HKDeviceManager.getInstance().getMainDeviceEngineModel(), "NONE_CHANNEL");
		}
	}

	/**
	 * Puts the main model back under its mac key and replaces any entry already stored there.
	 */
	public void restoreMainSpeaker() {
		if(mainDeviceEngineModel != null){
			modifyingDeviceList = true;
			getDevices().put(mainDeviceEngineModel.getMacKey(), mainDeviceEngineModel);
			modifyingDeviceList = false;
		}
	}
	
	public boolean modifyingDeviceList(){
		return modifyingDeviceList;
	}
	
	public int getDeviceListSize(){
		return getDevices() == null ? 0 : getDevices().size();
	}
	
	public boolean containsDevice(String macKey){
		if(getDevices() != null)
			return getDevices ().containsKey(macKey);
		return false;
	}

	/**
	 * Returns null for an unknown key.
	 */
	public HKDeviceModel getDeviceWithMacKey(String macKey){
		if(getDevices().containsKey(macKey))
			return getDevices().get(macKey);
		
		return null;
	}
	
	/**
	 * The method lock is this manager, which is a different lock from the map's own.
	 */
	public synchronized void removeAllSpeakersExceptMainSpeaker(){
		Logger.d("HKDeviceManager removeAllSpeakersExceptMainSpeaker()");
		Iterator<Map.Entry<String, HKDeviceModel>> it = HKDeviceManager.getInstance().getDevices().entrySet().iterator();
		// The flag is raised around each removal so other loops over the list stop, and cleared
		// after every step; after a concurrent change the loop goes on with a new iterator while
		// the loop condition holds.
		while (!HKDeviceManager.getInstance().modifyingDeviceList() && it.hasNext()) {
			try{
				HKDeviceModel model = it.next().getValue();
				// The master's entry stays, so at most the main speaker is left.
				if(!model.isMasterSpeaker()){
					model.closeConnector();
					HKDeviceManager.getInstance().setModifyingDeviceList(true);
					it.remove(); 
					
				}
				HKDeviceManager.getInstance().setModifyingDeviceList(false);
			}catch(ConcurrentModificationException e){
				// the list changed while iterating; start again over the list as it is now
				it = HKDeviceManager.getInstance().getDevices().entrySet().iterator();
			}
		}
		// Posted once, after the loop ends.
		DeviceDiscoveryManager.getInstance().setResult(ResultCode.LINK_SYSTEM_CHANGED);
	}
	
	public void setModifyingDeviceList(boolean value){
		modifyingDeviceList = value;
	}
	
	/**
	 * Also resets the left slot to the current main model, which may be null.
	 */
	public void setRightBLESpeaker(HKDeviceModel model){
		Logger.d("HKDeviceManager setRightBLESpeaker");
		leftBLESpeaker = mainDeviceEngineModel;
		rightBLESpeaker = model;
	}

	public String getMainSpeakerFirmwareVersionAvailable() {
		return mainSpeakerFirmwareVersionAvailable;
	}
	public void setMainSpeakerFirmwareVersionAvailable(String mainSpeakerFirmwareVersionAvailable) {
		this.mainSpeakerFirmwareVersionAvailable = mainSpeakerFirmwareVersionAvailable;
	}

	/**
	 * Only stored and returned here.
	 */
	public void setlastOperationOTA(boolean lastOperationOTA) {
		this.lastOperationOTA = lastOperationOTA;
	}
	
	public boolean getLastOperationOTA() {
		return this.lastOperationOTA;
	}
}
