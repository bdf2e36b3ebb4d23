package com.quavorio.hkconnectplus.engine.operations;

import android.content.Context;

import com.quavorio.hkconnectplus.engine.constants.Feature;
import com.quavorio.hkconnectplus.engine.interfaces.IViewHandler;
import com.quavorio.hkconnectplus.engine.logger.Logger;
import com.quavorio.hkconnectplus.engine.model.HKDeviceModel;
import com.quavorio.hkconnectplus.engine.result.BaseResult;

/**
 * One command to a speaker. It holds the result that its answer is reported through.
 */
public abstract class BaseOperation {

    private BaseResult result;

    public BaseResult getResult() {
        return result;
    }

    public void setResult(BaseResult result) {
        this.result = result;
    }

    public abstract void performOperation(IViewHandler viewHandler, BaseOperation operation, HKDeviceModel deviceModel);

    public abstract Feature getBelongingFeature(BaseOperation operation);

    public abstract boolean closure(Context context);

    /**
     * An ACK from the speaker for commandID; operations that wait for one override this.
     */
    public void receivedACK(String commandID, String statusCodeStr) {
        Logger.d(getClass().getSimpleName() + " receivedACK " + commandID + " status " + statusCodeStr);
    }
}
