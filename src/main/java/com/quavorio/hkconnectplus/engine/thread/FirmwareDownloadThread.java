/*
 * Downloads every firmware part listed in an update feed and reports either completion or failure
 * to the current view handler. run parses the feed at uri and then handles each Release in order:
 * it builds a file name from the md5, the version and an extension, downloads the file unless one
 * with that name already exists, and checks its MD5. Each verified path is added to
 * mFirmwareFilePathList. After the last part verifies, the owning operation's result gets progress
 * 100 and the paths, and is reported first as PROGRESS_BAR_CHANGED and then as DOWNLOAD_COMPLETE.
 * Every failure goes through errorInDownloadFirmware, which cancels the operation and reports
 * FIRMWARE_DOWNLOAD_FAILED.
 */
package com.quavorio.hkconnectplus.engine.thread;

import android.os.Environment;

import com.quavorio.hkconnectplus.engine.constants.ResultCode;
import com.quavorio.hkconnectplus.engine.logger.Logger;
import com.quavorio.hkconnectplus.engine.managers.EngineManager;
import com.quavorio.hkconnectplus.engine.managers.HKDeviceManager;
import com.quavorio.hkconnectplus.engine.model.HKDeviceModel;
import com.quavorio.hkconnectplus.engine.model.RemoteUpdateModel;
import com.quavorio.hkconnectplus.engine.network.DownloadFirmwareOverNetwork;
import com.quavorio.hkconnectplus.engine.operations.FirmwareDownloadOperation;
import com.quavorio.hkconnectplus.engine.parser.RemoteUpdateModelXMLParser;
import com.quavorio.hkconnectplus.engine.result.FirmwareDownloadResult;
import com.quavorio.hkconnectplus.engine.utils.FileUtil;
import com.quavorio.hkconnectplus.engine.utils.MD5;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class FirmwareDownloadThread extends Thread {

    public static String TAG = "FirmwareDownloadThread";

    /**
     * Static, so it is shared by all instances; it is set only by addFile.
     */
    public static String HardcodedFilePath;

    private FirmwareDownloadOperation mDownloadFirmwareOperation;

    private String uri;

    private String firmwareFilePath;

    private ArrayList<String> mFirmwareFilePathList;

    private HKDeviceModel hkDeviceModel;

    private RemoteUpdateModel mRemoteUpdateModel;

    private DownloadFirmwareOverNetwork downloadFirmwareOverNetwork;

    private ArrayList<RemoteUpdateModel> mRemoteUpdateModelList;

    private String fileName;

    /**
     * Adds a fixed path under external storage and reports completion at once, without parsing,
     * downloading or an MD5 check; firmwareFilePath keeps whatever value it already had.
     */
    public void addFile() {
        HardcodedFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Firmware/"+"JBL_Flip4_20161014_TV1_5.dfu";
        mFirmwareFilePathList.add(HardcodedFilePath);
        startUpgradeIfFileAlreadyAvailable();
    }

    public FirmwareDownloadThread(FirmwareDownloadOperation downloadFirmwareOperation, String uri) {

        this.uri = uri;
        // The main device model is captured once, at construction time.
        this.hkDeviceModel = HKDeviceManager.getInstance().getMainDeviceEngineModel();
        this.mDownloadFirmwareOperation = downloadFirmwareOperation;
        this.mFirmwareFilePathList = new ArrayList<String>();

    }

    @Override
    public void run() {

        RemoteUpdateModelXMLParser parser = new RemoteUpdateModelXMLParser();

        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // external entities are not resolved
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser sp = spf.newSAXParser();
            // A fetch or parse error, or a feed with no Release (getRemoteUpdateModel throws),
            // goes to the catch and reports failure.
            sp.parse(uri, parser);
            mRemoteUpdateModel = parser.getRemoteUpdateModel();
            mRemoteUpdateModelList = parser.getRemoteUpdateModellist();
            // The part count goes to the downloader for every part.
            int listSize = mRemoteUpdateModelList.size();
            // a failed or cancelled part interrupts this thread, so the later parts are not fetched
            for (int i = 0; i < mRemoteUpdateModelList.size() && !isInterrupted(); i++) {
                mRemoteUpdateModel = mRemoteUpdateModelList.get(i);
                startDownloadFirmware(mRemoteUpdateModel.md5, mRemoteUpdateModel.releaseId, mRemoteUpdateModel.URL, i, listSize);
            }
        } catch (Exception e) {
            mRemoteUpdateModel = null;
            errorInDownloadFirmware();
        }
    }

    /**
     * To start downloading Firmware and store in local storage.
     *
     * @param md5
     * @param version
     * @param host
     */
    private void startDownloadFirmware(String md5, String version, String host, int index, int listSize) {
        String extension = null;
        // "dfu" may match anywhere in the URL while ".bin" needs the dot; when neither matches,
        // the extension stays null and the name ends in the text "null". For example, md5 m,
        // version 1.2 and a URL ending ".dfu" give "m_1.2_.dfu".
        if (host.contains("dfu"))
            extension = ".dfu";
        else if (host.contains(".bin"))
            extension = ".bin";
        fileName = md5 + "_" + version + "_" + extension;
        firmwareFilePath = FileUtil.appFirmwareAbsolutePath + "/" + fileName;
        // Runs before any file access and rejects names that contain path separators, e.g. a
        // version holding "/".
        if (!isPlainFileName(fileName)) {
            Logger.d(TAG + " startDownloadFirmware() Invalid firmware file name.");
            errorInDownloadFirmware();
            return;
        }

        // An existing file with this name is reused without downloading, but it still has to pass
        // the MD5 check.
        boolean isFileAvailable = FileUtil.isFileExists(firmwareFilePath);
        if (!isFileAvailable) {
            try {
                downloadFirmwareOverNetwork = new DownloadFirmwareOverNetwork(mDownloadFirmwareOperation);
                downloadFirmwareOverNetwork.downloadFirmwareVersionFile(host, fileName, listSize);
                // Verification runs only after downloadFirmwareVersionFile returns without
                // throwing.
                checkMD5andUpgrade(md5, index);
            } catch (Exception e) {
                Logger.d(TAG + " startDownloadFirmware() Firmware OTA downloading failed.");
                // The failing path is added so that deleteFiles removes it together with the parts
                // already verified in this run.
                mFirmwareFilePathList.add(firmwareFilePath);
                FileUtil.deleteFiles(mFirmwareFilePathList);
                errorInDownloadFirmware();
                e.printStackTrace();
            }

        } else {
            checkMD5andUpgrade(md5, index);
        }
    }

    private static boolean isPlainFileName(String name) {
        return name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && new File(name).getName().equals(name);
    }

    private void checkMD5andUpgrade(String md5, int index) {
        String downloadedFileMd5 = MD5.md5ForFile(firmwareFilePath);
        // Case-insensitive comparison; a null hash, e.g. for an unreadable file, counts as a
        // mismatch.
        if (downloadedFileMd5 != null && downloadedFileMd5.equalsIgnoreCase(md5)) {
            mFirmwareFilePathList.add(firmwareFilePath);
            // Completion is reported only for the last index; earlier parts only add to the path
            // list.
            if (index == (mRemoteUpdateModelList.size() - 1)) {
                Logger.d(TAG + " startDownloadFirmware() Firmware OTA Download File Successfully");
                startUpgradeIfFileAlreadyAvailable();
            }
        } else {
            FileUtil.deleteAllFile();
            Logger.d(TAG + " checkMD5andUpgrade() MD5 Value mismatch");
            errorInDownloadFirmware();
        }
    }


    private void startUpgradeIfFileAlreadyAvailable() {
        // Does nothing when there is no operation or its result is not a FirmwareDownloadResult.
        if(mDownloadFirmwareOperation != null) {
            if(mDownloadFirmwareOperation.getResult() instanceof FirmwareDownloadResult) {
                ((FirmwareDownloadResult) mDownloadFirmwareOperation.getResult()).setmProgressValue(100);
                ((FirmwareDownloadResult) mDownloadFirmwareOperation.getResult()).setFirmwareFilePath(firmwareFilePath);
                ((FirmwareDownloadResult) mDownloadFirmwareOperation.getResult()).setFirmwareFilePathList(mFirmwareFilePathList);
                // The same result object is sent twice and its code changes in between, so a
                // handler that keeps the reference sees only DOWNLOAD_COMPLETE.
                mDownloadFirmwareOperation.getResult().setResultCode(ResultCode.PROGRESS_BAR_CHANGED);
                EngineManager.getInstance().getCurrentViewHandler().onEngineResult(mDownloadFirmwareOperation.getResult());
                mDownloadFirmwareOperation.getResult().setResultCode(ResultCode.DOWNLOAD_COMPLETE);
                EngineManager.getInstance().getCurrentViewHandler().onEngineResult(mDownloadFirmwareOperation.getResult());

            }
        }
    }

    private void errorInDownloadFirmware() {
        // Unlike the success path, this one needs mDownloadFirmwareOperation to be non-null.
        if (mDownloadFirmwareOperation.getResult() instanceof FirmwareDownloadResult) {
            mDownloadFirmwareOperation.cancelDownloadFirmware();
            mDownloadFirmwareOperation.getResult().setResultCode(ResultCode.FIRMWARE_DOWNLOAD_FAILED);
            EngineManager.getInstance().getCurrentViewHandler().onEngineResult(mDownloadFirmwareOperation.getResult());
        }
    }
}
