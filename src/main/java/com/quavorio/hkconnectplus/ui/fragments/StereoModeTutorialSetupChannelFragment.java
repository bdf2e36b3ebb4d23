package com.quavorio.hkconnectplus.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.ui.activities.HKBaseActivity;

/**
 * Second tutorial step for stereo mode: how the left and right channels are set up. Both the
 * footer and cancel return to the dashboard, popping this step, the first stereo step and the
 * play-music step.
 */
public class StereoModeTutorialSetupChannelFragment extends HKBaseFragment implements View.OnClickListener {

    public static final String TAG = "StereoModeTutorialSetupChannelFragment";

    private LinearLayout cancelLayout;
    private TextView footerButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View view = inflater.inflate(R.layout.fragment_stereo_mode_tutorial_setup_channel, container, false);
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
                HKBaseActivity.getBaseActivity().eventTracking(TAG, footerButton.getText().toString(),
                        footerButton.getText().toString());
                super.onBackPress(3);
                break;
            case R.id.cancel_imageview_layout:
                super.onBackPress(3);
                break;
        }
    }
}
