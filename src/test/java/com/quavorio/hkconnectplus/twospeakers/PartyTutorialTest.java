package com.quavorio.hkconnectplus.twospeakers;

import static org.junit.Assert.assertTrue;

import com.quavorio.hkconnectplus.R;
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
        s.first.role = StandInSpeaker.ROLE_NORMAL;
        s.start("SINGLE_DEVICE", 1, s.first);

        s.driver.click(R.id.party_imageView);
        assertTrue(s.driver.fragment() instanceof PartyModeTutorialPlayMusicFragment);
        assertTrue(s.driver.texts().contains(s.driver.activity().getString(R.string.dashboard_modes_tutorial_capital_party_text)));
        s.driver.click(R.id.modes_tutorial_footer_button_textView);
        assertTrue(s.driver.fragment() instanceof PartyModeTutorialStartFragment);
        s.driver.click(R.id.modes_tutorial_footer_button_textView);
        assertTrue(s.driver.fragment() instanceof DashboardHomeFragment);
    }
}
