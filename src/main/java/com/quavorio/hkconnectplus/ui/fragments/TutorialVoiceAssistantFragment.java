package com.quavorio.hkconnectplus.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.ui.activities.HKBaseActivity;

/**
 * Explains the voice assistant on the speaker's multi-function button. Opened the first time
 * either MFB option is chosen (the callers set the MFB_*_FIRST_TIME preferences) and from the
 * learn-more row; "Got it" and the close control return to the previous screen.
 */
public class TutorialVoiceAssistantFragment extends HKBaseFragment implements View.OnClickListener {

    public static final String TAG = "TutorialVoiceAssistantFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.updateCurrentView(this);
        View view = inflater.inflate(R.layout.fragment_tutorial_voice_assistant, container, false);
        view.findViewById(R.id.new_voice_assistant_got_it).setOnClickListener(this);
        view.findViewById(R.id.new_voice_assistant_close).setOnClickListener(this);
        HKBaseActivity.getBaseActivity().setScreenName("Voice Assistant Tutorial Screen");
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_voice_assistant_got_it || v.getId() == R.id.new_voice_assistant_close) {
            getFragmentManager().popBackStack();
        }
    }
}
