/*
 * Shows the help screen from its layout, reports its screen name to the base activity when the
 * view is created, and pops the back stack when Back is tapped.
 */
package com.quavorio.hkconnectplus.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.ui.activities.HKBaseActivity;

/**
 * Help screen with tips for finding and connecting a speaker. Back returns to the previous
 * screen.
 */
public class GetHelpFragment extends HKBaseFragment implements View.OnClickListener {

    public static final String TAG = GetHelpFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.updateCurrentView(this);
        View view = inflater.inflate(R.layout.fragment_get_help, container, false);
        view.findViewById(R.id.new_get_help_back).setOnClickListener(this);
        // Runs each time the view is created, not once per fragment instance, so the name is
        // reported again whenever the view is rebuilt.
        HKBaseActivity.getBaseActivity().setScreenName("Get Help Screen");
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_get_help_back) {
            getFragmentManager().popBackStack();
        }
    }
}
