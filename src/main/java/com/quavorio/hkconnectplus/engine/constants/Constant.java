package com.quavorio.hkconnectplus.engine.constants;

/**
 * Engine-wide switches.
 */
public class Constant {

    /**
     * True while the speakers are reached over BLE GATT; EngineManager clears it below API 21 so
     * the classic socket paths are used.
     */
    public static boolean BLE_SUPPORT_ONLY = true;
}
