/*
 * Abstract base screen that the app's activities extend. onCreate registers the framework
 * FragmentManager with the shared HKFragmentManager and publishes the instance in a static field.
 * The navigation helpers below then ask that singleton for a fragment by string name and add or
 * replace it in R.id.container, using the same name as tag and back-stack entry. onStart starts
 * and binds AppEventService, and onStop unbinds it only while mServiceBound is set; onDestroy
 * stops the EngineManager. A single Dialog field is reused by showAlertDialog and cleared by its
 * button or cancelDialogBox. Subclasses supply the status bar and toolbar styling.
 */
package com.quavorio.hkconnectplus.ui.activities;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.controllers.HKFragmentManager;
import com.quavorio.hkconnectplus.engine.logger.Logger;
import com.quavorio.hkconnectplus.engine.managers.DeviceDiscoveryManager;
import com.quavorio.hkconnectplus.engine.managers.EngineManager;
import com.quavorio.hkconnectplus.engine.managers.HKDeviceManager;
import com.quavorio.hkconnectplus.logger.AppLogger;
import com.quavorio.hkconnectplus.ui.fragments.SpeakerRenameFragment;
import com.quavorio.hkconnectplus.utils.AppEventService;

import java.util.HashMap;
import java.util.Locale;

public abstract class HKBaseActivity extends AppCompatActivity
{
    private static final String TAG = HKBaseActivity.class.getSimpleName();
    /**
     * Overwritten in each subclass's onCreate, so getBaseActivity returns the most recently
     * created activity; the view-transition helper also inflates through it.
     */
    public static HKBaseActivity baseActivityContext;
    /**
     * Cached in onCreate and read only by getIndex and popFragment, while the public helpers call
     * getFragmentManager() on each use.
     */
    private FragmentManager cFragmentManager;

    /**
     * Language code of the configuration locale at creation, compared with "ja" in showAlertDialog
     * to choose the Japanese sentence form.
     */
    private String locale;
    public static int GENERAL_TRACKER = 0;
    /**
     * Property passed to every tracker that getTracker creates.
     */
    private String PROPERTY_ID = "UA-XXXXXXXX-X";

    /**
     * Keys of the tracker cache; each key gets its own Tracker, all built for the same
     * PROPERTY_ID.
     */
    public enum TrackerName
    {
        APP_TRACKER,
        GLOBAL_TRACKER
    }

    /**
     * Reused across showAlertDialog calls rather than rebuilt, so only one alert is ever attached
     * to this activity at a time.
     */
    private Dialog dialog;

