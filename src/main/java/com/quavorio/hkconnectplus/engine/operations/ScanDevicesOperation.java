package com.quavorio.hkconnectplus.engine.operations;

import android.content.Context;

import com.quavorio.hkconnectplus.engine.constants.Feature;
import com.quavorio.hkconnectplus.engine.constants.PacketFormat;
import com.quavorio.hkconnectplus.engine.interfaces.IViewHandler;
import com.quavorio.hkconnectplus.engine.managers.CommunicationManager;
import com.quavorio.hkconnectplus.engine.model.HKDeviceModel;
import com.quavorio.hkconnectplus.engine.result.BaseResult;

/**
 * Scans devices by sending REQ_DEV_INFO. Success is read from the result given to the constructor,
 * else from the result set on the operation.
 */
public class ScanDevicesOperation extends BaseOperation {
    private BaseResult result = null;

    public ScanDevicesOperation() {
    }

    public ScanDevicesOperation(BaseResult result) {
        this.result = result;
    }

    @Override
    public Feature getBelongingFeature(BaseOperation operation) {
        return Feature.SCAN_DEVICES;
    }

    @Override
    public void performOperation(IViewHandler handler, BaseOperation baseOperation, HKDeviceModel engineModel) {
        // The raw REQ_DEV_INFO constant is sent as is, with no computeCommand step, unlike
        // ReqDevInfoOperation.
        CommunicationManager.getInstance().sendCommand(PacketFormat.REQ_DEV_INFO, engineModel);
    }

    @Override
    public boolean closure(Context context) {
        // After the no-argument constructor, the result set on the operation is read; with none,
        // there is no success yet.
        BaseResult res = this.result != null ? this.result : getResult();
        return res != null && res.isSuccess;
    }
}
