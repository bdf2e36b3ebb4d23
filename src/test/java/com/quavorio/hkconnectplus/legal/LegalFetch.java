package com.quavorio.hkconnectplus.legal;

import dallenix.st.com.com.controller.net.XmlParse;

import java.util.Arrays;

/** Whether a thread of the app's legal fetch (XmlParse) is still at work. */
final class LegalFetch {

    static boolean running() {
        return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(XmlParse.class.getName())));
    }
}
