/*
 * Runs the dashboard screen of a speaker companion app. It sets up the toolbar, swaps fragments by
 * tag name in response to engine results and lifecycle events, and only starts Bluetooth scanning
 * once runtime permissions are granted and the GPS location provider is on. Scanning is requested
 * from onResume through askForLocationPermission, from the permission and settings results, and
 * from a receiver that watches location provider changes. A repeating Timer, started on an engine
 * request, polls the device list and raises a reconnect dialog for a device that is not yet
 * connectable; that dialog's OK button retries and restarts the timer. The activity publishes
 * itself through a static field, and the shared isAppRunning flag on the discovery manager, set in
 * onResume and cleared in onStop or when back navigation finishes, gates every back-stack pop.
 */
package com.quavorio.hkconnectplus.ui.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavorio.hkconnectplus.HKConnectBaseApplication;
import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.constants.Constants;
import com.quavorio.hkconnectplus.controllers.HKFragmentManager;
import com.quavorio.hkconnectplus.engine.interfaces.IViewHandler;
import com.quavorio.hkconnectplus.engine.logger.Logger;
import com.quavorio.hkconnectplus.engine.managers.DeviceDiscoveryManager;
import com.quavorio.hkconnectplus.engine.managers.EngineManager;
import com.quavorio.hkconnectplus.engine.managers.HKDeviceManager;
import com.quavorio.hkconnectplus.engine.model.HKDeviceModel;
import com.quavorio.hkconnectplus.engine.operations.FirmwareDownloadOperation;
import com.quavorio.hkconnectplus.engine.operations.FirmwareUpgradeOperation;
import com.quavorio.hkconnectplus.engine.result.BaseResult;
import com.quavorio.hkconnectplus.logger.AppLogger;
import com.quavorio.hkconnectplus.storage.HKConnectPreferences;
import com.quavorio.hkconnectplus.ui.fragments.DashboardHomeFragment;
import com.quavorio.hkconnectplus.ui.fragments.DownloadUpgradeFailedFragment;
import com.quavorio.hkconnectplus.ui.fragments.RestartFragment;
import com.quavorio.hkconnectplus.ui.fragments.ScanningBLEDeviceFragment;
import com.quavorio.hkconnectplus.ui.fragments.TransparentDashboardFragment;
import com.quavorio.hkconnectplus.ui.fragments.UpgradingSpeakerFragment;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers as the engine's view handler so engine results arrive in onEngineResult, and as the
 * home fragment's delink callback through dismissFragment.
 */
public class DashboardActivity extends HKBaseActivity implements IViewHandler, DashboardHomeFragment.RemoveFragmentOnDeLink {

    private static final String TAG = "DashboardActivity";
    private Toolbar mToolbar;
    private TextView mToolbarTextView;
    private ImageView cancelImageView;
    /**
     * Static reference to the live instance, assigned in onCreate; onEngineResult uses it to reach
     * startLeConnectionStateCheckTimer.
     */
    private static DashboardActivity dashboardActivityContext;
    /**
     * Two-letter language code read once in onCreate; showAlertDialog compares it with "ja" to
     * choose the two-part Japanese message.
     */
    private String locale;
    /**
     * Set true from the timer thread whenever the task runs with both timer fields non-null; in
     * this class only the setter resets it.
     */
    private boolean isConnectionCheckTimerTaskRunning;
    FragmentManager mFragmentManager;
    private AlertDialog.Builder alertDialogBuilder;
    private AlertDialog alertDialog;
    /**
     * Reconnect dialog, reused between calls; the OK button sets it back to null so the next
     * showAlertDialog builds a fresh Dialog.
     */
    private Dialog dialog;
    /**
     * One request code serves both the runtime permission request and the location settings
     * screen, so onRequestPermissionsResult and onActivityResult both branch on it.
     */
    private final int PERMISSION_REQUEST_LOCATION = 101;
    private LocationManager manager;
    /**
     * Delay before the first connection check: 30 * 1000 = 30000 ms. Later checks repeat every
     * 10000 ms.
     */
    private int LE_STATE_TIMER_DURATION = 30 * 1000;
    /**
     * Set just before a runtime permission request is issued, and cleared when the location
     * settings screen returns RESULT_CANCELED.
     */
    private boolean osPermission = false;


