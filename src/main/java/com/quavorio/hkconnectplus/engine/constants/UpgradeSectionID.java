package com.quavorio.hkconnectplus.engine.constants;

/**
 * Which part of the firmware an upgrade writes.
 */
public enum UpgradeSectionID {
    TRADITIONAL
}
