/*
 * Sets and reads the multi-function button mode. An instance sends SET_MFB_STATUS with 1 when the
 * voice-interaction flag is set and 0 otherwise. On an ACK with status "00", it copies that flag
 * to the main device model before notifying the view. The static requestMFBStatus asks the main
 * device for its mode, and the static updateMBFStatus stores the reply on the main device model.
 */
package com.quavorio.hkconnectplus.engine.operations;

import android.content.Context;

import com.quavorio.hkconnectplus.engine.constants.Feature;
import com.quavorio.hkconnectplus.engine.constants.PacketFormat;
import com.quavorio.hkconnectplus.engine.constants.ResultCode;
import com.quavorio.hkconnectplus.engine.interfaces.IViewHandler;
import com.quavorio.hkconnectplus.engine.logger.Logger;
import com.quavorio.hkconnectplus.engine.managers.CommunicationManager;
import com.quavorio.hkconnectplus.engine.managers.HKDeviceManager;
import com.quavorio.hkconnectplus.engine.model.HKDeviceModel;
import com.quavorio.hkconnectplus.engine.parser.CommandParser;
import com.quavorio.hkconnectplus.engine.result.BaseResult;

public class SetMFBStatusOperation extends BaseOperation {
    private static final String TAG = "SetMFBStatusOperation";
    boolean changeToVoiceInteraction;
    /**
     * Set by performOperation and called by receivedACK, so an ACK is only handled after
     * performOperation.
     */
    private IViewHandler currentView;

    public SetMFBStatusOperation(boolean changeToVoiceInteraction) {
        this.changeToVoiceInteraction = changeToVoiceInteraction;
    }

    @Override
    public Feature getBelongingFeature(BaseOperation operation) {
        return Feature.MULTI_FUNCTION_BUTTON_SUPPORT;
    }

    @Override
    public void performOperation(IViewHandler currentView, BaseOperation baseOperation, HKDeviceModel engineModel) {
        this.currentView = currentView;
        byte[] anyChannel = {0};
        byte[] interactionOnly = {1};
        // For example, new SetMFBStatusOperation(true) sends payload {1}, and false sends {0}.
        PacketFormat.computeCommandWithPayload(PacketFormat.SET_MFB_STATUS, this.changeToVoiceInteraction ? interactionOnly : anyChannel);
        CommunicationManager.getInstance().sendCommand(PacketFormat.getCommand(), engineModel);
    }

    public boolean isChangeToVoiceInteraction() {
        return this.changeToVoiceInteraction;
    }

    public void setChangeToVoiceInteraction(boolean changeToVoiceInteraction) {
        this.changeToVoiceInteraction = changeToVoiceInteraction;
    }

    public static void requestMFBStatus() {
        PacketFormat.computeCommandWithoutPayload(PacketFormat.REQ_MFB_STATUS);
        // Goes to the main device model from HKDeviceManager rather than to a model passed in, and
        // needs no instance.
        CommunicationManager.getInstance().sendCommand(PacketFormat.getCommand(), HKDeviceManager.getInstance().getMainDeviceEngineModel());
    }

    @Override
    public void receivedACK(String commandID, String statusCodeStr) {
        String ackId = CommandParser.encodeHexStr(new byte[]{PacketFormat.SET_MFB_STATUS[1]});
        if (commandID.equals(ackId)) {
            BaseResult res = getResult();
            if (statusCodeStr.equals("00")) {
                res.setResultCode(ResultCode.SUCCESS);
                // The flag is written to the main device model even though the command went to the
                // model given to performOperation.
                HKDeviceManager.getInstance().getMainDeviceEngineModel().setChangeToVoiceInteraction(this.changeToVoiceInteraction);
            } else {
                res.setResultCode(ResultCode.FAIL);
                Logger.e("SetMFBStatusOperation receivedACK statusCode: " + statusCodeStr);
            }
            this.currentView.onEngineResult(res);
        }
    }

    public static void updateMBFStatus(String statusCode) {
        Logger.d("updateMBFStatus received");
        // The received flag is set before the code is checked, so any status code counts as
        // received. Codes other than "00" and "01" leave the voice-interaction flag unchanged.
        HKDeviceManager.getInstance().getMainDeviceEngineModel().setMFBStatusRecieved(true);
        if ("00".equals(statusCode)) {
            HKDeviceManager.getInstance().getMainDeviceEngineModel().setChangeToVoiceInteraction(false);
        } else if ("01".equals(statusCode)) {
            HKDeviceManager.getInstance().getMainDeviceEngineModel().setChangeToVoiceInteraction(true);
        }
    }

    @Override
    public boolean closure(Context context) {
        return false;
    }
}
