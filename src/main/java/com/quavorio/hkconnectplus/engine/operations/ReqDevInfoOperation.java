/*
 * Requests device info by sending a REQ_DEV_INFO command with a one-byte zero payload to the given
 * model. It belongs to no feature, and closure always returns false.
 */
package com.quavorio.hkconnectplus.engine.operations;

import android.content.Context;

import com.quavorio.hkconnectplus.engine.constants.Feature;
import com.quavorio.hkconnectplus.engine.constants.PacketFormat;
import com.quavorio.hkconnectplus.engine.interfaces.IViewHandler;
import com.quavorio.hkconnectplus.engine.managers.CommunicationManager;
import com.quavorio.hkconnectplus.engine.model.HKDeviceModel;
import com.quavorio.hkconnectplus.engine.result.BaseResult;

public class ReqDevInfoOperation extends BaseOperation {
    BaseResult resultOfReqDevInfo;

    @Override
    public void performOperation(IViewHandler handler, BaseOperation baseOperation, HKDeviceModel engineModel) {
        // computeCommandWithPayload stores the packet in PacketFormat's static state and
        // getCommand reads it back, so the two calls must run together with no other command built
        // between them.
        PacketFormat.computeCommandWithPayload(PacketFormat.REQ_DEV_INFO, new byte[]{0});
        CommunicationManager.getInstance().sendCommand(PacketFormat.getCommand(), engineModel);
    }

    @Override
    public Feature getBelongingFeature(BaseOperation operation) {
        return null;
    }

    @Override
    public boolean closure(Context context) {
        return false;
    }
}
