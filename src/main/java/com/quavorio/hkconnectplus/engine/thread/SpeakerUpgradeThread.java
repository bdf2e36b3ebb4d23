/*
 * Starts a traditional DFU upgrade on a background thread, using the firmware file path that a
 * download stored in the operation's result. If the result is not a FirmwareDownloadResult,
 * nothing happens.
 */
package com.quavorio.hkconnectplus.engine.thread;

import com.quavorio.hkconnectplus.engine.constants.UpgradeSectionID;
import com.quavorio.hkconnectplus.engine.operations.FirmwareUpgradeOperation;
import com.quavorio.hkconnectplus.engine.result.FirmwareDownloadResult;

public class SpeakerUpgradeThread extends Thread {
    public static String TAG = "SpeakerUpgradeThread";
    private FirmwareUpgradeOperation mFirmwareUpgradeOperation;

    public SpeakerUpgradeThread(FirmwareUpgradeOperation firmwareUpgradeOperation) {
        this.mFirmwareUpgradeOperation = firmwareUpgradeOperation;
    }

    @Override
    public void run() {
        if (mFirmwareUpgradeOperation.getResult() instanceof FirmwareDownloadResult) {
            // Uses only the single stored path, which the download thread sets to the last part's
            // file; the path list is not read here.
            String firmwareFilePath = ((FirmwareDownloadResult) mFirmwareUpgradeOperation.getResult()).getFirmwareFilePath();
            mFirmwareUpgradeOperation.reqDfuStart(UpgradeSectionID.TRADITIONAL, firmwareFilePath);
        }
    }
}
