/*
 * Common result object that operations pass to view handlers, holding a result code, a success
 * flag, log text and the operation that produced it. Subclasses decide how setResultCode stores
 * the code, and the other accessors plainly read and write the public fields.
 */
package com.quavorio.hkconnectplus.engine.result;

import com.quavorio.hkconnectplus.engine.constants.ResultCode;
import com.quavorio.hkconnectplus.engine.operations.BaseOperation;

public abstract class BaseResult {

    public ResultCode resultCode;
    /**
     * Starts false and changes only through setIsSuccess or direct field access.
     */
    public boolean isSuccess = false;
    public String logs = null;
    public BaseOperation currentOperation;

    public String getLogs() {
        return logs;
    }

    public void setLogs(String logs) {
        this.logs = logs;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    public abstract void setResultCode(ResultCode resultCode);

    public void setCurrentOperation(BaseOperation currentOperation) {
        this.currentOperation = currentOperation;
    }

    public BaseOperation getCurrentOperation() {
        return currentOperation;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public boolean getIsSuccess() {
        return isSuccess;
    }
}
