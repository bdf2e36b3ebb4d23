/*
 * Base for the app's screen fragments. It registers each fragment with EngineManager as the
 * current view handler and turns engine results into shared UI actions on the dashboard and base
 * activities, such as closing dialogs, ending the activity, showing logs or returning to the
 * scanning screen. onCreateView registers the fragment before any view is built. Subclasses that
 * override onCreateView without calling super call updateCurrentView themselves. onBackPress lets
 * subclasses pop several back-stack levels at once.
 */
package com.quavorio.hkconnectplus.ui.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quavorio.hkconnectplus.HKConnectBaseApplication;
import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.controllers.HKFragmentManager;
import com.quavorio.hkconnectplus.engine.interfaces.IViewHandler;
import com.quavorio.hkconnectplus.engine.managers.DeviceDiscoveryManager;
import com.quavorio.hkconnectplus.engine.managers.EngineManager;
import com.quavorio.hkconnectplus.engine.managers.HKDeviceManager;
import com.quavorio.hkconnectplus.engine.model.HKDeviceModel;
import com.quavorio.hkconnectplus.engine.operations.FirmwareDownloadOperation;
import com.quavorio.hkconnectplus.engine.operations.FirmwareUpgradeOperation;
import com.quavorio.hkconnectplus.engine.result.BaseResult;
import com.quavorio.hkconnectplus.logger.AppLogger;
import com.quavorio.hkconnectplus.ui.activities.DashboardActivity;
import com.quavorio.hkconnectplus.ui.activities.HKBaseActivity;

public abstract class HKBaseFragment extends Fragment implements IViewHandler{
	public static final String TAG = HKBaseFragment.class.getSimpleName();

	/**
	 * Created again for each SHOW_LOGS result and bound to the main looper, so the toast always
	 * appears on the UI thread whatever thread delivered the result.
	 */
	private Handler mHandler;

	@Override
	public void onSaveInstanceState(Bundle outState) {


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Registration happens before the view exists, so results that arrive while a subclass
		// inflates its layout already reach this fragment.
		updateCurrentView(this);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

	}

	/**
     * sets view variable so that the same can be updated to receive different
     * events.
     */
    @Override
    public void updateCurrentView(IViewHandler viewHandler) {
        // Every fragment in this hierarchy passes itself here while creating its view, so the
        // engine's current view follows the screen being built.
        EngineManager.getInstance().updateCurrentView(viewHandler);
    }

    /**
     * Fragment back Press will be handled in this method
     */
    public void onBackPress(int backStackLevelsPopped)
    {
        FragmentManager fragmentManager = getFragmentManager();

        // The strict less-than always leaves at least one entry. With 4 entries and a request of
        // 2, two pops are queued and 2 entries remain. With 2 entries and a request of 2, nothing
        // is popped.
        if(backStackLevelsPopped < fragmentManager.getBackStackEntryCount())
        {
            for (int i = 0; i < backStackLevelsPopped; i++)
            {
                try
                {
                    // Each pop is skipped while DeviceDiscoveryManager is missing or reports the
                    // app not running. popBackStack only queues the pop, so the entry count does
                    // not change inside this loop.
                    if (DeviceDiscoveryManager.getInstance() != null && DeviceDiscoveryManager.getInstance().isAppRunning)
                    {

                        fragmentManager.popBackStack();
                    }

                }
                catch (IllegalStateException e)
                {
                    // popBackStack throws IllegalStateException once the activity has saved its
                    // state. The error is logged and the loop moves on to the next iteration.
                    AppLogger.e(TAG + " onBackPress() IllegalstateException ");
                    e.printStackTrace();

                }
            }
        }
    }

