/*
 * Tells the device to disconnect by building a disconnect packet with a single zero payload byte
 * and sending it at once. There is no closure step and no owning feature.
 */
package com.quavorio.hkconnectplus.engine.operations;

import android.content.Context;

import com.quavorio.hkconnectplus.engine.constants.Feature;
import com.quavorio.hkconnectplus.engine.constants.PacketFormat;
import com.quavorio.hkconnectplus.engine.interfaces.IViewHandler;
import com.quavorio.hkconnectplus.engine.logger.Logger;
import com.quavorio.hkconnectplus.engine.managers.CommunicationManager;
import com.quavorio.hkconnectplus.engine.model.HKDeviceModel;
import com.quavorio.hkconnectplus.engine.result.BaseResult;

public class DisconnectDeviceOperation extends BaseOperation {
    BaseResult resultOfReqDevInfo;

    @Override
    public void performOperation(IViewHandler currentViewHandler, BaseOperation currentOperation, HKDeviceModel mHKDeviceModel) {
        Logger.d(" Disconnect command executing -- >");
        // getCommand on the next line reads back the packet built here, so these two calls must
        // stay together and in this order.
        PacketFormat.computeCommandWithPayload(PacketFormat.DISCONNECT_DEVICE, new byte[]{0});
        CommunicationManager.getInstance().sendCommand(PacketFormat.getCommand(), mHKDeviceModel);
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
