/*
 * Shows the release notes for the main connected device's firmware. onCreate reads the firmware
 * version and the size/date text from the fragment arguments, and onCreateView puts them in the
 * header views. If a main device model exists, onCreateView then starts a WhatsNewAsyncTask with a
 * language code and a URL built from the device's product id. The task reports back through
 * onEngineResult: on success it lists the device model's points as numbered lines, and on failure
 * it shows a fallback string. The close control pops the fragment off the back stack.
 */
package com.quavorio.hkconnectplus.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.engine.constants.Feature;
import com.quavorio.hkconnectplus.engine.managers.HKDeviceManager;
import com.quavorio.hkconnectplus.engine.parser.ProductFeatureListParser;
import com.quavorio.hkconnectplus.engine.result.BaseResult;
import com.quavorio.hkconnectplus.engine.thread.WhatsNewAsyncTask;

import java.util.ArrayList;

/**
 * {@link WhatsNewFragment} class shows all the updated and new features in latest firmware.
 */
public class WhatsNewFragment extends HKBaseFragment implements View.OnClickListener {
    public static final String TAG = "WhatsNewFragment";
    private TextView whatsNewContentTextView, newVersionTextview, firmwareSizeDateTextView;
    /**
     * Both fields come from the arguments in onCreate and stay null when the fragment was created
     * without arguments.
     */
    private String firmwareSizeandDate;
    private String firmwareVersion;
    /**
     * Set only when a main device model exists; it is the URL given to the task.
     */
    private String whatsNewURL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firmwareSizeandDate = getArguments().getString("FIRMWARE_SIZE_DATE");
            firmwareVersion = getArguments().getString("FIRMWARE_VERSION");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.updateCurrentView(this);
        View view = inflater.inflate(R.layout.whats_new_fragment, container, false);
        whatsNewContentTextView = view.findViewById(R.id.whats_new_content);

        newVersionTextview = view.findViewById(R.id.new_version_heading);
        firmwareSizeDateTextView = view.findViewById(R.id.firmware_size_date);
        view.findViewById(R.id.cross_img_part).setOnClickListener(this);
        firmwareSizeDateTextView.setText(firmwareSizeandDate);
        newVersionTextview.setText(getString(R.string.new_version) + " " + firmwareVersion);

        // Without a main device model, a fixed placeholder is shown and no request is started, so
        // the content view keeps that text.
        if (HKDeviceManager.getInstance().getMainDeviceEngineModel() == null) {
            whatsNewContentTextView.setText("NO SPEAKER FOUND");
        } else {
            ProductFeatureListParser.init();
            // The URL depends only on the product id of the current main device model.
            whatsNewURL = Feature.getReleaseWhatsNewURL(HKDeviceManager.getInstance().getMainDeviceEngineModel().getProductId());


                WhatsNewAsyncTask whatsNewAsyncTask = null;
                // Chinese and Portuguese locales send region-specific codes, "zh_cn" and "pt_br".
                // Every other language sends its bare locale code, for example "de" for a German
                // locale. The comparison ignores case.
                if (getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("zh")) {
                    whatsNewAsyncTask = new WhatsNewAsyncTask(WhatsNewFragment.this, "zh_cn", whatsNewURL);
                }else if(getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("pt")){
                    whatsNewAsyncTask = new WhatsNewAsyncTask(WhatsNewFragment.this, "pt_br", whatsNewURL);
                } else {
                    whatsNewAsyncTask = new WhatsNewAsyncTask(WhatsNewFragment.this, getResources().getConfiguration().locale.getLanguage(), whatsNewURL);
                }
                // The empty array is only the varargs parameter; the task gets its inputs from its
                // constructor.
                whatsNewAsyncTask.execute(new String[0]);


        }
        return view;
    }

    @Override
    public void onEngineResult(BaseResult res) {
        super.onEngineResult(res);
        switch (res.getResultCode()) {
            case WHATS_NEW_SUCCESS:
                // Reads the points from the shared device model, not from the result object, so
                // the task must have stored them there before reporting success.
                ArrayList<String> whatsNewList = HKDeviceManager.getInstance().getMainDeviceEngineModel().getWhatsNewContent().getPoints();
                int index = 1;
                StringBuilder stringBuilder = new StringBuilder();
                // Numbering starts at 1 and each point ends with a newline, so ["Bug fixes", "New
                // EQ"] becomes "1. Bug fixes\n2. New EQ\n". An empty list leaves the view blank.
                for (String content : whatsNewList) {
                    stringBuilder.append(String.valueOf(index) + ". ");
                    stringBuilder.append(content);
                    stringBuilder.append('\n');
                    index++;
                }
                whatsNewContentTextView.setVisibility(View.VISIBLE);
                whatsNewContentTextView.setText(stringBuilder.toString());
                break;
            case FAIL:
                // Getting resources from a fragment that is no longer attached throws, so the
                // fallback text is set only while the fragment is added.
                if (isAdded()) {
                    whatsNewContentTextView.setVisibility(View.VISIBLE);
                    whatsNewContentTextView.setText(getResources().getString(R.string.no_content_found_for_whats_new));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cross_img_part) {
            // Returns to whatever the back stack held before this fragment.
            getFragmentManager().popBackStack();
        }
    }
}
