/*
 * Shows a placeholder screen inflated from its layout, with a single Back control that pops the
 * fragment back stack to return to the previous screen.
 */
package com.quavorio.hkconnectplus.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavorio.hkconnectplus.R;

/**
 * Placeholder screen for a feature that is not available yet. Back returns to the previous
 * screen.
 */
public class ComingSoonFragment extends HKBaseFragment implements View.OnClickListener {

    public static final String TAG = ComingSoonFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Hands this fragment to the base class's updateCurrentView before the layout is inflated.
        super.updateCurrentView(this);
        View view = inflater.inflate(R.layout.fragment_coming_soon, container, false);
        view.findViewById(R.id.new_coming_soon_back).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_coming_soon_back) {
            // Pops only the top back-stack entry, so Back leaves this screen only when it was
            // added to the back stack.
            getFragmentManager().popBackStack();
        }
    }
}
