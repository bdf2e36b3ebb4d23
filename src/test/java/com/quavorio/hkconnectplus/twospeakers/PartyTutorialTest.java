/*
 * With only the first speaker, set to a normal role, the dashboard opens in single-device mode,
 * and the party button shows the party tutorial instead of changing mode. Each click on the shared
 * footer button moves one step: the play-music page, the start page, then back to the dashboard.
 * The second part opens the party-multiple tutorial directly through the base activity, with its
 * mode passed in the bundle. Its footer button must first turn into get started and then close the
 * tutorial.
 */
package com.quavorio.hkconnectplus.twospeakers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.TextView;

import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.ui.activities.HKBaseActivity;
import com.quavorio.hkconnectplus.ui.fragments.DashboardHomeFragment;
import com.quavorio.hkconnectplus.ui.fragments.PartyModeTutorialPlayMusicFragment;
import com.quavorio.hkconnectplus.ui.fragments.PartyModeTutorialStartFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInSpeaker;

/** Party mode's tutorial: with no second speaker linked, the party button explains how to link one. */
@RunWith(RobolectricTestRunner.class)
public class PartyTutorialTest {

    @Test
    public void partyButtonWithOneSpeakerOpensThePartyTutorialBackToTheDashboard() {
        TwoSpeakers s = new TwoSpeakers();
        // A normal role leaves the first speaker unlinked, so start waits for one model, with its
        // info, in single-device mode.
        s.first.role = StandInSpeaker.ROLE_NORMAL;
        s.start("SINGLE_DEVICE", 1, s.first);

        s.driver.click(R.id.party_imageView);
        assertTrue(s.driver.fragment() instanceof PartyModeTutorialPlayMusicFragment);
        assertTrue(s.driver.texts().contains(s.driver.activity().getString(R.string.dashboard_modes_tutorial_capital_party_text)));
        s.driver.click(R.id.modes_tutorial_footer_button_textView);
        assertTrue(s.driver.fragment() instanceof PartyModeTutorialStartFragment);
        s.driver.click(R.id.modes_tutorial_footer_button_textView);
        assertTrue(s.driver.fragment() instanceof DashboardHomeFragment);

        // the party-multiple tutorial: its footer button moves on to "get started", which closes it
        Bundle mode = new Bundle();
        // The mode string in the bundle selects which tutorial the same fragment shows.
        mode.putString("Tutorial_Fragment_Mode", "PARTY_MULTIPLE");
        HKBaseActivity.getBaseActivity().replaceFragmentNoAnimation("DifferentModeTutorialFragment", mode, true);
        s.driver.run(100);
        s.driver.click(R.id.modes_tutorial_footer_button_textView);
        assertEquals(s.driver.activity().getString(R.string.dashboard_modes_tutorial_get_started_text),
                ((TextView) s.driver.view(R.id.modes_tutorial_footer_button_textView)).getText().toString());
        s.driver.click(R.id.modes_tutorial_footer_button_textView);
        assertTrue(s.driver.fragment() instanceof DashboardHomeFragment);
    }
}
