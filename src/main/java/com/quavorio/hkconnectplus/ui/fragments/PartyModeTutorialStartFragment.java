/*
 * Start screen of the party mode tutorial. Its footer button records an analytics event and then
 * pops two back-stack levels through HKBaseFragment.onBackPress. The tutorial mode comes from the
 * arguments when they are set. When no mode was given, it falls back to DashboardHomeFragment's
 * current mode.
 */
package com.quavorio.hkconnectplus.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.ui.activities.HKBaseActivity;

public class PartyModeTutorialStartFragment extends HKBaseFragment implements
        View.OnClickListener {

    public static final String TAG = PartyModeTutorialStartFragment.class
            .getSimpleName();
    private TextView footerButton;
    /**
     * Static and written in setArguments, so the value is shared across instances and is filled
     * before the view exists.
     */
    private static String tutorialMode;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args != null) {
            // A bundle without this key sets the mode to null, which initUI later replaces with
            // the dashboard's mode.
            tutorialMode = args.getString("Tutorial_Fragment_Mode");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_party_mode_tutorial_start_layout, container, false);
        initUI(rootView);


        return rootView;
    }


    private void initUI(View rootView) {
        footerButton = rootView
                .findViewById(R.id.modes_tutorial_footer_button_textView);
        footerButton.setOnClickListener(this);


        if (tutorialMode == null) {
            // Runs on view creation only while no mode is held. Once the field is filled, later
            // instances keep the value unless setArguments changes it.
            tutorialMode = DashboardHomeFragment.getCurrentMode();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modes_tutorial_footer_button_textView:
                HKBaseActivity.getBaseActivity().eventTracking(PartyModeTutorialStartFragment.class.getSimpleName(), getResources().getString(R.string.i_pressed_text), getResources().getString(R.string.i_pressed_text));

                // Asks for two back-stack levels to be popped. onBackPress does nothing unless the
                // back stack holds more than two entries.
                super.onBackPress(2);

                break;
            default:
                break;
        }
    }


}
