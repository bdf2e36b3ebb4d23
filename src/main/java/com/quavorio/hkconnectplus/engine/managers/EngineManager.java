/*
 * Singleton entry point of the engine. init stores the application context, falls back to classic
 * Bluetooth below API 21, closes any existing connections, and then sets the app path and loads
 * the product parsers. startScan and updateCurrentView keep the current view handler in step with
 * DeviceDiscoveryManager, and the current operation is simply held here for other code to read.
 */
package com.quavorio.hkconnectplus.engine.managers;

import android.content.Context;
import android.os.Build;

import com.quavorio.hkconnectplus.engine.constants.Constant;
import com.quavorio.hkconnectplus.engine.interfaces.IViewHandler;
import com.quavorio.hkconnectplus.engine.logger.Logger;
import com.quavorio.hkconnectplus.engine.operations.BaseOperation;
import com.quavorio.hkconnectplus.engine.parser.ProductColourIconParser;
import com.quavorio.hkconnectplus.engine.parser.ProductFeatureListParser;
import com.quavorio.hkconnectplus.engine.utils.BluetoothConnectivityUtil;
import com.quavorio.hkconnectplus.engine.utils.FileUtil;

public class EngineManager {

    private static EngineManager engineManagerInstance = new EngineManager();
    private Context appContext;
    BluetoothConnectivityUtil bluetoothConnectivityUtil;
    private IViewHandler currentViewHandler;
    private BaseOperation currentOperation;

    private EngineManager() {

    }

    public static EngineManager getInstance() {
        return engineManagerInstance;
    }

    public void init(Context context) {
        Logger.e("Engine Manager Restarted");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop the BLE-only flag is forced off, so CommunicationManager takes its
            // socket paths; nothing here ever sets it back on.
            Constant.BLE_SUPPORT_ONLY = false;
        }
        this.appContext = context;
        // In classic mode closeSockets calls startScan once per device it visits, using the
        // handler held in currentViewHandler.
        stop();
        FileUtil.appPath(context);
        ProductColourIconParser.init();
        ProductFeatureListParser.init();
    }

    /**
     * stores the view handler and starts device discovery
     */
    public void startScan(Context context, IViewHandler viewHandler) {
        currentViewHandler = viewHandler;
        DeviceDiscoveryManager.getInstance().init(context, viewHandler);
    }

    public void updateCurrentView(IViewHandler viewHandler) {
        // Updates the discovery manager as well, unlike setCurrentViewHandler, which only changes
        // this field.
        currentViewHandler = viewHandler;
        DeviceDiscoveryManager.getInstance().updateCurrentView(viewHandler);
    }

    public Context getAppContext() {
        return appContext;
    }

    public void stop() {
        CommunicationManager.getInstance().closeSockets();
    }

    public IViewHandler getCurrentViewHandler() {
        return currentViewHandler;
    }

    public void setCurrentViewHandler(IViewHandler currentViewHandler) {
        this.currentViewHandler = currentViewHandler;
    }

    public void setCurrentOperation(BaseOperation currentOperation) {
        this.currentOperation = currentOperation;
    }

    public BaseOperation getCurrentOperation() {
        return currentOperation;
    }
}
