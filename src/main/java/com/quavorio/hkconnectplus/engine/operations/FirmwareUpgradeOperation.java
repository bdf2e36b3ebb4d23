/*
 * Sends a firmware image to the speaker in data packets of up to 104 bytes, driven by the device's
 * replies. performOperation starts a SpeakerUpgradeThread. reqDfuStart loads the file into memory,
 * computes its CRC and, for the TRADITIONAL section, sends a start request. Each reply enters
 * sendDfuDataNextPacket, whose status schedules the first packet, moves to the next one, finishes
 * or fails. A Timer resends the start request or the current packet when no reply comes in time,
 * and reports failure once MAX_ATTEMPTS retries are used up. Progress and remaining-time estimates
 * go to the current view handler through the FirmwareDownloadResult.
 */
package com.quavorio.hkconnectplus.engine.operations;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quavorio.hkconnectplus.engine.constants.Feature;
import com.quavorio.hkconnectplus.engine.constants.PacketFormat;
import com.quavorio.hkconnectplus.engine.constants.ResultCode;
import com.quavorio.hkconnectplus.engine.constants.UpgradeSectionID;
import com.quavorio.hkconnectplus.engine.interfaces.IViewHandler;
import com.quavorio.hkconnectplus.engine.logger.Logger;
import com.quavorio.hkconnectplus.engine.managers.CommunicationManager;
import com.quavorio.hkconnectplus.engine.managers.EngineManager;
import com.quavorio.hkconnectplus.engine.model.HKDeviceModel;
import com.quavorio.hkconnectplus.engine.result.FirmwareDownloadResult;
import com.quavorio.hkconnectplus.engine.thread.SpeakerUpgradeThread;
import com.quavorio.hkconnectplus.engine.utils.BinaryHelper;
import com.quavorio.hkconnectplus.engine.utils.DfuCRC;
import com.quavorio.hkconnectplus.engine.utils.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class FirmwareUpgradeOperation extends BaseOperation {

    private static final String TAG = FirmwareUpgradeOperation.class.getSimpleName();
    private static final int ZERO = 0;
    //max packet test
    private static final int MAX_DATA_PACKET_SIZE = 104;
    /**
     * Resend period in ms once the first ACK has arrived. Before that, the 10000 ms period below
     * is used.
     */
    private static final long SEND_PACKET_RESPONSE_TIME_WAIT = 4000;
    private static final long SEND_FIRST_PACKET_RESPONSE_TIME_WAIT = 10000;
    private static final int MAX_PROGRESS_VALUE = 100;
    public SpeakerUpgradeThread speakerUpgradeThread;
    /**
     * Index of the packet to send next. reqDfuStart resets it to 0, and only a continue status (2)
     * moves it forward.
     */
    public int mPackageIndex = 0;
    private HKDeviceModel deviceModel;
    public int currentPackageIndex = 0;
    public int packageIndexToBeCheckForResendCMD = -1;
    /**
     * Progress runs from 100 to 200 here, so this starts at 100. A value is reported only when it
     * equals this field, which then rises by one.
     */
    public int nextProgressUpdate = MAX_PROGRESS_VALUE;
    private UpgradeSectionID gUpgradeSectionId;
    private int gDfuCrc2;
    private int gFileLen2;
    private ByteArrayInputStream dfuFileStream2;
    private UpgradeSectionID gUpgradeSectionId2;
    /**
     * Static and read by computePacketAndSendDFUData. FirmwareCancelOperation clears it through
     * shouldSendDFUPacket, and performOperation sets it again.
     */
    private static boolean mShouldSendDFUPacket = true;

    private int gDfuCrc = 0;
    private int gFileLen = 0;
    private int mPackageIndex2 = 0;
    private UpgradeSectionID mUpgradeSectionId = UpgradeSectionID.TRADITIONAL;

    private ByteArrayInputStream dfuFileStream;
    private UpgradeSectionID currentSectionId;
    private String currentFirmwareFilePath;

    /**
     * Set once the device acknowledges the start request. The timer uses it to choose between
     * retrying the start and resending a packet, and to choose its period.
     */
    boolean isFirstPacketACK = false;
    private int count = 0;
    private long lastACKTReceivedTime;
    private Date packetSendTime;
    private Date packetResponseTime;
    private boolean isResponseReceived;
    private Timer resendCommandTimer;
    private TimerTask resendCmdTimerTask;
    /**
     * Timer retries used so far. It is reset only when the first ACK arrives.
     */
    private int resendCMDCounts;
    private boolean continueUpdate;
    private int MAX_ATTEMPTS = 3;

    public SpeakerUpgradeThread getSpeakerUpgradeThread() {
        return speakerUpgradeThread;
    }

    public void setSpeakerUpgradeThread(SpeakerUpgradeThread speakerUpgradeThread) {
        this.speakerUpgradeThread = speakerUpgradeThread;
    }

    @Override
    public void performOperation(IViewHandler currentViewHandler, BaseOperation currentOperation, HKDeviceModel mHKDeviceModel) {
        deviceModel = mHKDeviceModel;

        // Reset before the thread starts, so the timer retries the start request first and sending
        // works again after an earlier cancel.
        isFirstPacketACK = false;
        mShouldSendDFUPacket = true;
        this.speakerUpgradeThread = new SpeakerUpgradeThread(this);
        speakerUpgradeThread.setName(SpeakerUpgradeThread.TAG);
        speakerUpgradeThread.start();
        setSpeakerUpgradeThread(speakerUpgradeThread);
    }

    public static void shouldSendDFUPacket(boolean shouldSendDFUPacket) {
        mShouldSendDFUPacket = shouldSendDFUPacket;
    }

    /**
     * Reads the whole file into a ByteArrayInputStream. That stream's default mark is offset 0, so
     * every later reset returns to the file start. The CRC and length are kept for packet sizing
     * and progress, and any exception, such as a missing file, ends in errorInDFUUpgrade. The
     * timer's start retry calls this again, which reloads the file and sets the index back to 0.
     */
    public void reqDfuStart(UpgradeSectionID upgradeSectionID, String DfuFirmwareCompleteFileNamePath) {
        mPackageIndex = 0;
        try {
            this.currentSectionId = upgradeSectionID;
            this.currentFirmwareFilePath = DfuFirmwareCompleteFileNamePath;
            FileInputStream inputStream = null;
            inputStream = new FileInputStream(DfuFirmwareCompleteFileNamePath);
            int len = inputStream.available();
            byte[] tempData = new byte[len];
            inputStream.read(tempData);
            dfuFileStream = new ByteArrayInputStream(tempData);
            int crc = (int) DfuCRC.fileCrc(dfuFileStream);
            inputStream.close();
            gDfuCrc = crc;
            gFileLen = len;
            mUpgradeSectionId = upgradeSectionID;


            // Other section IDs only load the file and send no start request.
            if (upgradeSectionID == UpgradeSectionID.TRADITIONAL) {
                reqDfuStart(crc, len);
            }


        } catch (Exception e) {
            e.printStackTrace();
            errorInDFUUpgrade();
        }
    }

    /**
     * Builds the start request from the REQ_DFU_START header, four CRC bytes and four length
     * bytes, so it is 8 bytes longer than the header. The CRC bytes are taken in the order
     * 2,3,0,1: an array b0 b1 b2 b3 goes out as b2 b3 b0 b1.
     */
    public void reqDfuStart(int crc, int len) {
        int cmdLen = PacketFormat.REQ_DFU_START.length + 8;
        byte[] command = new byte[cmdLen];

        byte[] tempCrc = new BinaryHelper().int2ByteArray(crc);
        byte[] newCrc = new byte[4];
        newCrc[0] = tempCrc[2];
        newCrc[1] = tempCrc[3];
        newCrc[2] = tempCrc[0];
        newCrc[3] = tempCrc[1];

        byte[] fileLenBytes = new BinaryHelper().int2ByteArray(len);
        for (int i = 0; i < cmdLen; i++) {
            if (i < PacketFormat.REQ_DFU_START.length) {
                command[i] = PacketFormat.REQ_DFU_START[i];
            } else if (i >= PacketFormat.REQ_DFU_START.length && i < PacketFormat.REQ_DFU_START.length + 4) {
                command[i] = newCrc[i - PacketFormat.REQ_DFU_START.length];
            } else {
                command[i] = fileLenBytes[i - PacketFormat.REQ_DFU_START.length - 4];
            }
        }

        CommunicationManager.getInstance().sendCommand(command, deviceModel);

        // Only the first start request creates the timer. Retries come from that timer, find it
        // non-null and keep it running.
        if (resendCommandTimer == null) {
            startTimer();
        }
    }


    /**
     * Ticks at a fixed rate: every 10 s until the first ACK, then every 4 s. Each tick while
     * resendCMDCounts is below MAX_ATTEMPTS counts as one attempt, even when a reply has already
     * arrived and nothing is resent. With MAX_ATTEMPTS at 3, the fourth tick reports failure, and
     * that also cancels the timer.
     */
    private synchronized void startTimer() {

        resendCmdTimerTask = new TimerTask() {

            @Override
            public void run() {
                //callback method on command time out.

                if (resendCMDCounts < MAX_ATTEMPTS) {
                    if (!isFirstPacketACK) {
                        Logger.d("FirmwareUpgrade Retrying DFU Start");
                        reqDfuStart(currentSectionId, currentFirmwareFilePath);
                    } else if (!isResponseReceived && isFirstPacketACK) {
                        Logger.d("Firmware Upgrade Retrying To send packet and packet index : " + mPackageIndex + " for attempt : " + resendCMDCounts + " count value = " + count);
                        // -1 matches no status branch, so the same packet index is sent again
                        // without advancing.
                        sendDfuDataNextPacket(false, -1);
                    }

                    resendCMDCounts++;
                } else {
                    Logger.d("FirmwareUpgrade Error in Retrying DFU Start");
                    errorInDFUUpgrade();
                }
            }


        };
        resendCommandTimer = new Timer();
        if (!isFirstPacketACK) {
            resendCommandTimer.scheduleAtFixedRate(resendCmdTimerTask, SEND_FIRST_PACKET_RESPONSE_TIME_WAIT, SEND_FIRST_PACKET_RESPONSE_TIME_WAIT);
        } else {
            resendCommandTimer.scheduleAtFixedRate(resendCmdTimerTask, SEND_PACKET_RESPONSE_TIME_WAIT, SEND_PACKET_RESPONSE_TIME_WAIT);
        }

    }

    // lastCMDStatus: 1 = start, 2 = continue, 3 = finished, 0 = error
    public synchronized void sendDfuDataNextPacket(boolean isFirstACK, int lastCMDStatus) {
        // A first ACK resets the retry count and cancels the 10 s timer. The next send then starts
        // a fresh timer at the 4 s period.
        if(isFirstACK){
            resendCMDCounts = 0;
            isFirstPacketACK = true;
        }
        if (resendCommandTimer != null && isFirstACK)
        {
            resendCommandTimer.cancel();
            resendCommandTimer = null;
            resendCmdTimerTask.cancel();
            resendCmdTimerTask = null;
        }

        // Rewinds the in-memory file to offset 0, so the skip in computePacketAndSendDFUData
        // counts from the start.
        dfuFileStream.reset();
        if (lastCMDStatus == 1) {
            isResponseReceived = true;
            continueUpdate = true;
            Logger.d("FirmwareUpgradeOperation processEachResponseCommand() Firmware OTA DFU: Start Upgrading ");
            // Status 1 waits 3 s on the main thread, then sends the packet at the current index,
            // which is still 0.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    computePacketAndSendDFUData();
                }
            }, 3000);
            return;
        } else if (lastCMDStatus == 2) {

            isResponseReceived = true;
            mPackageIndex += 1;
            continueUpdate = true;
            Logger.d("FirmwareUpgradeOperation processEachResponseCommand() Firmware OTA DFU: Continue Upgrade ");
        } else if (lastCMDStatus == 3) {
            continueUpdate = false;
            finishDFUUpgrade();
            Logger.d("FirmwareUpgradeOperation processEachResponseCommand() Firmware OTA DFU Update Successfully");
            return;
        } else if (lastCMDStatus == 0) {
            Logger.e("FirmwareUpgradeOperation processEachResponseCommand() Firmware OTA DFU Error Occurred");
            continueUpdate = false;
            errorInDFUUpgrade();
            return;
        }


        computePacketAndSendDFUData();
    }

    /**
     * Sends the packet at mPackageIndex unless shouldSendDFUPacket(false) has switched sending
     * off. The last packet holds what is left: with gFileLen 250 and index 2, 3*104 = 312 > 250,
     * so it carries 250 - 208 = 42 bytes. Once the index is past the end of the file, no data goes
     * out, but the reply flag is still cleared and the timer started if none exists.
     */
    private void computePacketAndSendDFUData() {

        Logger.d(" send mShouldSendDFUPacket " + mShouldSendDFUPacket);
        if (mShouldSendDFUPacket == false) {
            return;
        }


        long byteCount;
        if ((mPackageIndex + 1) * MAX_DATA_PACKET_SIZE > gFileLen) {
            byteCount = gFileLen - mPackageIndex * MAX_DATA_PACKET_SIZE;
        } else {
            byteCount = MAX_DATA_PACKET_SIZE;
        }

        Logger.d("Update Data : mPackageIndex" + mPackageIndex + "gFileLen =" + gFileLen + "byteCount = " + byteCount);

        if (mPackageIndex * MAX_DATA_PACKET_SIZE < gFileLen) {

            Logger.d("aa packageSize<gFileLen");
            byte[] tSendData = new byte[(int) byteCount];
            // The reset after the read rewinds the stream again for the next call.
            dfuFileStream.skip(mPackageIndex * MAX_DATA_PACKET_SIZE);
            dfuFileStream.read(tSendData, 0, (int) byteCount);
            dfuFileStream.reset();
            setDfuData(tSendData);

            // With gFileLen 20800, packet 0 gives 100 + 104*100/20800 = 100 and packet 1 gives 100
            // + 208*100/20800 = 101. Each result matches nextProgressUpdate in turn, so each is
            // reported.
            int progress = ((MAX_PROGRESS_VALUE + (mPackageIndex * MAX_DATA_PACKET_SIZE + tSendData.length) * MAX_PROGRESS_VALUE / gFileLen));

            if (getResult() instanceof FirmwareDownloadResult) {
                if (nextProgressUpdate == progress) {
                    nextProgressUpdate = nextProgressUpdate + 1;
                    ((FirmwareDownloadResult) getResult()).setmProgressValue(progress);
                    getResult().setResultCode(ResultCode.PROGRESS_BAR_CHANGED);
                    EngineManager.getInstance().getCurrentViewHandler().onEngineResult(getResult());
                }
            }

            //packet send time for each 20th packet.....in last packet packetSize will be less than max packet size of 104 bytes
            //so 20 will break in middle so last packet is added
            if (mPackageIndex % 20 == 0) {
                // Packet 0 only records the start time. Every later 20th packet, and the short
                // final packet, reports an estimate and restarts the clock.
                if (mPackageIndex == 0) {
                    packetSendTime = new Date();
                } else {
                    remainingUpdateTime(byteCount, 20, false);
                }
            } else if (byteCount < MAX_DATA_PACKET_SIZE) {
                remainingUpdateTime(byteCount, 20, true);
            }

        }

        // Cleared after each send, so a timer tick before the next reply resends this packet.
        isResponseReceived = false;
        if (resendCommandTimer == null) {
            startTimer();
        }
    }

    /**
     * Estimates the remaining time in ms from how long the last 20 packets took. With gFileLen
     * 20800, index 20 and 104-byte packets, 18720 bytes remain, which is 180 packets. If those 20
     * packets took 8000 ms, the estimate is 180*8000/20 = 72000 ms. For the short final packet the
     * elapsed time is taken as 0, so the estimate is 0.
     */
    private void remainingUpdateTime(long packageSize, int packetDivisionCount, boolean hasLessbyteCountPacket) {
        long remainingBytes = gFileLen - ((mPackageIndex) * packageSize);

        packetResponseTime = new Date();

        long timeDiff;

        if (hasLessbyteCountPacket) {
            timeDiff = 0;
        } else {
            timeDiff = packetResponseTime.getTime() - packetSendTime.getTime();
        }

        long remainingPackets = remainingBytes / MAX_DATA_PACKET_SIZE;
        long remainingTime = ((remainingPackets * timeDiff)) / (packetDivisionCount); //updating remaining update time for every 20th packet send
        ((FirmwareDownloadResult) getResult()).setRemainUpdateTime(remainingTime);
        getResult().setResultCode(ResultCode.REMAING_TIME);
        EngineManager.getInstance().getCurrentViewHandler().onEngineResult(getResult());
        packetSendTime = new Date();
    }

    /**
     * Stops the resend timer and the engine. For a FirmwareDownloadResult, it then reports
     * OTA_SUCCESS and deletes the downloaded firmware file.
     */
    public void finishDFUUpgrade() {
        stopResendCmdTimerTask();
        EngineManager.getInstance().stop();
        if (getResult() instanceof FirmwareDownloadResult) {
            getResult().setResultCode(ResultCode.OTA_SUCCESS);
            FileUtil.deleteFile(((FirmwareDownloadResult) getResult()).getFirmwareFilePath());
            EngineManager.getInstance().getCurrentViewHandler().onEngineResult(getResult());
        }
    }


    public void errorInDFUUpgrade() {
        stopResendCmdTimerTask();
        if (getResult() instanceof FirmwareDownloadResult) {
            getResult().setResultCode(ResultCode.OTA_FAIL);
            EngineManager.getInstance().getCurrentViewHandler().onEngineResult(getResult());
        }
    }

    /**
     * Also clears the ACK and reply flags, so a new start begins in the first-packet state. It
     * does nothing when no timer exists.
     */
    public void stopResendCmdTimerTask() {
        if (resendCommandTimer != null) {
            if (resendCommandTimer != null) {
                resendCommandTimer.cancel();
                resendCommandTimer = null;
            }
            if (resendCmdTimerTask != null) {
                resendCmdTimerTask.cancel();
                resendCmdTimerTask = null;
            }
            isFirstPacketACK = false;
            isResponseReceived = false;
        }
    }

    /**
     * Adds a three-byte header whose last byte is the chunk length, so a 104-byte chunk goes out
     * as 107 bytes. The length fits in one byte because no chunk is larger than
     * MAX_DATA_PACKET_SIZE.
     */
    private void setDfuData(byte[] tSendData) {
        byte[] tBlockSize = {(byte) 0xaa, (byte) 0x44, (byte) tSendData.length};
        byte[] tData = new byte[tSendData.length + tBlockSize.length];
        System.arraycopy(tBlockSize, 0, tData, 0, tBlockSize.length);
        System.arraycopy(tSendData, 0, tData, (tBlockSize.length), tSendData.length);
        CommunicationManager.getInstance().sendCommand(tData, deviceModel);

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
