/*
 * Sends an IDENT_DEV command naming one device by its index. performOperation is its only action,
 * and closure and getBelongingFeature return fixed values (false and null).
 */
package com.quavorio.hkconnectplus.engine.operations;

import android.content.Context;

import com.quavorio.hkconnectplus.engine.constants.Constant;
import com.quavorio.hkconnectplus.engine.constants.Feature;
import com.quavorio.hkconnectplus.engine.constants.PacketFormat;
import com.quavorio.hkconnectplus.engine.interfaces.IViewHandler;
import com.quavorio.hkconnectplus.engine.managers.CommunicationManager;
import com.quavorio.hkconnectplus.engine.managers.HKDeviceManager;
import com.quavorio.hkconnectplus.engine.model.HKDeviceModel;

public class IdentDevOperation extends BaseOperation {
    @Override
    public boolean closure(Context context) {
        return false;
    }

    @Override
    public Feature getBelongingFeature(BaseOperation operation) {
        return null;
    }

    @Override
    public void performOperation(IViewHandler handler, BaseOperation baseOperation, HKDeviceModel engineModel) {
        // The payload byte is the target's device index cast to a byte, so an index of 3 gives
        // payload {3}. The index travels in the payload even when the packet is routed through the
        // main device.
        PacketFormat.computeCommandWithPayload(PacketFormat.IDENT_DEV, new byte[]{(byte) engineModel.getDeviceIndex()});
        if (Constant.BLE_SUPPORT_ONLY) {
            CommunicationManager.getInstance().sendCommand(PacketFormat.getCommand(), engineModel);
        } else {
            CommunicationManager.getInstance().sendCommand(PacketFormat.getCommand(), HKDeviceManager.getInstance().getMainDeviceEngineModel());
        }
    }
}
