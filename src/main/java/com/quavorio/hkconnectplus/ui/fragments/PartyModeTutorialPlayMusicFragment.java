/*
 * Tutorial step that shows a party or stereo header and moves on to the matching next tutorial
 * screen. The mode is kept in a static field shared by all instances and set either by
 * setCurrentMode or by the fragment's arguments. Any value other than PARTY, compared without
 * regard to case, counts as stereo, including null. The footer button opens
 * PartyModeTutorialStartFragment or the stereo tutorial, and the cancel area pops this screen.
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

public class PartyModeTutorialPlayMusicFragment extends HKBaseFragment implements
        View.OnClickListener {

    public static final String TAG = PartyModeTutorialPlayMusicFragment.class
            .getSimpleName();
    private TextView footerButton;
    private TextView headerTextview;
    private LinearLayout cancelLayout;
    /**
     * Static, so a mode set for one instance stays for later ones unless arguments or
     * setCurrentMode replace it.
     */
    private static String modeCheck;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_party_mode_play_music, container, false);
        initUI(rootView);


        return rootView;
    }

    public static void setCurrentMode(String mode) {

        modeCheck = mode;
    }


    private void initUI(View rootView) {
        footerButton = rootView
                .findViewById(R.id.modes_tutorial_footer_button_textView);
        footerButton.setOnClickListener(this);

        cancelLayout = rootView.findViewById(R.id.cancel_imageview_layout);
        cancelLayout.setOnClickListener(this);

        headerTextview = rootView.findViewById(R.id.modes_tutorial_header_textView);

        if (getArguments() != null) {
            // Arguments override any value from setCurrentMode. A bundle without this key sets the
            // mode to null, which reads as stereo.
            modeCheck = getArguments().getString("Tutorial_Fragment_Mode_CHECK");
        }

        if (modeCheck != null && modeCheck.equalsIgnoreCase("PARTY")) {
            headerTextview.setText(R.string.dashboard_modes_tutorial_capital_party_text);

        } else {
            headerTextview.setText(R.string.dashboard_modes_tutorial_capital_stereo_text);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modes_tutorial_footer_button_textView:
                if (modeCheck != null && modeCheck.equalsIgnoreCase("PARTY")) {

                    // The party screen is looked up by its TAG, which is the class's simple name.
                    HKBaseActivity.getBaseActivity().replaceFragmentNoAnimation(
                            PartyModeTutorialStartFragment.TAG, null, true);

                } else {
                    HKBaseActivity.getBaseActivity().replaceFragmentNoAnimation(
                            "StereoModeTutorialFragment", null, true);

                }


                break;

            case R.id.cancel_imageview_layout:
                getFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }



}
