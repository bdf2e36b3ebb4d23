/*
 * Walks the user through one of three speaker modes ("PARTY", "PARTY_MULTIPLE", "STEREO") as a
 * short series of steps drawn in a single layout. The mode is kept in a static field set by
 * setArguments or setCurrentMode and shared by every instance. When that field is null, the mode
 * comes from DashboardHomeFragment.getCurrentMode(). initUI binds the views and applies the first
 * step, and each press of the footer button reads the button's current text to tell which step is
 * showing, then rewrites the views for the next one. PARTY and PARTY_MULTIPLE have two steps and
 * STEREO has three. On the final "get started" step a press pops the back stack, but only while
 * the discovery manager reports the app as running.
 */
package com.quavorio.hkconnectplus.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.engine.managers.DeviceDiscoveryManager;
import com.quavorio.hkconnectplus.ui.activities.HKBaseActivity;

public class DifferentModeTutorialFragment extends HKBaseFragment implements View.OnClickListener {

    public static final String TAG = "DifferentModeTutorialFragment";
    /**
     * Static, so the value outlives this instance. A mode set for an earlier tutorial stays in
     * force for the next one unless it is overwritten, and because the fallback only runs on null,
     * a stale value wins over the dashboard's current mode.
     */
    private static String tutorialMode;
    private ImageView crossButtonImageView;
    TextView headerTextView, subHeaderTectView, footerTextView, footerButton,
            stereoContinuedText;
    LinearLayout twoSpeakerLinearLayout;
    ImageView singleScreenImage, rightDeviceImageView;

    @Override
    public void setArguments(Bundle args) {
        // Bundle.getString returns null when "Tutorial_Fragment_Mode" is absent, so arguments
        // without that key reset the mode to null and initUI then falls back to the dashboard
        // mode.
        super.setArguments(args);
        if (args != null) {
            tutorialMode = args.getString("Tutorial_Fragment_Mode");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_different_mode_tutorial, container, false);
        initUI(view);
        analyticsTracking();
        return view;
    }

    public void analyticsTracking() {
        HKBaseActivity.getBaseActivity().setScreenName(TAG);
    }

    /**
     * Sets the same static field that setArguments writes, so whichever runs last decides the
     * mode.
     */
    public static void setCurrentMode(String tutorialMode) {
        DifferentModeTutorialFragment.tutorialMode = tutorialMode;
    }

