/*
 * Runs the BLE speaker search screen. onResume starts the engine scan and registers this fragment
 * for engine results. onEngineResult opens the dashboard when SUCCESS_DEVICE_FOUND arrives with a
 * non-empty device map. A frame animation plays in the progress image; it is stopped in onPause
 * and restarted in onResume. The help controls appear after a 10-second handler delay. When the
 * discovery manager's isAppRunning flag is false, onCreateView returns the bare layout without
 * wiring any views.
 */
package com.quavorio.hkconnectplus.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quavorio.hkconnectplus.HKConnectBaseApplication;
import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.engine.constants.ResultCode;
import com.quavorio.hkconnectplus.engine.managers.DeviceDiscoveryManager;
import com.quavorio.hkconnectplus.engine.managers.EngineManager;
import com.quavorio.hkconnectplus.engine.managers.HKDeviceManager;
import com.quavorio.hkconnectplus.engine.model.HKDeviceModel;
import com.quavorio.hkconnectplus.engine.result.BaseResult;
import com.quavorio.hkconnectplus.logger.AppLogger;
import com.quavorio.hkconnectplus.storage.HKConnectPreferences;
import com.quavorio.hkconnectplus.ui.activities.HKBaseActivity;
import com.quavorio.hkconnectplus.ui.customviews.AnimationContainer;
import com.quavorio.hkconnectplus.ui.customviews.CustomFontTextView;
import com.quavorio.hkconnectplus.utils.Utility;

import java.util.ArrayList;
import java.util.Map;

/**
 * Scanning screen shown while searching for BLE speakers. It opens the
 * dashboard once a device is found and leads to the
 * HelpToConnectBLEDeviceFragment from the how-to-pair button.
 */
