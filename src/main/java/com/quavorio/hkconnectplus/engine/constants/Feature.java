package com.quavorio.hkconnectplus.engine.constants;

import java.util.HashMap;
import java.util.Map;

/**
 * Features a product may list in product_feature_listing; the firmware-update feature also
 * carries the per-product update and what's-new URLs.
 */
public enum Feature {
    NONE,
    SCAN_DEVICES,
    BATTERY_STATUS,
    RENAME,
    L_R_CHANNEL,
    IDENTIFY_DEVICE,
    MULTI_FUNCTION_BUTTON_SUPPORT,
    FIRMWARE_UPDATE_SUPPORT;

    private static final Map<String, String> releaseUpdateURLs = new HashMap<>();
    private static final Map<String, String> debugUpdateURLs = new HashMap<>();
    private static final Map<String, String> releaseWhatsNewURLs = new HashMap<>();
    private static final Map<String, String> debugWhatsNewURLs = new HashMap<>();

    /**
     * The feature of that name, or NONE for a name the app does not know.
     */
    public static Feature getEnum(String name) {
        for (Feature feature : values()) {
            if (feature.name().equalsIgnoreCase(name)) {
                return feature;
            }
        }
        return NONE;
    }

    public static void setReleaseUpdateURL(String pid, String url) {
        releaseUpdateURLs.put(pid, url);
    }

    public static String getReleaseUpdateURL(String pid) {
        return releaseUpdateURLs.get(pid);
    }

    public static void setDebugUpdateURL(String pid, String url) {
        debugUpdateURLs.put(pid, url);
    }

    public static void setReleaseWhatsNewURL(String pid, String url) {
        releaseWhatsNewURLs.put(pid, url);
    }

    public static String getReleaseWhatsNewURL(String pid) {
        return releaseWhatsNewURLs.get(pid);
    }

    public static void setDebugWhatsNewURL(String pid, String url) {
        debugWhatsNewURLs.put(pid, url);
    }
}
