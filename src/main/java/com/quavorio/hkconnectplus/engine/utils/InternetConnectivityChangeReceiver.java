/*
 * Turns each connectivity broadcast into a result code on the discovery manager, either
 * NO_INTERNET or INTERNET_AVAILABLE.
 */
package com.quavorio.hkconnectplus.engine.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quavorio.hkconnectplus.engine.constants.ResultCode;
import com.quavorio.hkconnectplus.engine.logger.Logger;
import com.quavorio.hkconnectplus.engine.managers.DeviceDiscoveryManager;

public class InternetConnectivityChangeReceiver extends BroadcastReceiver {
	
	private final static String TAG = InternetConnectivityChangeReceiver.class
			.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean internetStatus;
		Logger.d(TAG + " onReceive()");
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as online; having no active network counts as
		// offline.
		internetStatus = activeNetwork != null
				&& activeNetwork.isConnectedOrConnecting();
		// Publishing is skipped when the discovery manager singleton is absent, but only after the
		// connectivity check has run.
		if (DeviceDiscoveryManager.getInstance() == null)
			return;
		if (!internetStatus) {
			// offline
			DeviceDiscoveryManager.getInstance().setResult(ResultCode.NO_INTERNET);

		}

		// The two checks are complementary, so exactly one result is set per broadcast.
		if (internetStatus) {
			// online
			DeviceDiscoveryManager.getInstance().setResult(ResultCode.INTERNET_AVAILABLE);

		}
	}

}