	/**
	 * method will be over ridden in the child fragment these methods will be over
	 * ridden in child fragment incase if we need to refresh the data on success
	 * result for ex: after uploading equlizer settings to device if it returns
	 * success we would simply use a toast where as if we need to let the user
	 * know the current status we would use boolean refresh and based on that we
	 * would call this method
	 */
	@Override
	public void onEngineResult(BaseResult result)
	{
		// A null fragment manager means the fragment is not attached to an activity. No navigation
		// or dialog call below can then be made, so the result is dropped.
		if (getFragmentManager() == null)
		{
			return;
		}
        // Codes without a case here are ignored by the base. Subclasses call super first and then
        // handle their own codes, as NewSettingsMoreInfo does.
        switch (result.getResultCode())
        {
            case BLUETOOTH_NOT_SUPPORTED:
            {
                Toast.makeText(HKConnectBaseApplication.getAppContext(),getString(R.string.bluetooth_not_supported),Toast.LENGTH_SHORT).show();

                HKBaseActivity.getBaseActivity().finish();

                break;
            }
            case BLUETOOTH_NOT_ENABLED:
            {
                if(DashboardActivity.getDashboardActivityContext() != null)
                {
                    DashboardActivity.getDashboardActivityContext().onEngineResult(result);
                }
                break;
            }
            case START_CONNECTION_CHECK_TIMER:
            {
                if(DashboardActivity.getDashboardActivityContext() != null)
                {
                    DashboardActivity.getDashboardActivityContext().startLeConnectionStateCheckTimer();
                }
                break;
            }

            case A2DP_DISCONNECTED:
            {
                if(DashboardActivity.getDashboardActivityContext() != null)
                {
                    DashboardActivity.getDashboardActivityContext().dismissDialog();
                }
                HKBaseActivity.getBaseActivity().cancelDialogBox();
                HKBaseActivity.getBaseActivity().cancelDialogBox();
                // Navigation happens only when the main device has a current operation that is
                // neither a firmware upgrade nor a firmware download. With no current operation,
                // only the dialogs are closed.
                HKDeviceModel jblDevice = HKDeviceManager.getInstance().getMainDeviceEngineModel();

                if(jblDevice != null && jblDevice.getCurrentOperation() != null
                        && !(jblDevice.getCurrentOperation() instanceof FirmwareUpgradeOperation)
                        && !(jblDevice.getCurrentOperation() instanceof FirmwareDownloadOperation))
                {
                    if (DeviceDiscoveryManager.getInstance() != null && DeviceDiscoveryManager.getInstance().isAppRunning)
                    {
                        // A null name with POP_BACK_STACK_INCLUSIVE clears the entire back stack,
                        // so no earlier screen is left under the scanning screen opened next.
                        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    HKBaseActivity.getBaseActivity().replaceFragmentNoAnimation("ScanningBLEDeviceFragment", null, true);

                }

                AppLogger.i(TAG + " A2DP_DISCONNECTED");

                break;
            }
            case SHOW_LOGS:
            {
                mHandler = new Handler(Looper.getMainLooper())
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        Toast.makeText(HKConnectBaseApplication.getAppContext(), result.getLogs(), Toast.LENGTH_LONG).show();
                    }
                };
                // handleMessage reads neither the message's what nor its obj. The message only
                // moves the toast of result.getLogs() onto the main thread.
                mHandler.obtainMessage(-2, null).sendToTarget();
                break;
            }
            case AUDIO_SOURCE_CHANGE:
            {
                // Only in STEREO mode is the dashboard fragment looked up through
                // HKFragmentManager and told to change its audio mode. The device manager then
                // rechecks whether music is playing.
                if (DashboardHomeFragment.getCurrentMode().equalsIgnoreCase("STEREO"))
                {
                    ((DashboardHomeFragment) HKFragmentManager.getInstance().getFragment(DashboardHomeFragment.class.getSimpleName(), null)).changeAudioMode();
                    HKDeviceManager.getInstance().enumerateDeviceModelAndCheckMusicPlayingStatus();
                }
                break;
            }
            case DISMISS_POPUP:
            {
                if(DashboardActivity.getDashboardActivityContext() != null)
                {
                    DashboardActivity.getDashboardActivityContext().dismissDialog();
                }
                HKBaseActivity.getBaseActivity().cancelDialogBox();
                break;
            }
        }
	}

	/**
	 * Empty default that subclasses override to react to an audio mode change.
	 */
	public void changeAudioMode() {}
}
