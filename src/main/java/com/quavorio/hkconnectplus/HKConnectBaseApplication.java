/*
 * Keeps the application context in a static field, set once in onCreate and then passed to
 * EngineManager's init, and loads typefaces from the app's assets through that stored context.
 */
package com.quavorio.hkconnectplus;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import com.quavorio.hkconnectplus.engine.managers.EngineManager;
import com.quavorio.hkconnectplus.logger.AppLogger;

public class HKConnectBaseApplication extends Application {


	private static final String TAG = HKConnectBaseApplication.class
			.getSimpleName();

	private static Context appContext = null;

	@Override
	public void onCreate() {
		super.onCreate();

		if (appContext == null) {
			appContext = getApplicationContext();
		}
		EngineManager.getInstance().init(getAppContext());
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static Typeface getOpenSansTypeface(String filePath) {
		Typeface typeface = null;
		try {
			typeface = Typeface.createFromAsset(appContext.getAssets(),
					filePath);
		} catch (Exception e) {
			// Any failure lands here and the method returns null, including a missing file or a
			// call made before onCreate has set appContext.
			AppLogger
					.e(TAG + " RuntimeException: Font asset not found, file = "
							+ filePath);
		}
		return typeface;
	}

}
