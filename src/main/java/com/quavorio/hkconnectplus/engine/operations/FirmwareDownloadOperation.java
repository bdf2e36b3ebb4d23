/*
 * Runs a firmware download on a FirmwareDownloadThread that receives this operation and the URL.
 * The thread is given its TAG as its name. The operation also lets callers interrupt the thread
 * and check whether it was interrupted.
 */
package com.quavorio.hkconnectplus.engine.operations;

import android.content.Context;

import com.quavorio.hkconnectplus.engine.constants.Feature;
import com.quavorio.hkconnectplus.engine.interfaces.IViewHandler;
import com.quavorio.hkconnectplus.engine.model.HKDeviceModel;
import com.quavorio.hkconnectplus.engine.thread.FirmwareDownloadThread;

public class FirmwareDownloadOperation extends BaseOperation {

    private String OTA_URL;
    private FirmwareDownloadThread mFirmwareDownloadThread;

    public FirmwareDownloadOperation(String fwUrl) {
        this.OTA_URL = fwUrl;
    }

    @Override
    public void performOperation(IViewHandler currentViewHandler, BaseOperation currentOperation, HKDeviceModel mHKDeviceModel) {
        this.mFirmwareDownloadThread = new FirmwareDownloadThread(this, OTA_URL);
        mFirmwareDownloadThread.setName(FirmwareDownloadThread.TAG);
        mFirmwareDownloadThread.start();
    }

    /**
     * The reference is dropped even when the interrupt is skipped. After this call,
     * IsDownloadThreadInterrupted returns false, not true.
     */
    public void cancelDownloadFirmware() {
        if (mFirmwareDownloadThread != null && !mFirmwareDownloadThread.isInterrupted()) {
            mFirmwareDownloadThread.interrupt();
        }
        mFirmwareDownloadThread = null;
    }

    public boolean IsDownloadThreadInterrupted() {

        if(mFirmwareDownloadThread == null) {
            return false;
        }else {
            return mFirmwareDownloadThread.isInterrupted();
        }
    }


    @Override
    public boolean closure(Context appContext) {
        return false;
    }

    @Override
    public Feature getBelongingFeature(BaseOperation baseOperation) {
        return null;
    }
}
