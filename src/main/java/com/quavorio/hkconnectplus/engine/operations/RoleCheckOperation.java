/*
 * Builds a ROLE_CHECK command with no payload and sends it to the given model, but only when
 * Constant.BLE_SUPPORT_ONLY is set. It reports Feature.NONE, and closure always returns false.
 */
package com.quavorio.hkconnectplus.engine.operations;

import android.content.Context;

import com.quavorio.hkconnectplus.engine.constants.Constant;
import com.quavorio.hkconnectplus.engine.constants.Feature;
import com.quavorio.hkconnectplus.engine.constants.PacketFormat;
import com.quavorio.hkconnectplus.engine.interfaces.IViewHandler;
import com.quavorio.hkconnectplus.engine.logger.Logger;
import com.quavorio.hkconnectplus.engine.managers.CommunicationManager;
import com.quavorio.hkconnectplus.engine.model.HKDeviceModel;

public class RoleCheckOperation extends BaseOperation {
    private static final String TAG = "RoleCheck";

    @Override
    public Feature getBelongingFeature(BaseOperation operation) {
        return Feature.NONE;
    }

    @Override
    public void performOperation(IViewHandler handler, BaseOperation baseOperation, HKDeviceModel engineModel) {
        // The command is built before the check, so when BLE_SUPPORT_ONLY is false it stays in
        // PacketFormat's static state and nothing is sent.
        PacketFormat.computeCommandWithoutPayload(PacketFormat.ROLE_CHECK);
        if (Constant.BLE_SUPPORT_ONLY) {
            Logger.d("RoleCheck Sending role check command ");
            CommunicationManager.getInstance().sendCommand(PacketFormat.getCommand(), engineModel);
        }
    }

    @Override
    public boolean closure(Context context) {
        return false;
    }
}
