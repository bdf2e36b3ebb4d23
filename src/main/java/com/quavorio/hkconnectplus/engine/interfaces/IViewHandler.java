/*
 * Callback contract through which engine results reach a view and the active view handler can be
 * swapped.
 */
package com.quavorio.hkconnectplus.engine.interfaces;

import com.quavorio.hkconnectplus.engine.result.BaseResult;

public interface IViewHandler {

    public void onEngineResult(BaseResult baseResult);

    public void updateCurrentView(IViewHandler iViewHandler);
}
