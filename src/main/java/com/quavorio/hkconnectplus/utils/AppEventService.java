/*
 * A bound service that turns device LE scan discovery on while clients are bound and off when they
 * unbind. When the app's task is removed, it marks the app as not running, stops discovery,
 * deletes files through FileUtil, stops the engine and clears the main device model. A chronometer
 * runs from the service's creation until its destruction. MyBinder gives bound clients the service
 * instance.
 */
package com.quavorio.hkconnectplus.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Chronometer;

import com.quavorio.hkconnectplus.engine.logger.Logger;
import com.quavorio.hkconnectplus.engine.managers.DeviceDiscoveryManager;
import com.quavorio.hkconnectplus.engine.managers.EngineManager;
import com.quavorio.hkconnectplus.engine.managers.HKDeviceManager;
import com.quavorio.hkconnectplus.engine.utils.FileUtil;

public class AppEventService extends Service {
	private static String LOG_TAG = "BoundService";
	private IBinder mBinder = new MyBinder();
	private Chronometer mChronometer;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.v(LOG_TAG, " in onCreate");
		mChronometer = new Chronometer(this);
		mChronometer.setBase(SystemClock.elapsedRealtime());
		mChronometer.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.d(LOG_TAG + " In onBind");
		// Every first bind starts discovery; onRebind does the same for later binds.
		DeviceDiscoveryManager.getInstance().startLeScanDiscovery();
		return mBinder;
	}

	@Override
	public void onRebind(Intent intent) {
		Logger.d(LOG_TAG + " In onRebind");
		DeviceDiscoveryManager.getInstance().startLeScanDiscovery();
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Logger.d(LOG_TAG + " In onUnbind");
		DeviceDiscoveryManager.getInstance().stopLeScanDiscovery();
		// Returning true makes the system call onRebind, rather than onBind, when clients bind
		// again after all have unbound.
		return true;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		Logger.d(LOG_TAG + " In onTaskRemoved");
		if (DeviceDiscoveryManager.getInstance() != null) {
            DeviceDiscoveryManager.getInstance().isAppRunning = false;
        }
        DeviceDiscoveryManager.getInstance().stopLeScanDiscovery();
		FileUtil.deleteAllFile();
		// Stops the engine and clears the main device model only when the device manager instance
		// exists.
		if(HKDeviceManager.getInstance()!= null) {
			EngineManager.getInstance().stop();
			HKDeviceManager.getInstance().setMainDeviceEngineModel(null);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.d(LOG_TAG + " In onDestroy");
		mChronometer.stop();
	}

	/**
	 * The local-binder pattern: a client in the same process casts the IBinder it receives to
	 * MyBinder and calls getService to reach this instance.
	 */
	public class MyBinder extends Binder {
		public AppEventService getService() {
			return AppEventService.this;
		}
	}
}
