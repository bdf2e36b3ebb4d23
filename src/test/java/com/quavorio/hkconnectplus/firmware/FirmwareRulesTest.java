package com.quavorio.hkconnectplus.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quavorio.hkconnectplus.engine.managers.HKDeviceManager;
import com.quavorio.hkconnectplus.engine.model.RemoteUpdateModel;
import com.quavorio.hkconnectplus.engine.parser.RemoteUpdateModelXMLParser;
import com.quavorio.hkconnectplus.engine.thread.CheckFirmwareUpdateAsyncTask;
import com.quavorio.hkconnectplus.engine.utils.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

/** The version comparison and the MD5 check that the update and the download rest on. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareRulesTest {

    @Test
    public void onlyANewerReleaseIsAnUpdateAndItsVersionIsKept() {
        assertTrue(CheckFirmwareUpdateAsyncTask.isFirmwareUpdateAvailable("1.0.1", "1.0.0"));
        assertEquals("1.0.1", HKDeviceManager.getInstance().getMainSpeakerFirmwareVersionAvailable());
        assertTrue(CheckFirmwareUpdateAsyncTask.isFirmwareUpdateAvailable("1.1.0", "1.0.9"));
        assertFalse(CheckFirmwareUpdateAsyncTask.isFirmwareUpdateAvailable("1.0.0", "1.0.0"));
        assertFalse(CheckFirmwareUpdateAsyncTask.isFirmwareUpdateAvailable("0.9.9", "1.0.0"));
    }

    @Test
    public void theReleaseFileParsesWithTheHostsParserAndItsMd5MatchesTheImage() throws Exception {
        RemoteUpdateModelXMLParser parser = new RemoteUpdateModelXMLParser();
        SAXParserFactory.newInstance().newSAXParser().parse(new File("stubs/server/update/release_2015.xml"), parser);
        RemoteUpdateModel release = parser.getRemoteUpdateModel();
        assertEquals("1.0.1", release.releaseId);
        assertEquals("http://localhost:8089/update/firmware_2015.dfu", release.URL);
        assertEquals(release.md5, MD5.md5ForFile("stubs/server/update/firmware_2015.dfu"));
        assertNull(MD5.md5ForFile("stubs/server/update/missing.dfu"));
    }

    @Test
    public void aReleaseUrlWithAQueryIsKeptWhole() throws Exception {
        RemoteUpdateModelXMLParser parser = new RemoteUpdateModelXMLParser();
        String release = "<Release md5=\"36f95216f4ac83dcc7ff4329b2c490cc\" version=\"1.0.1\">"
                + "http://localhost:8089/update/firmware_2015.dfu?product=2015&amp;model=01</Release>";
        SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(release.getBytes(StandardCharsets.UTF_8)), parser);
        assertEquals("http://localhost:8089/update/firmware_2015.dfu?product=2015&model=01", parser.getRemoteUpdateModel().URL);
    }
}
