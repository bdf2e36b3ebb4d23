/*
 * Declares an empty public class with no fields or methods.
 */
package com.quavorio.hkconnectplus.ui.dialogues;

public class DummyDialogue {
}
