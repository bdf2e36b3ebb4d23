/*
 * Cancels a running firmware upgrade. It interrupts the upgrade thread if that thread is alive. It
 * clears the static send flag, so no further data packets go out, and stops the resend timer.
 * Last, it sends the device a DFU cancel notice with payload 0x01. The upgrade operation must
 * already have run performOperation, because its thread is read without a null check.
 */
package com.quavorio.hkconnectplus.engine.operations;

import android.content.Context;

import com.quavorio.hkconnectplus.engine.constants.Feature;
import com.quavorio.hkconnectplus.engine.constants.PacketFormat;
import com.quavorio.hkconnectplus.engine.interfaces.IViewHandler;
import com.quavorio.hkconnectplus.engine.managers.CommunicationManager;
import com.quavorio.hkconnectplus.engine.managers.HKDeviceManager;
import com.quavorio.hkconnectplus.engine.model.HKDeviceModel;

public class FirmwareCancelOperation extends BaseOperation {

    FirmwareUpgradeOperation firmwareUpgradeOperation;

    public FirmwareCancelOperation(FirmwareUpgradeOperation firmwareUpgradeOperation) {
        this.firmwareUpgradeOperation = firmwareUpgradeOperation;
    }

    @Override
    public void performOperation(IViewHandler currentViewHandler, BaseOperation currentOperation, HKDeviceModel mHKDeviceModel) {
        if (firmwareUpgradeOperation.getSpeakerUpgradeThread().isAlive()) {
            firmwareUpgradeOperation.getSpeakerUpgradeThread().interrupt();
        }

        // This flag is static in FirmwareUpgradeOperation. Clearing it makes
        // computePacketAndSendDFUData return early even when a device reply or a timer tick
        // arrives after cancelling.
        FirmwareUpgradeOperation.shouldSendDFUPacket(false);
        firmwareUpgradeOperation.stopResendCmdTimerTask();
        PacketFormat.computeCommandWithPayload(PacketFormat.NOTIFY_DFU_CANCEL, new byte[]{0x01});
        CommunicationManager.getInstance().sendCommand(PacketFormat.getCommand(), mHKDeviceModel);
    }

    @Override
    public void receivedACK(String command, String status) {
        if (HKDeviceManager.getInstance().getMainDeviceEngineModel() != null &&
                HKDeviceManager.getInstance().getMainDeviceEngineModel().getCurrentOperation() != null &&
                HKDeviceManager.getInstance().getMainDeviceEngineModel().getCurrentOperation() instanceof FirmwareCancelOperation) {
            if (command.contains("47")) {
            }
        }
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