public class ScanningBLEDeviceFragment extends HKBaseFragment implements
        View.OnClickListener {

    public final static String TAG = "ScanningBLEDeviceFragment";
    private CustomFontTextView helpButton;
    private CustomFontTextView getHelpTextView;


    private ImageView progressBar;
    private ImageView backImageView;
    private LinearLayout backImageViewLayout;
    private CustomFontTextView searchTextView;

    private Handler mHandler;
    private RelativeLayout mGetHelpRelativeLayout;

    /**
     * Milliseconds per frame handed to the scanning animation.
     */
    private int ANIMATION_INTERVAL = 35;
    private ArrayList<Bitmap> mBitmaps = new ArrayList<Bitmap>(
            Utility.SCANNING_IMAGE_RESOURCES.length);
    private AnimationContainer mScanningAnimationContainer;
    private int bitmapIndex;
    private Thread scanningSliderThread;
    private Map<String, HKDeviceModel> devicesCollection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once per fragment and shared by the delayed help post; its callbacks are cleared
        // in onDestroyView.
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        super.updateCurrentView(this);

        View v = inflater.inflate(R.layout.scanning_speaker_fragment, container,
                false);
        AppLogger.i("ScanningBLEDeviceFragmentOn create view called");


        // With the flag cleared, the view is returned before listeners and the animation are set
        // up, so those fields stay null.
        if (!DeviceDiscoveryManager.getInstance().isAppRunning) {
            AppLogger.i("ScanningBLEDeviceFragmentDiscoveryMANGER IS RUNNING ");
            return v;
        }

        helpButton = v.findViewById(R.id.how_to_pair_button);
        backImageView = v.findViewById(R.id.backImageView);
        backImageViewLayout = v.findViewById(R.id.backImageView_layout);

        helpButton.setOnClickListener(this);
        backImageViewLayout.setOnClickListener(this);

        mGetHelpRelativeLayout = v.findViewById(R.id.get_help_relative_layout);
        searchTextView = v.findViewById(R.id.search_tv);

        // Must follow the lookups above, because the delayed help runnable uses
        // mGetHelpRelativeLayout and searchTextView.
        init(v);


        analyticsTracking();
        return v;
    }

    public void analyticsTracking() {

        HKBaseActivity.getBaseActivity().setScreenName(
                "Discovery Screen");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void init(View v) {
        progressBar = v.findViewById(R.id.progress_bar_image_view);

        searchTextView = v.findViewById(R.id.search_tv);
        searchTextView.setOnClickListener(this);

        // Show the Get Help layout after a delay
        enableGetHelpLayout();
        // If the main device is already connected over BLE, SUCCESS_DEVICE_FOUND is reported
        // through the discovery manager without waiting for a scan.
        if (HKDeviceManager.getInstance() != null && HKDeviceManager.getInstance().getMainDeviceEngineModel() != null && HKDeviceManager.getInstance().getMainDeviceEngineModel().isLEConected()) {

            DeviceDiscoveryManager
                    .getInstance()
                    .setResult(
                            ResultCode.SUCCESS_DEVICE_FOUND);

        }


        // Called from onCreateView on the UI thread, so this runs at once and the container exists
        // before onResume.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mScanningAnimationContainer = AnimationContainer
                        .getInstance(progressBar);
                mScanningAnimationContainer.addAllFrames(
                        Utility.SCANNING_IMAGE_RESOURCES,
                        ANIMATION_INTERVAL);

                if (progressBar == null || progressBar.getContext() == null) {
                } else {
                    AppLogger
                            .i("ScanningBLEDeviceFragmentPROGRESSBAR IS NOT NULL");
                }
                // A hardware layer is used while frames animate; onEngineResult drops it back to
                // LAYER_TYPE_NONE once a device is found.
                progressBar
                        .setLayerType(View.LAYER_TYPE_HARDWARE, null);
                mScanningAnimationContainer.start(progressBar.getContext(),
                        false);

            }
        });

    }

    /**
     * The help layout and search text appear 10000 ms after the view is built. The runnable is
     * removed when the view is destroyed.
     */
    private void enableGetHelpLayout() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mGetHelpRelativeLayout.setVisibility(View.VISIBLE);
                searchTextView.setVisibility(View.VISIBLE);
            }
        }, 10000);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onResume() {
        super.onResume();


        if (HKBaseActivity.getBaseActivity() != null && HKBaseActivity.getBaseActivity().getSupportActionBar() != null)
            HKBaseActivity.getBaseActivity().getSupportActionBar().hide();
        // The scan restarts on every resume with this fragment as the callback, and
        // updateCurrentView routes engine results here.
        EngineManager.getInstance().startScan(
                HKConnectBaseApplication.getAppContext(), this);

        EngineManager.getInstance().updateCurrentView(this);

        // Null only when onCreateView returned early, in which case no animation runs.
        if (mScanningAnimationContainer != null) {
            mScanningAnimationContainer.start(progressBar.getContext(), false);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onEngineResult(BaseResult result) {
        super.onEngineResult(result);

        switch (result.getResultCode()) {


            // Proceeds only when the manager returns a device map; a null map ends the case with
            // no change.
            case SUCCESS_DEVICE_FOUND:
                devicesCollection = HKDeviceManager.getInstance().getDevices();

                if (devicesCollection != null) {

                    if (progressBar != null) {
                        progressBar.setLayerType(View.LAYER_TYPE_NONE, null);
                    }
                    HKDeviceManager.getInstance().restoreMainSpeaker();
                    // Read again after restoreMainSpeaker, and the emptiness check below uses this
                    // second read.
                    devicesCollection = HKDeviceManager.getInstance().getDevices();

                    AppLogger.i("ScanningBLEDeviceFragment onEngineResult: SUCCESS, devices Collection list length = " + devicesCollection.size());
                    AppLogger.i("ScanningBLEDeviceFragmentDevice Collection size " + devicesCollection.size() + "collection " + devicesCollection);

                    // An empty map keeps the scanning screen up and waits for another result.
                    if (!devicesCollection.isEmpty()) {
                        /* Change the shared preference status */
                        HKConnectPreferences.setBoolean("ANIMATION_STATUS", true, HKBaseActivity.getBaseActivity());

                        HKBaseActivity
                                .getBaseActivity()
                                .replaceFragmentNoAnimation(
                                        "DashboardHomeFragment",
                                        null, true);
                    } else {
                        return;
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.how_to_pair_button:
                HKBaseActivity
                        .getBaseActivity()
                        .eventTracking(
                                "ScanningBLEDeviceFragment",
                                getResources().getString(
                                        R.string.how_to_pair_clicked),
                                getResources().getString(
                                        R.string.how_to_pair_clicked));


                HKBaseActivity.getBaseActivity()
                        .replaceFragmentNoAnimation(
                                "HelpToConnectBLEDeviceFragment",
                                null, true);
                break;
            // Clearing isAppRunning also makes any later onCreateView return the bare layout; the
            // engine is stopped before the activity finishes.
            case R.id.backImageView_layout:
                if (getActivity() != null) {
                    DeviceDiscoveryManager.getInstance().isAppRunning = false;
                    EngineManager.getInstance().stop();
                    getActivity().finish();
                }
                break;
            default:
                break;
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        // The animation is stopped on pause and started again in onResume.
        if (mScanningAnimationContainer != null) {
            mScanningAnimationContainer.stop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the delayed help runnable so it cannot touch views of the destroyed layout.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

}