    private void initUI(View view) {
        headerTextView = view.findViewById(R.id.modes_tutorial_header_textView);
        twoSpeakerLinearLayout = view.findViewById(R.id.two_speaker_linearLayout);
        subHeaderTectView = view.findViewById(R.id.modes_tutorial_sub_header_textView);
        footerTextView = view.findViewById(R.id.modes_tutorial_footer_textView);
        footerButton = view.findViewById(R.id.modes_tutorial_footer_button_textView);
        stereoContinuedText = view.findViewById(R.id.continued_text_textView);
        singleScreenImage = view.findViewById(R.id.after_party_button_press_imageView);
        rightDeviceImageView = view.findViewById(R.id.modes_tutorial_right_imageView);
        crossButtonImageView = view.findViewById(R.id.modes_tutorial_cross_imageView);
        crossButtonImageView.setOnClickListener(this);
        footerButton.setOnClickListener(this);
        // Runs before the switch, so a null mode is filled in from the dashboard. The mode is only
        // left null if the dashboard also returns null.
        if (tutorialMode == null) {
            tutorialMode = DashboardHomeFragment.getCurrentMode();
        }
        if (tutorialMode != null) {
            // An unrecognised or null mode leaves the layout's default texts and images in place.
            switch (tutorialMode) {
                case "PARTY":
                    changeUIForPartyMode();
                    break;
                case "PARTY_MULTIPLE":
                    changeUIForDJMode();
                    break;
                case "STEREO":
                    changeUIForStereoMode();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * First DJ step: shows the single illustration instead of the two-speaker row, and uses the
     * same button text as stereo's first step.
     */
    private void changeUIForDJMode() {
        twoSpeakerLinearLayout.setVisibility(View.GONE);
        headerTextView.setText(R.string.dashboard_modes_tutorial_capital_dj_text);
        subHeaderTectView.setText(R.string.dashboard_modes_tutorial_grab_more_text);
        singleScreenImage.setVisibility(View.VISIBLE);
        rightDeviceImageView.setVisibility(View.GONE);
        footerTextView.setText(R.string.dashboard_dj_mode_tutorial_footer_text);
        footerButton.setText(R.string.dashboard_modes_tutorial_stereo_i_pressed_text);
    }

    /**
     * First stereo step: the two-speaker row plus the "continued" text, with the stereo
     * illustration on the right device.
     */
    private void changeUIForStereoMode() {
        twoSpeakerLinearLayout.setVisibility(View.VISIBLE);
        stereoContinuedText.setVisibility(View.VISIBLE);
        headerTextView.setText(R.string.dashboard_modes_tutorial_capital_stereo_text);
        subHeaderTectView.setText(R.string.dashboard_modes_tutorial_grab_other_text);
        footerTextView.setText(R.string.dashboard_stereo_mode_tutorial_footer_text);
        footerButton.setText(R.string.dashboard_modes_tutorial_stereo_i_pressed_text);
        singleScreenImage.setVisibility(View.GONE);
        rightDeviceImageView.setImageResource(R.drawable.put_in_stereo_illustration);
    }

    /**
     * First party step: it alone uses the "i pressed" label, and it leaves the right image and the
     * continued text as the layout defines them.
     */
    private void changeUIForPartyMode() {
        twoSpeakerLinearLayout.setVisibility(View.VISIBLE);
        headerTextView.setText(R.string.dashboard_modes_tutorial_capital_party_text);
        subHeaderTectView.setText(R.string.dashboard_modes_tutorial_grab_another_text);
        footerTextView.setText(R.string.dashboard_party_mode_tutorial_footer_text);
        footerButton.setText(R.string.dashboard_modes_tutorial_i_pressed_text);
        singleScreenImage.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Only the footer button is handled. Clicks on any other registered view do nothing here.
        if (viewId == R.id.modes_tutorial_footer_button_textView) {
            if (tutorialMode != null) {
                // The label joins the mode and the suffix with no space, for example "PARTY" gives
                // "PARTYtutorial event". The event fires even when the mode matches no case below.
                HKBaseActivity.getBaseActivity().eventTracking(TAG, tutorialMode + "tutorial event", tutorialMode + "tutorial event");
                switch (tutorialMode) {
                    case "PARTY":
                        // Accepts either "got it" or "get started". popBackStack is asynchronous,
                        // so partyModeClickUISetup below still runs and redraws the final step on
                        // the view being popped.
                        if ((footerButton.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.help_screen_got_it_text))
                                || footerButton.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.dashboard_modes_tutorial_get_started_text)))
                                && DeviceDiscoveryManager.getInstance() != null && DeviceDiscoveryManager.getInstance().isAppRunning) {
                            getFragmentManager().popBackStack();
                        }
                        partyModeClickUISetup();
                        break;
                    case "PARTY_MULTIPLE":
                        // The first press finds the "i pressed" label and only advances. A second
                        // press, now on "get started", pops when the app is running.
                        if (footerButton.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.dashboard_modes_tutorial_get_started_text))
                                && DeviceDiscoveryManager.getInstance() != null && DeviceDiscoveryManager.getInstance().isAppRunning) {
                            getFragmentManager().popBackStack();
                        }
                        partyMultipleModeClick();
                        break;
                    case "STEREO":
                        // Order matters. "got it" (step two) is tested first, and
                        // stereoModeClickUISetup sets "got it" only after its own test has passed.
                        // So the "get started" test in the same press cannot match, and each press
                        // moves exactly one step: i pressed, then got it, then get started.
                        if (footerButton.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.help_screen_got_it_text))) {
                            updateStereoUIForTutorial();
                        } else {
                            if (footerButton.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.dashboard_modes_tutorial_stereo_i_pressed_text))) {
                                stereoModeClickUISetup();
                            }
                            if (footerButton.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.dashboard_modes_tutorial_get_started_text))
                                    && DeviceDiscoveryManager.getInstance() != null && DeviceDiscoveryManager.getInstance().isAppRunning) {
                                getFragmentManager().popBackStack();
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Third stereo step: hides both speaker views and the continued text, shows the play-music
     * illustration, and restyles the button as the rounded white-text "get started" button that
     * the next press checks for.
     */
    private void updateStereoUIForTutorial() {
        twoSpeakerLinearLayout.setVisibility(View.GONE);
        singleScreenImage.setVisibility(View.VISIBLE);
        rightDeviceImageView.setVisibility(View.GONE);
        stereoContinuedText.setVisibility(View.GONE);
        singleScreenImage.setImageResource(R.drawable.play_music_illustration);
        footerTextView.setText(R.string.dashboard_modes_tutorial_party_clicked_footer_text);
        footerButton.setText(R.string.dashboard_modes_tutorial_get_started_text);
        footerButton.setBackgroundResource(R.drawable.rounded_button);
        footerButton.setTextColor(getResources().getColor(R.color.white));
        subHeaderTectView.setText(R.string.dashboard_modes_tutorial_play_music_text);
    }

    /**
     * Second stereo step: swaps the right image to the channel-setup illustration and relabels the
     * button "got it", which is the text onClick looks for next.
     */
    private void stereoModeClickUISetup() {
        twoSpeakerLinearLayout.setVisibility(View.VISIBLE);
        subHeaderTectView.setText(R.string.dashboard_modes_tutorial_setup_channel_text);
        rightDeviceImageView.setImageResource(R.drawable.setup_channel_illustation);
        stereoContinuedText.setVisibility(View.VISIBLE);
        footerTextView.setText(R.string.dashboard_stereo_mode_clicked_footer_text);
        footerButton.setText(R.string.help_screen_got_it_text);
    }

    /**
     * Final DJ step: unlike the party version it does not set an image resource, so the single
     * image keeps whatever the layout supplied.
     */
    private void partyMultipleModeClick() {
        twoSpeakerLinearLayout.setVisibility(View.GONE);
        singleScreenImage.setVisibility(View.VISIBLE);
        rightDeviceImageView.setVisibility(View.GONE);
        headerTextView.setText(R.string.dashboard_modes_tutorial_capital_dj_text);
        footerTextView.setText(R.string.dashboard_modes_tutorial_party_clicked_footer_text);
        footerButton.setText(R.string.dashboard_modes_tutorial_get_started_text);
        footerButton.setTextColor(getResources().getColor(R.color.white));
        footerButton.setBackgroundResource(R.drawable.rounded_button);
        subHeaderTectView.setText(R.string.dashboard_modes_tutorial_play_music_text);
    }

    /**
     * Final party step: the "get started" label it sets is what makes the next press pop the back
     * stack.
     */
    private void partyModeClickUISetup() {
        twoSpeakerLinearLayout.setVisibility(View.GONE);
        singleScreenImage.setVisibility(View.VISIBLE);
        rightDeviceImageView.setVisibility(View.GONE);
        singleScreenImage.setImageResource(R.drawable.play_music_illustration);
        footerTextView.setText(R.string.dashboard_modes_tutorial_party_clicked_footer_text);
        footerButton.setText(R.string.dashboard_modes_tutorial_get_started_text);
        footerButton.setTextColor(getResources().getColor(R.color.white));
        footerButton.setBackgroundResource(R.drawable.rounded_button);
        subHeaderTectView.setText(R.string.dashboard_modes_tutorial_play_music_text);
    }

}
