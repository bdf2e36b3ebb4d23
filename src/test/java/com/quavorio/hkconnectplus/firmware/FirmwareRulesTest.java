/*
 * Checks the version rules of CheckFirmwareUpdateAsyncTask, the multi-part download of
 * FirmwareDownloadOperation against the local server, file deletion in FileUtil, and the release
 * XML parser together with MD5.md5ForFile. The download helper writes a release feed to a temp
 * file and hands its file URI to the operation. It then waits for the download thread before the
 * result is read.
 */
package com.quavorio.hkconnectplus.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quavorio.hkconnectplus.engine.constants.ResultCode;
import com.quavorio.hkconnectplus.engine.interfaces.IViewHandler;
import com.quavorio.hkconnectplus.engine.managers.EngineManager;
import com.quavorio.hkconnectplus.engine.managers.HKDeviceManager;
import com.quavorio.hkconnectplus.engine.model.RemoteUpdateModel;
import com.quavorio.hkconnectplus.engine.operations.FirmwareDownloadOperation;
import com.quavorio.hkconnectplus.engine.parser.RemoteUpdateModelXMLParser;
import com.quavorio.hkconnectplus.engine.result.BaseResult;
import com.quavorio.hkconnectplus.engine.result.FirmwareDownloadResult;
import com.quavorio.hkconnectplus.engine.thread.CheckFirmwareUpdateAsyncTask;
import com.quavorio.hkconnectplus.engine.thread.FirmwareDownloadThread;
import com.quavorio.hkconnectplus.engine.utils.FileUtil;
import com.quavorio.hkconnectplus.engine.utils.MD5;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.SAXParserFactory;

import standin.StandInServer;

