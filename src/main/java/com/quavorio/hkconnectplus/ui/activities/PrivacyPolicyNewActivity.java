package com.quavorio.hkconnectplus.ui.activities;

/**
 * The privacy policy as opened from the settings screen; same document and screen as
 * PrivacyPolicyActivity.
 */
public class PrivacyPolicyNewActivity extends PrivacyPolicyActivity {
}
