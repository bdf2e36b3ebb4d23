package com.quavorio.hkconnectplus.controllers.interfaces;

/**
 * Implemented by the screens that host the welcome tutorial, to be told when it is finished.
 */
public interface TutorialEventListener {

    void OnFinishTutorial();
}
