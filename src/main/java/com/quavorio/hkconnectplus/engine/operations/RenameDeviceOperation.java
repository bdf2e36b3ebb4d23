/*
 * Renames a device. performOperation cuts the stored name to 16 encoded bytes, builds a
 * SET_DEV_INFO packet holding the device index, the byte -63, the name length and the name bytes,
 * and sends it to the given model. It keeps the view and the model so that receivedACK, which must
 * come after performOperation, can mark the result, update the model and notify the view.
 */
package com.quavorio.hkconnectplus.engine.operations;

import android.content.Context;

import com.quavorio.hkconnectplus.engine.constants.Feature;
import com.quavorio.hkconnectplus.engine.constants.PacketFormat;
import com.quavorio.hkconnectplus.engine.constants.ResultCode;
import com.quavorio.hkconnectplus.engine.interfaces.IViewHandler;
import com.quavorio.hkconnectplus.engine.logger.Logger;
import com.quavorio.hkconnectplus.engine.managers.CommunicationManager;
import com.quavorio.hkconnectplus.engine.model.HKDeviceModel;
import com.quavorio.hkconnectplus.engine.parser.CommandParser;
import com.quavorio.hkconnectplus.engine.result.BaseResult;

public class RenameDeviceOperation extends BaseOperation {
    private static final String TAG = "RenameDeviceOperation";
    /**
     * Set by performOperation and read by receivedACK to deliver the result.
     */
    private IViewHandler currentView;
    private HKDeviceModel currentModel;
    public String deviceName;

    public String getDeviceName() {
        return this.deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public Feature getBelongingFeature(BaseOperation operation) {
        return Feature.RENAME;
    }

    @Override
    public void performOperation(IViewHandler currentView, BaseOperation baseOperation, HKDeviceModel engineModel) {
        this.currentView = currentView;
        this.currentModel = engineModel;
        // A null name skips both the cut and the send, so nothing is sent.
        String name = getDeviceName();
        // The cut counts bytes and drops whole characters, so the name encodes to at most 16 bytes.
        while (name != null && name.getBytes().length > 16) {
            // offsetByCodePoints from the end moves back one code point, so a surrogate pair is
            // dropped whole. For example, a 17-byte ASCII name loses its last character and ends
            // at 16 bytes.
            name = name.substring(0, name.offsetByCodePoints(name.length(), -1));
        }
        // The cut name is kept, so the name stored on success is the name sent.
        this.deviceName = name;
        if (name != null) {
            // getBytes uses the platform default charset, the same encoding the cut measured, so
            // the length fits in one byte.
            byte[] deviceNameBytes = name.getBytes();
            byte nameLength = (byte) deviceNameBytes.length;
            // For index 2 and the name "Den" (3 bytes), the payload is {2, -63, 3, 'D', 'e', 'n'},
            // six bytes in all.
            byte[] destinationId = {(byte) engineModel.getDeviceIndex(), -63, nameLength};
            byte[] payload = new byte[nameLength + 3];
            PacketFormat.mPayload = payload;
            System.arraycopy(destinationId, 0, payload, 0, destinationId.length);
            System.arraycopy(deviceNameBytes, 0, PacketFormat.mPayload, destinationId.length, deviceNameBytes.length);
            PacketFormat.computeCommandWithPayload(PacketFormat.SET_DEV_INFO, PacketFormat.mPayload);
            CommunicationManager.getInstance().sendCommand(PacketFormat.getCommand(), engineModel);
        }
    }

    @Override
    public void receivedACK(String commandID, String statusCodeStr) {
        // The ACK id is the second byte of SET_DEV_INFO as a hex string. ACKs with other command
        // ids are ignored, and the view is not called for them.
        String ackId = CommandParser.encodeHexStr(new byte[]{PacketFormat.SET_DEV_INFO[1]});
        if (commandID.equals(ackId)) {
            BaseResult res = getResult();
            if (statusCodeStr.equals("00")) {
                res.setResultCode(ResultCode.SUCCESS);
                // On "00", the model passed to performOperation records the name sent and is
                // flagged as waiting for reboot.
                this.currentModel.setDeviceName(this.deviceName);
                this.currentModel.setWaitingForReboot(true);
            } else {
                res.setResultCode(ResultCode.FAIL);
                Logger.e("RenameDeviceOperation receivedACK statusCode: " + statusCodeStr);
            }
            this.currentView.onEngineResult(res);
        }
    }

    @Override
    public boolean closure(Context context) {
        return false;
    }
}
