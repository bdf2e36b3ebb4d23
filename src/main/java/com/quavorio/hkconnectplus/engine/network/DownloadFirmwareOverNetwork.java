/*
 * Streams a firmware file from an HTTP URL into a local file and reports progress along the way.
 * Each chunk read adds to a running byte count. The percentage is stored in the operation's
 * FirmwareDownloadResult, and that result goes to the engine's current view handler. The
 * connection is held in a static field that every instance shares, and it is set back to null
 * after a normal finish.
 */
package com.quavorio.hkconnectplus.engine.network;

import com.quavorio.hkconnectplus.engine.constants.ResultCode;
import com.quavorio.hkconnectplus.engine.logger.Logger;
import com.quavorio.hkconnectplus.engine.managers.EngineManager;
import com.quavorio.hkconnectplus.engine.operations.FirmwareDownloadOperation;
import com.quavorio.hkconnectplus.engine.result.FirmwareDownloadResult;
import com.quavorio.hkconnectplus.engine.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFirmwareOverNetwork {

    private static String TAG = DownloadFirmwareOverNetwork.class.getSimpleName();
    private FirmwareDownloadOperation mDownloadFirmwareOperation;
    public static HttpURLConnection httpURLConnection = null;

    public DownloadFirmwareOverNetwork(FirmwareDownloadOperation downloadFirmwareOperation) {
        this.mDownloadFirmwareOperation = downloadFirmwareOperation;
    }

    /**
     * range divides the percentage, so the reported value runs from 0 to 100/range. Any I/O error,
     * including a timeout, is thrown to the caller, and the streams are then left open.
     */
    public void downloadFirmwareVersionFile(String remoteFirmwarePath, String DfuFirmwareCompletePath, int range)
            throws Exception {

        URL url = new URL(remoteFirmwarePath);
        httpURLConnection =
                (HttpURLConnection) url.openConnection();
        httpURLConnection.setConnectTimeout(1000 * 60);  // if the webpage is not get response in one minute, we interrupte it
        InputStream inputStream = httpURLConnection.getInputStream();
        File file = FileUtil.createFile(DfuFirmwareCompletePath);



         //create the file if it does not exist
        if (!file.exists()) {
            file.createNewFile();
        }
        // getContentLength returns -1 when the length is unknown. A length of 0 ends the call
        // early and leaves an empty file behind.
        long firmwareSize = httpURLConnection.getContentLength();

        /*can't get  correct length*/
        if (firmwareSize == 0) {
            inputStream.close();
            httpURLConnection.disconnect();
            return;
        }

        // Opening the stream truncates any earlier content of the file, so a retried download
        // starts again from byte 0.
        FileOutputStream fos = new FileOutputStream(file);
        byte[] firmwareBytes = new byte[1024 * 10];
        int eachLength;
        long downloadedFirmwareLength = 0;

        while ((eachLength = inputStream.read(firmwareBytes)) != -1) {
            downloadedFirmwareLength += eachLength;
            fos.write(firmwareBytes, 0, eachLength);
            // an unknown length (-1) gives no progress
            if (firmwareSize > 0 && mDownloadFirmwareOperation != null && mDownloadFirmwareOperation.getResult() instanceof FirmwareDownloadResult) {
                // With size 1000, 500 bytes read and range 2, this gives 100*500/1000 = 50, then
                // 50/2 = 25. The long product is computed before the cast, so it does not overflow
                // int.
                int progress = (int) (100 * downloadedFirmwareLength / firmwareSize) / range;
                Logger.d(TAG + " downloadFirmwareVersionFile() progress " + progress);
                ((FirmwareDownloadResult) mDownloadFirmwareOperation.getResult()).setmProgressValue(progress);
                mDownloadFirmwareOperation.getResult().setResultCode(ResultCode.PROGRESS_BAR_CHANGED);
                EngineManager.getInstance().getCurrentViewHandler().onEngineResult(mDownloadFirmwareOperation.getResult());
            }
        }
        fos.flush();
        fos.close();
        inputStream.close();
        httpURLConnection.disconnect();
        httpURLConnection = null;


    }


}