/** The version comparison and the MD5 check that the update and the download rest on. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareRulesTest {

    /**
     * isFirmwareUpdateAvailable takes the offered version first and the current one second, and
     * also records the offered version as the main speaker's available firmware.
     */
    @Test
    public void onlyANewerReleaseIsAnUpdateAndItsVersionIsKept() {
        assertTrue(CheckFirmwareUpdateAsyncTask.isFirmwareUpdateAvailable("1.0.1", "1.0.0"));
        assertEquals("1.0.1", HKDeviceManager.getInstance().getMainSpeakerFirmwareVersionAvailable());
        assertTrue(CheckFirmwareUpdateAsyncTask.isFirmwareUpdateAvailable("1.1.0", "1.0.9"));
        // Equal versions and older ones are not updates.
        assertFalse(CheckFirmwareUpdateAsyncTask.isFirmwareUpdateAvailable("1.0.0", "1.0.0"));
        assertFalse(CheckFirmwareUpdateAsyncTask.isFirmwareUpdateAvailable("0.9.9", "1.0.0"));
    }

    @Test
    public void versionsCompareByMajorMinorAndPatch() {
        // Parts compare as numbers, so 1.10.0 beats 1.9.0, where a text comparison would not, and
        // 1.0.9 loses to 1.0.10.
        assertTrue(CheckFirmwareUpdateAsyncTask.isFirmwareUpdateAvailable("1.10.0", "1.9.0"));
        assertTrue(CheckFirmwareUpdateAsyncTask.isFirmwareUpdateAvailable("1.1.0", "1.0.10"));
        assertFalse(CheckFirmwareUpdateAsyncTask.isFirmwareUpdateAvailable("1.0.9", "1.0.10"));
        // A version without a patch part still compares: 1.1 is newer than 1.0.0, and it is stored
        // as given.
        assertTrue(CheckFirmwareUpdateAsyncTask.isFirmwareUpdateAvailable("1.1", "1.0.0"));
        assertEquals("1.1", HKDeviceManager.getInstance().getMainSpeakerFirmwareVersionAvailable());
        // isUpdateAvailable takes its arguments the other way round, current version first.
        assertTrue(CheckFirmwareUpdateAsyncTask.isUpdateAvailable("1.0.0", "1.0.1"));
        assertFalse(CheckFirmwareUpdateAsyncTask.isUpdateAvailable("1.0.1", "1.0.0"));
    }

    /**
     * Stops the server that the download test starts, also when its assertions fail.
     */
    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /**
     * Both entries point at the same image, so both pass the MD5 check and are saved under names
     * built from md5 and version.
     */
    @Test
    public void everyListedPartIsFetchedAndAFailedPartEndsTheDownload() throws Exception {
        StandInServer.start();
        String md5 = MD5.md5ForFile("stubs/server/update/firmware_2015.dfu");
        String url = "http://localhost:8089/update/firmware_2015.dfu";
        FirmwareDownloadResult result = download(
                "<Release md5=\"" + md5 + "\" version=\"1.0.1\">" + url + "</Release>"
                + "<Release md5=\"" + md5 + "\" version=\"1.0.2\">" + url + "</Release>");
        assertEquals(ResultCode.DOWNLOAD_COMPLETE, result.getResultCode());
        assertEquals(Arrays.asList(FileUtil.appFirmwareAbsolutePath + "/" + md5 + "_1.0.1_.dfu",
                FileUtil.appFirmwareAbsolutePath + "/" + md5 + "_1.0.2_.dfu"), result.getFirmwareFilePathList());
        // Clears the saved parts so the second run starts with an empty firmware folder.
        FileUtil.deleteAllFile();

        // The first entry's md5 does not match the image, so that part fails and the whole
        // download ends with FIRMWARE_DOWNLOAD_FAILED despite the good second entry.
        result = download(
                "<Release md5=\"00000000000000000000000000000000\" version=\"1.0.1\">" + url + "</Release>"
                + "<Release md5=\"" + md5 + "\" version=\"1.0.2\">" + url + "</Release>");
        assertEquals(ResultCode.FIRMWARE_DOWNLOAD_FAILED, result.getResultCode());
    }

    /**
     * The missing path comes first, so the real file is deleted only if deleteFiles goes on after
     * a failed delete.
     */
    @Test
    public void deletingFilesGoesOnPastAMissingOne() throws Exception {
        File part = File.createTempFile("part", ".dfu");
        FileUtil.deleteFiles(new ArrayList<>(Arrays.asList(part.getPath() + ".missing", part.getPath())));
        assertFalse(part.exists());
    }

    /** Runs the download of the given release entries to its end; the result holds the last code. */
    private static FirmwareDownloadResult download(String releases) throws Exception {
        File feed = File.createTempFile("release", ".xml");
        Files.write(feed.toPath(), ("<Releases>" + releases + "</Releases>").getBytes());
        IViewHandler view = new IViewHandler() {
            @Override
            public void onEngineResult(BaseResult baseResult) {
            }

            @Override
            public void updateCurrentView(IViewHandler iViewHandler) {
            }
        };
        // The same no-op handler is made the engine's current one and is also passed to the
        // operation, so results reported on either path have a receiver.
        EngineManager.getInstance().setCurrentViewHandler(view);
        FirmwareDownloadOperation operation = new FirmwareDownloadOperation(feed.toURI().toString());
        FirmwareDownloadResult result = new FirmwareDownloadResult();
        operation.setResult(result);
        // No device is given; the download works from the feed URL alone.
        operation.performOperation(view, operation, null);
        // The download runs on a thread named FirmwareDownloadThread.TAG. Joining it for up to 30
        // s makes the result final before it is read. A thread that has already ended is not in
        // the snapshot and needs no join.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals(FirmwareDownloadThread.TAG)) {
                thread.join(30000);
            }
        }
        return result;
    }

    @Test
    public void theReleaseFileParsesWithTheHostsParserAndItsMd5MatchesTheImage() throws Exception {
        RemoteUpdateModelXMLParser parser = new RemoteUpdateModelXMLParser();
        // Parses the shipped release file with the JDK's SAX parser, not an Android one.
        SAXParserFactory.newInstance().newSAXParser().parse(new File("stubs/server/update/release_2015.xml"), parser);
        RemoteUpdateModel release = parser.getRemoteUpdateModel();
        assertEquals("1.0.1", release.releaseId);
        assertEquals("http://localhost:8089/update/firmware_2015.dfu", release.URL);
        assertEquals(release.md5, MD5.md5ForFile("stubs/server/update/firmware_2015.dfu"));
        // A missing file gives null instead of a hash.
        assertNull(MD5.md5ForFile("stubs/server/update/missing.dfu"));
    }

    @Test
    public void aReleaseUrlWithAQueryIsKeptWhole() throws Exception {
        RemoteUpdateModelXMLParser parser = new RemoteUpdateModelXMLParser();
        String release = "<Release md5=\"36f95216f4ac83dcc7ff4329b2c490cc\" version=\"1.0.1\">"
                + "http://localhost:8089/update/firmware_2015.dfu?product=2015&amp;model=01</Release>";
        // SAX may deliver the text in several characters() calls around the &amp; entity; the full
        // URL with a plain & shows that the parser joins them.
        SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(release.getBytes(StandardCharsets.UTF_8)), parser);
        assertEquals("http://localhost:8089/update/firmware_2015.dfu?product=2015&model=01", parser.getRemoteUpdateModel().URL);
    }
}
