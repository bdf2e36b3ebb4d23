/*
 * Sets which audio channel a device plays. The chosen channel name maps to a byte, which goes with
 * the device index and the byte 70 into a three-byte SET_DEV_INFO payload sent to the given model.
 * performOperation keeps the model and the view, and receivedACK uses them to mark the result,
 * store the channel on success and notify the view.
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

public class SwitchLRChannelsOperation extends BaseOperation {
    private static final String TAG = "SwitchLRChannelsOperation";
    private HKDeviceModel currentModel;
    private IViewHandler currentView;
    /**
     * Expected to be "NONE_CHANNEL", "LEFT_CHANNEL" or "RIGHT_CHANNEL"; the default sends channel
     * byte 0.
     */
    private String audioChannel = "NONE_CHANNEL";

    public String getAudioChannel() {
        return this.audioChannel;
    }

    public void setAudioChannel(String audioChannel) {
        this.audioChannel = audioChannel;
    }

    @Override
    public Feature getBelongingFeature(BaseOperation operation) {
        return Feature.L_R_CHANNEL;
    }

    @Override
    public void performOperation(IViewHandler currentView, BaseOperation baseOperation, HKDeviceModel engineModel) {
        this.currentModel = engineModel;
        this.currentView = currentView;
        byte[] audioChansBytes = new byte[1];
        byte[] anyChannel = {0};
        byte[] leftChannel = {1};
        byte[] rightChannel = {2};
        // Any other string hits default and keeps the fresh one-byte array, whose byte is 0. It
        // then sends the same byte as "NONE_CHANNEL" but still stores the unrecognised string on
        // success.
        switch (this.audioChannel) {
            case "NONE_CHANNEL":
                audioChansBytes = anyChannel;
                break;
            case "LEFT_CHANNEL":
                audioChansBytes = leftChannel;
                break;
            case "RIGHT_CHANNEL":
                audioChansBytes = rightChannel;
                break;
            default:
                break;
        }
        // For example, index 1 with "RIGHT_CHANNEL" gives payload {1, 70, 2}.
        byte[] destinationId = {(byte) engineModel.getDeviceIndex(), 70};
        byte[] payload = new byte[3];
        PacketFormat.mPayload = payload;
        System.arraycopy(destinationId, 0, payload, 0, destinationId.length);
        System.arraycopy(audioChansBytes, 0, PacketFormat.mPayload, destinationId.length, audioChansBytes.length);
        PacketFormat.computeCommandWithPayload(PacketFormat.SET_DEV_INFO, PacketFormat.mPayload);
        CommunicationManager.getInstance().sendCommand(PacketFormat.getCommand(), engineModel);
    }

    @Override
    public void receivedACK(String commandID, String statusCodeStr) {
        super.receivedACK(commandID, statusCodeStr);
        // This is the same SET_DEV_INFO id the rename operation matches, so this operation handles
        // any SET_DEV_INFO ACK delivered to it.
        String ackId = CommandParser.encodeHexStr(new byte[]{PacketFormat.SET_DEV_INFO[1]});
        // An ACK with the SET_DEV_INFO id is a success only with status "00"; the channel is
        // stored only then.
        if (commandID.equals(ackId)) {
            // With no model, performOperation has not run yet, so the ACK is dropped with no
            // result and no view callback.
            if (this.currentModel == null) {
                return;
            }
            BaseResult res = getResult();
            Logger.d(" LR channel ACK received " + statusCodeStr + " for speaker " + this.currentModel.isMasterSpeaker());
            if (statusCodeStr.equals("00")) {
                res.setResultCode(ResultCode.SUCCESS);
                this.currentModel.setLeftRightNoneChannel(this.audioChannel);
            } else {
                res.setResultCode(ResultCode.FAIL);
            }
            this.currentView.onEngineResult(res);
        }
    }

    @Override
    public boolean closure(Context context) {
        return false;
    }
}
