/*
 * Asks a device for its firmware version. performOperation builds a REQ_VER command with a
 * one-byte zero payload and sends it to the given model, and closure reports whether the
 * operation's result is marked successful.
 */
package com.quavorio.hkconnectplus.engine.operations;

import android.content.Context;

import com.quavorio.hkconnectplus.engine.constants.Feature;
import com.quavorio.hkconnectplus.engine.constants.PacketFormat;
import com.quavorio.hkconnectplus.engine.interfaces.IViewHandler;
import com.quavorio.hkconnectplus.engine.managers.CommunicationManager;
import com.quavorio.hkconnectplus.engine.model.HKDeviceModel;

public class FirmwareVersionOperation extends BaseOperation {
    @Override
    public Feature getBelongingFeature(BaseOperation operation) {
        return Feature.FIRMWARE_UPDATE_SUPPORT;
    }

    @Override
    public void performOperation(IViewHandler handler, BaseOperation baseOperation, HKDeviceModel engineModel) {
        PacketFormat.computeCommandWithPayload(PacketFormat.REQ_VER, new byte[]{0});
        CommunicationManager.getInstance().sendCommand(PacketFormat.getCommand(), engineModel);
    }

    @Override
    public boolean closure(Context context) {
        // Reads the result set on this operation, so closure is true only once that result has
        // isSuccess set.
        return getResult().isSuccess;
    }
}