    /**
     * Timer and task are created together and nulled together when stopped; the task checks both
     * for null to learn whether it has been stopped.
     */
    Timer checkLEStateTimer;
    TimerTask checkLeStateTimerTask;
    /**
     * Device map read on SUCCESS_DEVICE_FOUND; it only decides whether the home fragment is shown.
     */
    private Map<String, HKDeviceModel> devicesCollection;

    public static DashboardActivity getDashboardActivityContext() {
        return dashboardActivityContext;
    }

    public boolean isConnectionCheckTimerTaskRunning() {
        return isConnectionCheckTimerTaskRunning;
    }

    public void setConnectionCheckTimerTaskRunning(boolean connectionCheckTimerTaskRunning) {
        isConnectionCheckTimerTaskRunning = connectionCheckTimerTaskRunning;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Platform fragment manager; every fragment swap and back-stack check in this class goes
        // through it or getFragmentManager().
        mFragmentManager = getFragmentManager();
        locale = getResources().getConfiguration().locale.getLanguage();
        setContentView(R.layout.dashboard_activity);
        mToolbar = findViewById(R.id.toolbar);
        mToolbarTextView = findViewById(R.id.toolbar_title_textview);
        cancelImageView = findViewById(R.id.toolbar_logo_cross);
        // The action bar starts hidden with an empty title; setToolBarTitle shows it again when a
        // fragment sets a title.
        setSupportActionBar(mToolbar);
        //this is added for get instance
        dashboardActivityContext = this;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().hide();
        }
        // Used by isGPSEnabled and the GPS receiver, so neither can run before onCreate has
        // assigned it.
        manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

    }

    /**
     * Restarts polling from scratch: when both timer fields are set, they are cancelled and nulled
     * first, so repeated calls (engine request, dialog OK) do not stack schedules.
     */
    @Override
    public void startLeConnectionStateCheckTimer() {
        Logger.d("Harman Step - 1 startLeConnectionStateCheckTimer called");
        if (checkLEStateTimer != null && checkLeStateTimerTask != null) {
            checkLEStateTimer.cancel();
            checkLEStateTimer = null;
            checkLeStateTimerTask.cancel();
            checkLeStateTimerTask = null;
        }
        checkLEStateTimer = new Timer();

        // The task runs on the Timer's background thread, so dialog work is posted back with
        // runOnUiThread.
        checkLeStateTimerTask = new TimerTask() {
            @Override
            public void run() {
                Logger.d("Harman Step - 2 ");
                // Null fields mean another path has stopped polling, and the task then cancels
                // itself.
                if (checkLEStateTimer != null && checkLeStateTimerTask != null) {
                    isConnectionCheckTimerTaskRunning = true;

                    HKDeviceManager instance = null;
                    if (HKDeviceManager.getInstance() != null) {
                        instance = HKDeviceManager.getInstance();
                        // Walks devices by index. A connectable device stops the timer; a device
                        // that is not yet connectable posts the dialog and cancels this task.
                        if (instance.getDeviceListSize() > 0) {
                            for (int i = 0; i < instance.getDeviceListSize(); i++) {
                                if (instance.getDevices() != null) {
                                    final HKDeviceModel device = instance.getJBLDeviceModel(i);
                                    if (device != null) {
                                        // With three or more devices, reaching a non-master device
                                        // ends this run without touching the timer. For example,
                                        // with 3 devices and index 0 not master, no later device
                                        // is examined and the next check comes 10 s later.
                                        if (HKDeviceManager.getInstance().getDeviceListSize() >= 3 && !device.isMasterSpeaker()) {
                                            return;
                                        }
                                        // Device info has arrived and the device is connectable,
                                        // so polling stops; the loop still examines the remaining
                                        // devices in this run.
                                        if (device.isRetDevInfosFound() && device.isConnectable()) {
                                            if (checkLEStateTimer != null) {
                                                if (checkLeStateTimerTask != null) {
                                                    checkLeStateTimerTask.cancel();
                                                }
                                                if (checkLEStateTimer != null) {
                                                    checkLEStateTimer.cancel();
                                                }
                                                checkLEStateTimer = null;
                                                checkLeStateTimerTask = null;
                                            }


                                        } else {
                                            Logger.d(" startLeConnectionStateCheckTimer !device.isLEConected() || !device.isServiceDiscovered()");
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    Logger.d("Harman Step - 4 called for " + device.getDeviceName());
                                                    if (getBaseContext() != null) {
                                                        // A dialog already on screen is left alone, and the
                                                        // return comes before the timer fields are nulled.
                                                        if (dialog != null && dialog.isShowing()) {
                                                            Logger.d("Harman Step - 5 returning ");
                                                            return;
                                                        }
                                                        // Any type other than
                                                        // SPEAKER_RENAME_RECONNECT_NO_BLE gets the
                                                        // can't-connect title and text.
                                                        showAlertDialog("CheckConnectionTimer", device);


                                                        if (checkLeStateTimerTask != null) {
                                                            checkLeStateTimerTask.cancel();
                                                        }
                                                        if (checkLEStateTimer != null) {
                                                            checkLEStateTimer.cancel();
                                                        }
                                                        checkLEStateTimer = null;
                                                        checkLeStateTimerTask = null;

                                                    }
                                                }
                                            });
                                            // Cancels this task at once on the timer thread; the
                                            // posted runnable then clears the timer fields on the
                                            // UI thread.
                                            cancel();
                                        }

                                    }
                                }
                            }

                        } else {
                            // Empty device list: polling stops until
                            // startLeConnectionStateCheckTimer is called again.
                            if (checkLEStateTimer != null) {
                                if (checkLeStateTimerTask != null) {
                                    checkLeStateTimerTask.cancel();
                                }
                                if (checkLEStateTimer != null) {
                                    checkLEStateTimer.cancel();
                                }
                                checkLEStateTimer = null;
                                checkLeStateTimerTask = null;
                            }


                        }
                    }

                } else {
                    Logger.d("Harman Step - 3 cancel called ");
                    cancel();
                }
            }
        };
        // First check after LE_STATE_TIMER_DURATION (30 s), then every 10 s with fixed delay
        // between runs.
        checkLEStateTimer.schedule((checkLeStateTimerTask), LE_STATE_TIMER_DURATION, 10000);


    }

    /**
     * Builds and shows the single non-cancelable reconnect dialog, returning early if it is
     * already showing, so the timer and rename paths cannot stack dialogs.
     */
    public void showAlertDialog(String type, HKDeviceModel model) {
        if (dialog == null) {
            dialog = new Dialog(this);
        } else {
            if (dialog != null && dialog.isShowing()) {
                return;
            }

        }
        Logger.d("Harman Step - 6 showAlertDialog ");
        dialog.setContentView(R.layout.custom_alert_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        TextView titleTextView = dialog.findViewById(R.id.custom_alert_dialog_title_text);
        TextView bodyTextView = dialog.findViewById(R.id.custom_alert_dialog_body_text);
        TextView okButton = dialog.findViewById(R.id.custom_alert_got_it);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: dismiss, ask the model to reconnect, then restart polling so the
                // reconnect is checked again after 30 s. Nulling dialog last makes the next call
                // create a new Dialog.
                dialog.dismiss();
                model.attemptReconnection();
                startLeConnectionStateCheckTimer();
                dialog = null;
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Logger.d("Harman Step - 7 dismissing dialog ");
            }
        });
        if (type.equalsIgnoreCase("SPEAKER_RENAME_RECONNECT_NO_BLE")) {
            // Above API 22 the custom title view holds the title; on API 22 and below that view is
            // hidden and the window title is used instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

                titleTextView.setText(getResources().getString(R.string.speaker_rename_no_ble_title));
            } else {
                titleTextView.setVisibility(View.GONE);
                dialog.setTitle(getResources().getString(R.string.speaker_rename_no_ble_title));
            }

            // Japanese puts the device name between two string parts; other locales append it
            // after one space.
            if (locale.equals("ja")) {
                bodyTextView.setText(getResources().getString(R.string.speaker_rename_no_ble_text_japanese_part1) + " " + model.getDeviceName() + getResources().getString(R.string.speaker_rename_no_ble_text_japanese_part2));
            } else {
                bodyTextView.setText(getResources().getString(R.string.speaker_rename_no_ble_text) + " " + model.getDeviceName());
            }
        } else {

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

                titleTextView.setText(getResources().getString(R.string.cant_connect_title));
            } else {
                titleTextView.setVisibility(View.GONE);
                dialog.setTitle(getResources().getString(R.string.cant_connect_title));
            }

            // Gives first part + " " + name + " " + second part; for a device named Speaker1 the
            // name sits between the two resource strings with single spaces.
            bodyTextView.setText(getResources().getString(R.string.cant_connect_text)
                    + " " + model.getDeviceName() + " " + getResources().getString(R.string.cant_connect_text_second_part));


        }
        //Checking the name of the current activity
        PackageManager packageManager = getPackageManager();
        ActivityInfo activityInfo = null;
        // A failed name lookup is only logged, and the dialog is still shown.
        try {
            activityInfo = packageManager.getActivityInfo(getComponentName(), 0);
            AppLogger.e("HARMAN -> Activity name:" + activityInfo.name);
            if (activityInfo.name.equalsIgnoreCase("com.quavorio.jblconnectplus.ui.activities")) {
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // Skipped while the activity is finishing, since its window is being torn down.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Leaves the field set, so showAlertDialog reuses this same Dialog the next time.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }


    @Override
    public void setToolBarTitle(String title, boolean isHomeAsUpEnabled, boolean isCrossVisible) {
        mToolbarTextView.setText(title);
        if (isCrossVisible) {
            cancelImageView.setVisibility(View.VISIBLE);
        } else {
            cancelImageView.setVisibility(View.GONE);
        }

        cancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceDiscoveryManager.getInstance() != null && DeviceDiscoveryManager.getInstance().isAppRunning) {
                    getFragmentManager().popBackStack();
                }
            }
        });
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
            getSupportActionBar().setDisplayHomeAsUpEnabled(isHomeAsUpEnabled);
        }
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DeviceDiscoveryManager.getInstance() != null && DeviceDiscoveryManager.getInstance().isAppRunning) {
                    getFragmentManager().popBackStack();
                }

            }
        });
    }

    @Override
    public void setStatusBarColor(int color) {
        // The status bar can be colored only from API 21; older versions keep the default. The
        // argument is a color resource id, resolved through getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(color));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        DeviceDiscoveryManager.getInstance().isAppRunning = true;
        // Registered here and unregistered in onStop, so GPS changes are tracked only while the
        // screen is visible.
        registerReceiver(mGpsSwitchStateReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        if (DeviceDiscoveryManager.getInstance().isBluetoothEnabled()) {
            if (HKDeviceManager.getInstance().getMainDeviceEngineModel() != null && HKDeviceManager.getInstance().getDeviceListSize() != 0) {
                // A known main speaker that is not the connected device, with no upgrade screen on
                // top: the stack is cleared and a rescan requested, unless a restart or failure
                // screen is on top or a firmware download or upgrade is running.
                if (HKDeviceManager.getInstance().getMainDeviceEngineModel() != null &&
                        !DeviceDiscoveryManager.getInstance().isCurrentConnectedDeviceMain() &&
                        (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0 && !getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName().equalsIgnoreCase("UpgradingSpeakerFragment"))) {
                    // These empty branches leave the stack as it is, so restart and failure
                    // screens survive a resume.
                    if (getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName().equalsIgnoreCase("RestartFragment") || (getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName().equalsIgnoreCase("DownloadUpgradeFailedFragment"))
                    ) {

                    } else if ((getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName().equalsIgnoreCase("UpgradingSpeakerFragment"))) {

                    } else if (!(HKDeviceManager.getInstance().getMainDeviceEngineModel().getCurrentOperation() instanceof FirmwareUpgradeOperation) &&
                            !(HKDeviceManager.getInstance().getMainDeviceEngineModel().getCurrentOperation() instanceof FirmwareDownloadOperation)
                    ) {
                        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        askForLocationPermission();
                    }
                }


            } else if ((getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0 && !getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName().equalsIgnoreCase("RestartFragment") && (!getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName().equalsIgnoreCase("DownloadUpgradeFailedFragment") && !getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName().equalsIgnoreCase("UpgradingSpeakerFragment") && !getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName().equalsIgnoreCase("HelpToConnectBLEDeviceFragment")))
            ) {
                // No main speaker or an empty device list: the stack is reset and scanning
                // requested unless the top entry is one of the four named screens; an empty stack
                // goes straight to the permission check.
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                askForLocationPermission();
            } else if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() == 0) {
                askForLocationPermission();
            }

        } else {
            // If the fragment is already added it is just shown. Otherwise the stack is popped
            // inclusively down to its first entry, which empties it, before the fragment is
            // placed.
            if (HKFragmentManager.getInstance().getFragment("BluetoothDisabledFragment", null).isAdded()) {
                // commitAllowingStateLoss lets the transaction go through even after the activity
                // state has been saved.
                getFragmentManager().beginTransaction().show(HKFragmentManager.getInstance().getFragment("BluetoothDisabledFragment", null)).commitAllowingStateLoss();
            } else {
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack(getFragmentManager().getBackStackEntryAt(0).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                replaceFragmentNoAnimation("BluetoothDisabledFragment", null, true);
            }

        }
    }

    @Override
    public void onEngineResult(BaseResult baseResult) {
        // Engine callbacks are routed by result code; codes not listed here are ignored.
        switch (baseResult.getResultCode()) {
            case BLUETOOTH_NOT_ENABLED:
                Logger.d("BLUETOOTH_NOT_ENABLED");
                if (HKFragmentManager.getInstance().getFragment("BluetoothDisabledFragment", null).isAdded()) {
                    getFragmentManager().beginTransaction().show(HKFragmentManager.getInstance().getFragment("BluetoothDisabledFragment", null)).commitAllowingStateLoss();
                } else {
                    if (getFragmentManager().getBackStackEntryCount() > 0) {
                        try {
                            // Removes only the top entry before placing the Bluetooth-disabled
                            // fragment; an IllegalStateException from popping after state save is
                            // logged and ignored.
                            getFragmentManager().popBackStackImmediate();
                        } catch (IllegalStateException e) {
                            Logger.d("Caught Illegal state :" + e.getMessage());
                        }
                    }
                    replaceFragmentNoAnimation("BluetoothDisabledFragment", null, true);
                }
                break;
            case BLUETOOTH_ENABLED:
                if (DeviceDiscoveryManager.getInstance() != null && DeviceDiscoveryManager.getInstance().isAppRunning) {

                    // Pops one entry, then places the scanning fragment only if entries remain and
                    // the top is not already scanning; an empty stack gets no scanning fragment
                    // here.
                    if (getFragmentManager().getBackStackEntryCount() > 0) {
                        try {
                            getFragmentManager().popBackStackImmediate();
                        } catch (IllegalStateException e) {
                            Logger.d("Caught Illegal state :" + e.getMessage());
                        }

                    }

                    if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0 && !getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName().equalsIgnoreCase("ScanningBLEDeviceFragment")) {
                        replaceFragmentNoAnimation("ScanningBLEDeviceFragment", null, true);

                    }

                }
                break;
            case SUCCESS_DEVICE_FOUND:
                // restoreMainSpeaker may change the map, so it is read again before its size is
                // checked.
                devicesCollection = HKDeviceManager.getInstance().getDevices();
                if (devicesCollection != null) {
                    HKDeviceManager.getInstance().restoreMainSpeaker();
                    devicesCollection = HKDeviceManager.getInstance().getDevices();
                    AppLogger.i("DashboardActivity onEngineResult: SUCCESS, devices list length = " + devicesCollection.size());
                    if (!devicesCollection.isEmpty()) {
                        // ANIMATION_STATUS is stored as true before the home fragment is placed.
                        HKConnectPreferences.setBoolean("ANIMATION_STATUS", true, getBaseActivity());
                        getBaseActivity().replaceFragmentNoAnimation("DashboardHomeFragment", null, true);
                    }
                }
                break;
            case START_CONNECTION_CHECK_TIMER:
                // Goes through the static instance rather than this; if the static is null, the
                // timer is not started.
                if (DashboardActivity.getDashboardActivityContext() != null) {
                    DashboardActivity.getDashboardActivityContext().startLeConnectionStateCheckTimer();
                }

                break;
        }
    }

    /**
     * Pops count entries one at a time; count 3 queues three asynchronous pops. Each pop is
     * skipped while the app is not marked running.
     */
    public void onBackPress(int count) {
        FragmentManager fragmentManager = getFragmentManager();
        for (int i = 0; i < count; i++) {
            try {
                if (DeviceDiscoveryManager.getInstance() != null && DeviceDiscoveryManager.getInstance().isAppRunning) {
                    fragmentManager.popBackStack();
                }
            } catch (IllegalStateException e) {
                AppLogger.e("DashboardActivity onBackPress() IllegalstateException ");
                e.printStackTrace();
            }

        }

    }

    @Override
    public void updateCurrentView(IViewHandler handler) {
        // The handler argument is not used; this activity registers itself as the engine's current
        // view.
        EngineManager.getInstance().updateCurrentView(this);
    }

    @Override
    public void onBackPressed() {
        // The decision rests on the top back-stack entry. An empty stack gets default handling,
        // the transparent overlay is popped, a null-named, home, scanning or Bluetooth-disabled
        // top stops the engine and finishes, an upgrade flow passes back to its fragment, and
        // otherwise one entry is popped.
        if (mFragmentManager.getBackStackEntryCount() < 1 || mFragmentManager.getBackStackEntryAt(mFragmentManager.getBackStackEntryCount() - 1) == null) {
            super.onBackPressed();
            return;
        }
        // When the transparent overlay is present anywhere in the manager, one pop is done
        // whatever the top name is.
        if (mFragmentManager.findFragmentByTag("TransparentDashboardFragment") instanceof TransparentDashboardFragment) {
            getFragmentManager().popBackStack();
            return;

        }


        // Only this finishing path also cancels the LE check timer; for the other finishing paths,
        // onDestroy cancels it.
        if (mFragmentManager != null && mFragmentManager.getBackStackEntryAt(mFragmentManager.getBackStackEntryCount() - 1).getName() == null) {
            DeviceDiscoveryManager.getInstance().isAppRunning = false;
            EngineManager.getInstance().stop();
            if (checkLeStateTimerTask != null) {
                checkLeStateTimerTask.cancel();
                checkLeStateTimerTask = null;
            }
            if (checkLEStateTimer != null) {
                checkLEStateTimer.cancel();
                checkLEStateTimer = null;
            }
            finish();

        } else if (mFragmentManager != null && mFragmentManager.getBackStackEntryAt(mFragmentManager.getBackStackEntryCount() - 1).getName() == null || (mFragmentManager.getBackStackEntryAt(mFragmentManager.getBackStackEntryCount() - 1).getName().equals("DashboardHomeFragment"))) {
            DeviceDiscoveryManager.getInstance().isAppRunning = false;
            EngineManager.getInstance().stop();
            finish();
        } else if (mFragmentManager != null && mFragmentManager.getBackStackEntryAt(mFragmentManager.getBackStackEntryCount() - 1).getName().equals("ScanningBLEDeviceFragment") || mFragmentManager.getBackStackEntryAt(mFragmentManager.getBackStackEntryCount() - 1).getName().equals("BluetoothDisabledFragment")) {
            DeviceDiscoveryManager.getInstance().isAppRunning = false;
            EngineManager.getInstance().stop();
            finish();
        } else if (mFragmentManager.findFragmentByTag("UpgradingSpeakerFragment") instanceof UpgradingSpeakerFragment) {

            if (mFragmentManager.findFragmentByTag("RestartFragment") != null && mFragmentManager.findFragmentByTag("RestartFragment") instanceof RestartFragment) {
                ((RestartFragment) mFragmentManager.findFragmentByTag("RestartFragment")).onBackPressed();

            } else if (mFragmentManager.findFragmentByTag("DownloadUpgradeFailedFragment") != null && mFragmentManager.findFragmentByTag("DownloadUpgradeFailedFragment") instanceof DownloadUpgradeFailedFragment) {
                ((DownloadUpgradeFailedFragment) mFragmentManager.findFragmentByTag("DownloadUpgradeFailedFragment")).onBackPressed();
            } else if (mFragmentManager.findFragmentByTag("UpgradingSpeakerFragment") != null) {
                ((UpgradingSpeakerFragment) mFragmentManager.findFragmentByTag("UpgradingSpeakerFragment")).onBackPressed();
            }

        } else {
            if (DeviceDiscoveryManager.getInstance() != null && DeviceDiscoveryManager.getInstance().isAppRunning) {
                // The last entry is never popped here, so back from an inner screen cannot empty
                // the stack.
                if (mFragmentManager.getBackStackEntryCount() > 1) {
                    mFragmentManager.popBackStack();
                }
            }

        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A declined Bluetooth enable request is ignored.
        if (requestCode == Constants.REQUEST_ENABLE_BT && resultCode == RESULT_CANCELED) return;
        // Return from location settings: osPermission is cleared. With GPS now on, scanning starts
        // unless the scanning fragment exists or Bluetooth is off; with GPS still off, the
        // activity finishes.
        if (requestCode == PERMISSION_REQUEST_LOCATION && resultCode == RESULT_CANCELED) {
            osPermission = false;
            if (isGPSEnabled()) {
                if (mFragmentManager.findFragmentByTag("ScanningBLEDeviceFragment") instanceof ScanningBLEDeviceFragment || !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                } else {
                    replaceFragmentNoAnimation("ScanningBLEDeviceFragment", null, true);
                    EngineManager.getInstance().startScan(HKConnectBaseApplication.getAppContext(), this);
                }
            } else finish();

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void askForLocationPermission() {
        // Three tiers. API 31 and up needs Bluetooth scan and connect plus coarse and fine
        // location; API 26 to 30 needs only the two location permissions; older versions scan at
        // once. Missing permissions lead to a request handled in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                // When osPermission is true, the scan starts even with GPS off. If GPS is off and
                // osPermission is false, the location dialog is built only when none is showing.
                if (isGPSEnabled() || osPermission) {
                    replaceFragmentNoAnimation("ScanningBLEDeviceFragment", null, true);
                    EngineManager.getInstance().startScan(HKConnectBaseApplication.getAppContext(), this);
                } else if (alertDialog == null || !alertDialog.isShowing()) {
                    AppLogger.i("second locationpop called");
                    locationAlertDialog();
                }

            } else {
                // Set before the request, so a later call after the grant scans without waiting
                // for GPS.
                osPermission = true;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                        PERMISSION_REQUEST_LOCATION);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                if (isGPSEnabled() || osPermission) {
                    replaceFragmentNoAnimation("ScanningBLEDeviceFragment", null, true);
                    EngineManager.getInstance().startScan(HKConnectBaseApplication.getAppContext(), this);
                } else if (alertDialog == null || !alertDialog.isShowing()) {
                    AppLogger.i("second locationpop called");
                    locationAlertDialog();
                }

            } else {
                osPermission = true;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                        PERMISSION_REQUEST_LOCATION);
            }
        } else {
            // Below API 26 no permission or GPS check is done before scanning.
            replaceFragmentNoAnimation("ScanningBLEDeviceFragment", null, true);
            EngineManager.getInstance().startScan(HKConnectBaseApplication.getAppContext(), this);
        }
    }


    /**
     * Acts only on API 23 and up. GPS turned off raises the location dialog if none is showing.
     * GPS turned on while that dialog is showing dismisses it and starts scanning, unless scanning
     * already runs or Bluetooth is off.
     */
    private BroadcastReceiver mGpsSwitchStateReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            if ((alertDialog != null) && (!alertDialog.isShowing())) {
                                AppLogger.i("first locationpop called");
                                locationAlertDialog();
                            } else if (alertDialog == null) {
                                locationAlertDialog();
                                AppLogger.i("third locationpop called");
                            }
                        } else if ((alertDialog != null) && (alertDialog.isShowing())) {
                            alertDialog.dismiss();
                            // With an existing scanning fragment or Bluetooth off, there is
                            // nothing to start.
                            if (mFragmentManager.findFragmentByTag("ScanningBLEDeviceFragment") instanceof ScanningBLEDeviceFragment || !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                            } else {
                                replaceFragmentNoAnimation("ScanningBLEDeviceFragment", null, true);
                                EngineManager.getInstance().startScan(HKConnectBaseApplication.getAppContext(), DashboardActivity.this);
                            }
                        }
                }
            }
        }

    };

    /**
     * Builds a new non-cancelable dialog on each call and stores it in alertDialog so callers can
     * test isShowing. Continue opens location settings; Quit finishes the activity.
     */
    private void locationAlertDialog() {
        alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.enable_location_service_title));
        alertDialogBuilder
                .setMessage(getResources().getString(R.string.enable_location_service_text))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.continue_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent gpsOptionsIntent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // The result comes back through onActivityResult under
                        // PERMISSION_REQUEST_LOCATION.
                        startActivityForResult(gpsOptionsIntent, PERMISSION_REQUEST_LOCATION);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.quit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finish();

                    }
                });
        alertDialog = alertDialogBuilder.create();


        alertDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_LOCATION: {
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {
                    if (!isGPSEnabled()) {
                        Intent gpsOptionsIntent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(gpsOptionsIntent, requestCode);
                    } else {
                        replaceFragmentNoAnimation("ScanningBLEDeviceFragment", null, true);
                        EngineManager.getInstance().startScan(HKConnectBaseApplication.getAppContext(), this);
                    }
                } else {
                    finish();
                }
            }
        }
    }

    public boolean isGPSEnabled() {
        // Only the GPS provider counts; network location being on does not enable scanning.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Takes a View so it can serve as a click handler; it runs the same logic as the system back
     * key.
     */
    public void dismiss(View view) {
        onBackPressed();
    }


    @Override
    public void dismissFragment() {
        // Home fragment delink callback: fetches the transparent overlay through HKFragmentManager
        // and, if present, asks it to dismiss itself.
        TransparentDashboardFragment currentFragment = (TransparentDashboardFragment) HKFragmentManager.getInstance().getFragment("TransparentDashboardFragment", null);
        if (currentFragment != null) {
            currentFragment.dismissFragmentOnDelink();
        }


    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the running flag makes back-stack pops and cross or arrow clicks do nothing
        // while hidden.
        DeviceDiscoveryManager.getInstance().isAppRunning = false;
        if (mGpsSwitchStateReceiver != null) {
            try {
                // Unregistering a receiver that was never registered throws
                // IllegalArgumentException, which is caught and logged.
                unregisterReceiver(mGpsSwitchStateReceiver);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The LE check timer is cancelled so it stops firing for a finished activity.
        if (checkLeStateTimerTask != null) {
            checkLeStateTimerTask.cancel();
            // Once the fields are null, a run already in progress takes its self-cancel branch.
            checkLeStateTimerTask = null;
        }
        if (checkLEStateTimer != null) {
            checkLEStateTimer.cancel();
            checkLEStateTimer = null;
        }
        super.onDestroy();
    }
}