    /**
     * Lazily filled by getTracker, holding at most one Tracker per TrackerName.
     */
    public HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();
    AppEventService mBoundService;
    boolean mServiceBound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before any navigation helper, because each helper resolves its fragment by name
        // through this singleton.
        HKFragmentManager.getInstance().init(getFragmentManager());
        baseActivityContext = this;
        cFragmentManager = getFragmentManager();
        Locale local = getResources().getConfiguration().locale;
        locale = local.getLanguage();
        PROPERTY_ID = "UA-XXXXXXXX-X";
    }

    /**
     * Synchronized so two threads asking for the same key can't both build a tracker. The first
     * call per key creates one from the GoogleAnalytics singleton and caches it, and later calls
     * return the cached instance.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId))
        {
            Tracker t = GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID);
            // Dry-run is a setting on the shared analytics instance, not on the tracker, so
            // turning it off here lets hits from every tracker be dispatched.
            GoogleAnalytics.getInstance(this).setDryRun(false);
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The service is both started and bound, so it keeps running after onStop unbinds; binding
        // alone would let it be destroyed once no client remains.
        Intent serviceIntent = new Intent(HKBaseActivity.this, AppEventService.class);
        startService(serviceIntent);
        // bindService reports whether the bind was accepted, and only an accepted bind may later
        // be passed to unbindService.
        mServiceBound = bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection mServiceConnection = new ServiceConnection()
    {

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Clearing the flag here makes the next onStop skip unbindService.
            mServiceBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {

            // Bound to AppEventService: cast the IBinder and keep the service instance
            AppEventService.MyBinder binder = (AppEventService.MyBinder) service;
            mBoundService = binder.getService();
            // This flag is what allows onStop to unbind. It is set by the bind in onStart, so a
            // stop before this callback still unbinds.
            mServiceBound = true;

        }
    };

    /**
     * Each concrete screen decides how its status bar and toolbar look.
     */
    public abstract void setStatusBarColor(int color);

    public abstract void setToolBarTitle(String title, boolean isHomeAsUpEnabled, boolean isCrossVisible);

    public void setScreenName(String name)
    {

    }

    /**
     * Chooses a title and body by tag, then fills and shows the shared dialog. tag must not be
     * null, because switching on a null String throws NullPointerException. Any tag outside the
     * three cases leaves both strings empty. Example: RECONNECT_TAG with "Kitchen" gives
     * cant_connect_text + " Kitchen " + cant_connect_text_second_part.
     */
    public void showAlertDialog(final String tag, String deviceGroupName)
    {
        String dialogTitle = "";
        String dialogText = "";
        switch (tag)
        {
            case "SettingRenameFragment":
                dialogTitle = getResources().getString(R.string.rename_title);
                dialogText = getResources().getString(R.string.rename_text);

                break;
            case "RECONNECT_TAG":
                dialogTitle = getResources().getString(R.string.cant_connect_title);
                dialogText = getResources().getString(R.string.cant_connect_text) + " " + deviceGroupName + " " + getResources().getString(R.string.cant_connect_text_second_part);

                break;
            case "STEREO_RECONNECT_TAG":
                dialogTitle = getResources().getString(R.string.stereo_cant_connect_title);
                // Japanese wraps the group name in two string parts; every other language uses one
                // fixed sentence that leaves the name out.
                if (locale.equals("ja"))
                {
                    dialogText = getResources().getString(R.string.speaker_rename_no_ble_text_japanese_part1) + " " + deviceGroupName + getResources().getString(R.string.speaker_rename_no_ble_text_japanese_part2);
                } else
                {
                    dialogText = getResources().getString(R.string.stereo_cant_connect_text);
                }

                break;

        }

        // A visible dialog is dismissed before it is refilled, except for the rename tag, where
        // the open dialog keeps showing and only its content is swapped.
        if (dialog == null)
        {
            dialog = new Dialog(this);
        } else if (dialog.isShowing() && !tag.equalsIgnoreCase("SettingRenameFragment"))
        {
            dialog.dismiss();
        }
        // The layout and listener are set again on each call, so a reused dialog always shows the
        // newest strings and its button acts on the newest tag.
        dialog.setContentView(R.layout.custom_alert_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        TextView mTitleText = dialog.findViewById(R.id.custom_alert_dialog_title_text);
        TextView mBodyText = dialog.findViewById(R.id.custom_alert_dialog_body_text);

        TextView mDismissButton = dialog.findViewById(R.id.custom_alert_got_it);
        mDismissButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // For the rename tag, pops one screen unless the top entry is
                // "ScanningBLEDeviceFragment", and only while discovery reports the app running.
                // The top entry is read first, so this branch expects a non-empty back stack whose
                // top entry has a name.
                if ("SettingRenameFragment".equalsIgnoreCase(tag) && !getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName().equals("ScanningBLEDeviceFragment")
                        && DeviceDiscoveryManager.getInstance() != null && DeviceDiscoveryManager.getInstance().isAppRunning)
                {
                    getFragmentManager().popBackStack();
                }

                if (HKDeviceManager.getInstance() != null && HKDeviceManager.getInstance().getMainDeviceEngineModel() != null)
                {
                    // A reconnect is requested only when a main device model exists; all other
                    // tags just close the dialog.
                    if (tag.equalsIgnoreCase("RECONNECT_TAG") || tag.equalsIgnoreCase("SPEAKER_RENAME_RECONNECT_NO_BLE"))
                    {
                        HKDeviceManager.getInstance().getMainDeviceEngineModel().attemptReconnection();
                    }
                }
                dialog.dismiss();
                dialog = null;
            }
        });
        // LOLLIPOP_MR1 is API 22, so API 23 and above show the title in the layout's own TextView,
        // while API 22 and below hide that view and use the window title.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            mTitleText.setText(dialogTitle);
        } else
        {
            mTitleText.setVisibility(View.GONE);
            dialog.setTitle(dialogTitle);
        }
        mBodyText.setText(dialogText);

        dialog.show();

    }


    public void eventTracking(String category, String action, String label)
    {
        String modelId = "";
        // The model ID stays "" unless a main device exists with a non-null product ID;
        // HKDeviceManager.getInstance() itself is used without a null check.
        if (HKDeviceManager.getInstance().getMainDeviceEngineModel() != null && HKDeviceManager.getInstance().getMainDeviceEngineModel().getProductId() != null)
        {
            modelId = HKDeviceManager.getInstance().getMainDeviceEngineModel().getModelId();

        }
    }

    /**
     * Writes only the dimension index and value to the debug log; the variable name plays no part.
     */
    public void customEventTracking(String variable, int index_no, String value)
    {
        Logger.d("Tracker Custom Dimenstion name " + index_no + " Value " + value);
    }

    public void customEventTracking(String category, String action, int index_no, String value)
    {
        Logger.d("Tracker Custom Dimenstion name " + index_no + " Value " + value);
    }


    public void eventTracking(String category, String action)
    {
        String modelId = "";
        if (HKDeviceManager.getInstance().getMainDeviceEngineModel() != null && HKDeviceManager.getInstance().getMainDeviceEngineModel().getProductId() != null)
        {
            modelId = HKDeviceManager.getInstance().getMainDeviceEngineModel().getModelId();
        }
    }

    /**
     * Null until the first subclass instance has run onCreate.
     */
    public static HKBaseActivity getBaseActivity()
    {
        return baseActivityContext;
    }

    private boolean isRunTimePermissionNeeded()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Hide the soft keyboard when leaving the screen
        View currentFocus = getCurrentFocus();
        if (currentFocus != null)
        {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
        // Besides hiding the keyboard now, this tells the window to keep it hidden when focus
        // returns, so coming back to the screen doesn't reopen it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Resetting the flag keeps a second onStop from unbinding a connection that is no longer
        // registered, which unbindService rejects with IllegalArgumentException.
        if (mServiceBound)
        {
            unbindService(mServiceConnection);
            mServiceBound = false;
        }
    }

    /**
     * Replaces the container's fragment with the one found for this name, using the name as both
     * tag and optional back-stack entry name. commitAllowingStateLoss lets the swap happen even
     * after state is saved, and the catch logs any IllegalStateException instead of crashing.
     */
    public void replaceFragmentNoAnimation(String mCurrentFragment, Bundle args, boolean addToBackStack)
    {
        AppLogger.i("HKBaseActivity Current Fragment " + mCurrentFragment);

        FragmentTransaction mCurrentFragmentTransaction = getFragmentManager().beginTransaction();
        mCurrentFragmentTransaction.replace(R.id.container, HKFragmentManager.getInstance().getFragment(mCurrentFragment, args), mCurrentFragment);
        if (addToBackStack)
            mCurrentFragmentTransaction.addToBackStack(mCurrentFragment);

        try
        {
            mCurrentFragmentTransaction.commitAllowingStateLoss();
        } catch (IllegalStateException e)
        {
            AppLogger.e("HKBaseActivity replaceFragmentNoAnimation IllegalStateException for " + mCurrentFragment);
        }

    }

    /**
     * Hides and showFragment shows whatever HKFragmentManager returns for the name with null args.
     * Both use plain commit, so unlike the add and replace helpers they throw
     * IllegalStateException if called after the activity saved its state.
     */
    public void hideFragment(String mCurrentFragment)
    {
        AppLogger.i("JBLBaseActivity Current Fragment " + mCurrentFragment);
        FragmentTransaction mCurrentFragmentTransaction = getFragmentManager().beginTransaction();
        mCurrentFragmentTransaction.hide(HKFragmentManager.getInstance().getFragment(mCurrentFragment, null));
        mCurrentFragmentTransaction.commit();
    }

    public void showFragment(String mCurrentFragment)
    {
        AppLogger.i("JBLBaseActivity Current Fragment " + mCurrentFragment);
        FragmentTransaction mCurrentFragmentTransaction = getFragmentManager().beginTransaction();
        mCurrentFragmentTransaction.show(HKFragmentManager.getInstance().getFragment(mCurrentFragment, null));
        mCurrentFragmentTransaction.commit();
    }

    /**
     * Returns the position of the first back-stack entry whose name matches, ignoring case. For
     * [A, B, C] and "c" it gives 2, but a miss also returns 0, the same as a match at the bottom.
     */
    private int getIndex(String name)
    {

        int index = 0;
        for (int i = 0; i < cFragmentManager.getBackStackEntryCount(); i++)
        {
            if (cFragmentManager.getBackStackEntryAt(i).getName().equalsIgnoreCase(name))
            {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Pops only when number is below the entry count, so at least one entry remains. With 3
     * entries, 0 to 2 pops run and 3 does nothing. popBackStack is asynchronous, so the count
     * checked once still holds throughout the loop.
     */
    private void popFragment(int number)
    {
        if (number < cFragmentManager.getBackStackEntryCount())
        {
            for (int i = 0; i < number; i++)
            {
                try
                {
                    cFragmentManager.popBackStack();
                } catch (IllegalStateException e)
                {
                    Log.d("MANAGER_MY", " onBackPress() IllegalstateException ");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds on top of the container without removing the current fragment.
     * "TransparentDashboardFragment" is skipped when a fragment with that tag is already added,
     * which stops repeated calls from stacking copies; any other name is added again on each call.
     */
    public void addFragment(String mCurrentFragment, Bundle arg, boolean addToBackStack)
    {
        AppLogger.i("HKBaseActivity Current Fragment " + mCurrentFragment);
        FragmentTransaction mCurrentFragmentTransaction = getFragmentManager().beginTransaction();
        if (mCurrentFragment.equals("TransparentDashboardFragment") && getFragmentManager().findFragmentByTag("TransparentDashboardFragment") != null && getFragmentManager().findFragmentByTag("TransparentDashboardFragment").isAdded())
            return;
        Fragment fragment = HKFragmentManager.getInstance().getFragment(mCurrentFragment, arg);
        mCurrentFragmentTransaction.add(R.id.container, fragment, mCurrentFragment);
        if (addToBackStack)
            mCurrentFragmentTransaction.addToBackStack(mCurrentFragment);
        mCurrentFragmentTransaction.commitAllowingStateLoss();

    }

    /**
     * The two-argument setCustomAnimations sets no pop animations, so popping this entry plays
     * none.
     */
    public void replaceFragmentZoomInAnimation(String mCurrentFragment, Bundle arg, boolean addToBackStack, int enterAnim, int exitAnim)
    {
        FragmentTransaction mCurrentFragmentTransaction = getFragmentManager().beginTransaction();
        Fragment fragment = HKFragmentManager.getInstance().getFragment(mCurrentFragment, arg);
        mCurrentFragmentTransaction.setCustomAnimations(enterAnim, exitAnim).replace(R.id.container, fragment, mCurrentFragment);
        if (addToBackStack)
        {
            mCurrentFragmentTransaction.addToBackStack(mCurrentFragment);
        }
        mCurrentFragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * A null or empty name becomes "UnknownFragment" before lookup, so the tag and back-stack name
     * passed on are never empty. The pop animations play when this entry is popped.
     */
    public void replaceFragmentWithAnimation(String mCurrentFragment, Bundle arg, boolean addToBackStack, int enter, int exit, int popEnter, int popExit)
    {
        if (TextUtils.isEmpty(mCurrentFragment))
        {
            mCurrentFragment = "UnknownFragment";
        }
        FragmentTransaction mCurrentFragmentTransaction = getFragmentManager().beginTransaction();
        mCurrentFragmentTransaction.setCustomAnimations(enter, exit, popEnter, popExit);
        Fragment fragment = HKFragmentManager.getInstance().getFragment(mCurrentFragment, arg);
        mCurrentFragmentTransaction.replace(R.id.container, fragment, mCurrentFragment);
        if (addToBackStack)
            mCurrentFragmentTransaction.addToBackStack(mCurrentFragment);
        mCurrentFragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * From API 21 it builds a SpeakerRenameFragment directly rather than through
     * HKFragmentManager. It morphs iv_speaker into the new fragment's view named
     * "image_transition" and fades the rest in. That branch always adds a back-stack entry, adds
     * no tag and uses plain commit; older APIs fall back to replaceFragmentWithAnimation.
     */
    public void replaceFragmentWithAnimationWithViewTransition(String mCurrentFragment, Bundle arg, boolean addToBackStack, int enter, int exit, int popEnter, int popExit, ImageView iv_speaker)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            SpeakerRenameFragment fragment = new SpeakerRenameFragment();
            Transition changeImage = TransitionInflater.from(HKBaseActivity.getBaseActivity()).inflateTransition(R.transition.change_image_trans);
            fragment.setSharedElementEnterTransition(changeImage);
            Transition moveText = TransitionInflater.from(HKBaseActivity.getBaseActivity()).inflateTransition(android.R.transition.fade);
            fragment.setEnterTransition(moveText);
            fragment.setArguments(arg);
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(enter, exit, popEnter, popExit)
                    .replace(R.id.container, fragment)
                    .addToBackStack(mCurrentFragment)
                    .addSharedElement(iv_speaker, "image_transition")
                    .commit();
        } else
        {
            replaceFragmentWithAnimation(mCurrentFragment, arg, addToBackStack, enter, exit, popEnter, popExit);
        }

    }


    @Override
    protected void onDestroy()
    {
        // Every subclass inherits this, so destroying any screen built on this class stops the
        // shared engine before the framework teardown.
        EngineManager.getInstance().stop();
        super.onDestroy();

    }

    /**
     * Does nothing when no dialog exists; nulling the field makes the next showAlertDialog build a
     * fresh Dialog.
     */
    public void cancelDialogBox()
    {

        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }

    }
}
