/*
 * Reads raw bytes from the device's input stream in a loop and passes each chunk to
 * CommunicationManager for processing. The loop runs only when BLE_SUPPORT_ONLY is false, and
 * continues until keepRunning is cleared by shut or by a read failure. On any read error the
 * thread closes and clears the device's streams and stops the engine.
 */
package com.quavorio.hkconnectplus.engine.thread;

import com.quavorio.hkconnectplus.engine.constants.Constant;
import com.quavorio.hkconnectplus.engine.logger.Logger;
import com.quavorio.hkconnectplus.engine.managers.CommunicationManager;
import com.quavorio.hkconnectplus.engine.managers.EngineManager;
import com.quavorio.hkconnectplus.engine.model.HKDeviceModel;

import java.io.InputStream;

public class SpeakerResponseThread extends Thread {

    private final HKDeviceModel myDeviceModel;
    /**
     * Volatile, so a shut call from another thread is seen by the loop.
     */
    private volatile boolean keepRunning;

    InputStream is;
    public static final String TAG = "SpeakerResponseThread";

    public SpeakerResponseThread(HKDeviceModel myDeviceModel) {
        this.myDeviceModel = myDeviceModel;
        keepRunning = true;
    }

    @Override
    public void run() {
        Logger.d(TAG + " SpeakerResponseThread started successfully");
        if(!Constant.BLE_SUPPORT_ONLY) {
            while (keepRunning) {
                is = myDeviceModel.getInputStream();
                if (is != null) {
                    byte[] buffer = new byte[1024];
                    try {
                        // At end of stream read returns -1, and the array allocation below then
                        // throws NegativeArraySizeException, which takes the shutdown path.
                        int bytesRead = is.read(buffer);
                        // Copies only the bytes actually read, so a 12-byte read passes a 12-byte
                        // array on.
                        byte[] message = new byte[bytesRead];
                        System.arraycopy(buffer, 0, message, 0, bytesRead);
                        processMessage(message);
                    } catch (Exception e) {
                        shut();
                        Logger.e(TAG + " SpeakerResponseThread threw Exception");
                        e.printStackTrace();
                        keepRunning = false;
                        EngineManager.getInstance().stop();
                    }
                }
            }
        }
    }

    private void processMessage(final byte[] message) {
        CommunicationManager.getInstance().getMessageProcessed(myDeviceModel, message);
    }

    public void shut() {
        Logger.d(TAG + " shut() SpeakerResponseThread Stopping");
        keepRunning = false;
        // Input and output share one try, so if closing the input throws, the output is neither
        // closed nor cleared.
        try {
            if (myDeviceModel.getInputStream() != null) {
                myDeviceModel.getInputStream().close();
                myDeviceModel.setInputStream(null);
            }

            if (myDeviceModel.getOutputStream() != null) {
                myDeviceModel.getOutputStream().close();
                myDeviceModel.setOutputStream(null);
            }
        } catch (Exception e) {
            Logger.e(TAG + " shut() Exception in shut()");
        }
    }

}
