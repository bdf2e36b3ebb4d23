/*
 * Shows the privacy policy through LegalDocumentActivity. It reads PrivacyPolicy.txt from the
 * files dir when a copy is there and the bundled asset otherwise.
 */
package com.quavorio.hkconnectplus.ui.activities;

import com.quavorio.hkconnectplus.R;

/**
 * Shows the privacy policy, preferring a downloaded newer copy.
 */
public class PrivacyPolicyActivity extends LegalDocumentActivity {

    @Override
    protected String getDocumentFileName() {
        return "PrivacyPolicy.txt";
    }

    @Override
    protected int getDocumentTitle() {
        return R.string.document_privacy_title;
    }

    @Override
    protected boolean prefersDownloadedCopy() {
        return true;
    }
}
