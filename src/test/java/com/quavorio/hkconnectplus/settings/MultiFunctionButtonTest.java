/*
 * Starts a speaker whose multi-function button status is 1 and checks in settings that voice
 * control is highlighted. Choosing play/pause then sends status 0 and shows the voice-assistant
 * tutorial, which returns to the rename fragment. Choosing voice control again sends 1 without the
 * tutorial.
 */
package com.quavorio.hkconnectplus.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.ui.fragments.SpeakerRenameFragment;
import com.quavorio.hkconnectplus.ui.fragments.TutorialVoiceAssistantFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The multi-function button: what the speaker reports, each choice sent, the tutorial once. */
@RunWith(RobolectricTestRunner.class)
public class MultiFunctionButtonTest extends SettingsTestBase {

    @Test
    public void multiFunctionButtonWithVoiceAssistantTutorialOnce() {
        // Status 1 pairs with voice_control and 0 with play_pause, as the assertions below check.
        speaker.mfbStatus = 1;
        toDashboard();
        openSettings();
        assertTrue(driver.runUntil(() -> highlighted(R.id.voice_control) && !highlighted(R.id.play_pause), 5000));

        tap(R.id.play_pause);
        assertTrue(driver.runUntil(() -> driver.fragment() instanceof TutorialVoiceAssistantFragment, 5000));
        // The speaker already reads 0 while the tutorial shows, so the choice is sent before the
        // tutorial is dismissed.
        assertEquals(0, speaker.mfbStatus);
        tap(R.id.new_voice_assistant_got_it);
        assertTrue(driver.runUntil(() -> driver.fragment() instanceof SpeakerRenameFragment
                && highlighted(R.id.play_pause) && !highlighted(R.id.voice_control), 5000));

        tap(R.id.voice_control);
        assertTrue(driver.runUntil(() -> highlighted(R.id.voice_control), 5000));
        assertEquals(1, speaker.mfbStatus);
        // No tutorial follows the second choice: the fragment is still SpeakerRenameFragment.
        assertTrue(driver.fragment() instanceof SpeakerRenameFragment);
    }
}
