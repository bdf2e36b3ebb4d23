package com.quavorio.hkconnectplus.engine.constants;

/**
 * A speaker's role in a link: alone, sending the music, or receiving it.
 */
public enum Role {
    NORMAL,
    BROADCASTER,
    RECEIVER;

    /**
     * The role of a hex role value: 00 normal, 01 broadcaster, 02 receiver.
     */
    public static Role getRole(String roleHex) {
        if (roleHex != null) {
            switch (Integer.parseInt(roleHex.trim(), 16)) {
                case 1:
                    return BROADCASTER;
                case 2:
                    return RECEIVER;
            }
        }
        return NORMAL;
    }
}
