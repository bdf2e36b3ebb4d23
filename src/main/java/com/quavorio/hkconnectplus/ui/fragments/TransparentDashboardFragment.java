package com.quavorio.hkconnectplus.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.ui.activities.HKBaseActivity;
import com.quavorio.hkconnectplus.ui.customviews.CustomFontTextView;
import com.quavorio.hkconnectplus.ui.customviews.TextViewWithImagesBottom;

/**
 * Tutorial overlay whose instruction text depends on the TUTORIAL_MODE argument. A tap on the
 * background layout or on the got-it button closes it.
 */
public class TransparentDashboardFragment extends HKBaseFragment implements View.OnClickListener {

    /**
     * Tag to be used as identifier
     */
    public static final String TAG = "TransparentDashboardFragment";

    TextViewWithImagesBottom instructionTextView;
    CustomFontTextView gotItButton;

    private String mode = null;

    private RelativeLayout mainLayout;

    boolean isFragmentShow;


    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // The mode is read from the bundle at the moment the arguments are set, not in onCreate.
        mode = args.getString("TUTORIAL_MODE");
    }

    /**
     * Operations which are to be performed during lifecycle onCreate of this
     * Fragment.
     *
     * @param savedInstanceState - a reference to a bundle object holding data
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Operations to be performed during lifecycle onCreateView to create a
     * view and to carry on the operations on the view created.
     *
     * @param inflater           - a reference to a layout inflater
     * @param container          - a reference to a ViewGroup container
     * @param savedInstanceState - a reference to a bundle object holding data
     * @return mView - a reference to the view to be loaded
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        analyticsTracking();
        // The status bar stays tinted while this overlay is attached. onDetach sets it back to
        // colorPrimaryDark, so these two calls must stay paired.
        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.black_opacity));
        View mView = inflater.inflate(R.layout.
                fragment_transparent_dashboard, container, false);
        instructionTextView = mView.findViewById(R.id.instruction_textView);
        mainLayout = mView.findViewById(R.id.main_layout);
        mainLayout.setOnClickListener(this);
        gotItButton = mView.findViewById(R.id.got_it_btn);
        gotItButton.setOnClickListener(this);
        // The match ignores case. A value other than PARTY or STEREO leaves the text that the
        // layout defines.
        if(mode.equalsIgnoreCase("PARTY"))
        {
            instructionTextView.setText(getString(R.string.transparent_screen_party_text));
        }
        if(mode.equalsIgnoreCase("STEREO"))
        {
            instructionTextView.setText(getString(R.string.transparent_screen_stereo_text));
        }
        // Marks the overlay as showing, so dismissFragmentOnDelink closes it for this view.
        isFragmentShow = true;
        return mView;
    }

    public void analyticsTracking() {
        HKBaseActivity.getBaseActivity().setScreenName("ExitTutorial Screen");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // The button and the background both close the overlay the same way.
            case R.id.got_it_btn:
            case R.id.main_layout:
                onBackPress(1);
                break;
            default:
                break;
        }
    }

    /**
     * Closes this overlay once when the speaker gets delinked.
     */
    public void dismissFragmentOnDelink() {
        // A non-null gotItButton means the view has been created. Clearing the flag after the pop
        // makes repeated delink events pop the back stack only once. Each new view sets the flag
        // again.
        if(gotItButton!=null && isFragmentShow){
            onBackPress(1);
            isFragmentShow = false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
    }
}
