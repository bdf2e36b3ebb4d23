/*
 * First screen of the stereo-mode tutorial. The footer button moves on to
 * StereoModeTutorialSetupChannelFragment, and the cancel area leaves through the base class's
 * onBackPress with the value 2. The tutorial mode string is read from the fragment arguments.
 */
package com.quavorio.hkconnectplus.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.ui.activities.HKBaseActivity;

public class StereoModeTutorialFragment extends HKBaseFragment implements View.OnClickListener {

    public final static String TAG = "StereoModeTutorialFragment";

    private LinearLayout cancelLayout;
    TextView footerButton;
    /**
     * Static, so every instance shares one value, and the latest setArguments call wins.
     */
    private static String tutorialMode;

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);

        if (bundle != null) {

            tutorialMode = bundle.getString("Tutorial_Fragment_Mode");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View view = inflater.inflate(R.layout.fragment_stereo_mode_tutorial, container, false);
        initUI(view);
        return view;
    }

    private void initUI(View view) {

        footerButton = view.findViewById(R.id.modes_tutorial_footer_button_textView);
        footerButton.setOnClickListener(this);
        cancelLayout = view.findViewById(R.id.cancel_imageview_layout);
        cancelLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.modes_tutorial_footer_button_textView:
                HKBaseActivity.getBaseActivity().replaceFragmentNoAnimation("StereoModeTutorialSetupChannelFragment",
                        null, true);
                break;
            case R.id.cancel_imageview_layout:
                super.onBackPress(2);
                break;
        }
    }

}
