/*
 * Drives the rename screen through three typed names, then runs the rename operation on its own.
 * It reaches the screen through the shared base steps (dashboard, settings, the speaker name row)
 * and holds the name field. After each rename it compares the field, the speaker's stored name and
 * the shown texts. With the speaker's setDevInfoStatus at 1 the rename is refused, and at 0 it is
 * accepted, so the refused case must run before the status is set back to 0.
 */
package com.quavorio.hkconnectplus.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.engine.constants.ResultCode;
import com.quavorio.hkconnectplus.engine.interfaces.IViewHandler;
import com.quavorio.hkconnectplus.engine.operations.RenameDeviceOperation;
import com.quavorio.hkconnectplus.engine.result.BaseResult;
import com.quavorio.hkconnectplus.ui.fragments.SettingRenameFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rename rules: an empty name keeps the name, a refused rename, the 16-byte cut. */
@RunWith(RobolectricTestRunner.class)
public class RenameRulesTest extends SettingsTestBase {

    @Test
    public void renameRulesEmptyFailureAndSixteenByteCut() {
        toDashboard();
        openSettings();
        tap(R.id.speaker_name);
        assertTrue(driver.runUntil(() -> driver.fragment() instanceof SettingRenameFragment, 5000));
        EditText field = driver.view(R.id.speaker_name_edit_text);

        // Only spaces: trimmed, nothing is left, so the old name stays both in the field and on
        // the speaker.
        rename("   ");
        assertEquals("Living Room", field.getText().toString());
        assertEquals("Living Room", speaker.name);

        speaker.setDevInfoStatus = 1;
        rename("Kitchen");
        assertEquals("Could not rename the speaker. Please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(driver.texts().contains("Speaker renamed"));
        assertEquals("Living Room", speaker.name);

        // 14 letters and a 3-byte character make 17 bytes: the character goes whole
        speaker.setDevInfoStatus = 0;
        // Both characters are 3 bytes each, so the whole string is 14 + 6 = 20 bytes; the cut
        // keeps 14 because a whole character does not fit in the 2 bytes left.
        rename("Bathroom Shelf\u65e5\u672c");
        assertEquals("Bathroom Shelf", field.getText().toString());
        assertEquals("Bathroom Shelf", speaker.name);
        assertTrue(driver.texts().contains("Speaker renamed"));

        // the operation keeps to 16 bytes on its own: nine 2-byte letters are 18 bytes
        RenameDeviceOperation operation = new RenameDeviceOperation();
        // This result only stores the code it is given, so the operation can run without the
        // rename screen's result handling.
        operation.setResult(new BaseResult() {
            @Override
            public void setResultCode(ResultCode resultCode) {
                this.resultCode = resultCode;
            }
        });
        operation.setDeviceName("\u00c4\u00c4\u00c4\u00c4\u00c4\u00c4\u00c4\u00c4\u00c4");
        model().setCurrentOperation(operation);
        // The operation runs directly with the shown fragment as its view handler, not through the
        // rename screen, so any cut seen afterwards comes from the operation.
        operation.performOperation((IViewHandler) driver.fragment(), operation, model());
        driver.run(500);
        // Eight 2-byte letters make exactly 16 bytes, and the ninth would make 18, so eight remain
        // on the speaker and in the model.
        assertEquals("\u00c4\u00c4\u00c4\u00c4\u00c4\u00c4\u00c4\u00c4", speaker.name);
        assertEquals("\u00c4\u00c4\u00c4\u00c4\u00c4\u00c4\u00c4\u00c4", model().getDeviceName());
    }
}
