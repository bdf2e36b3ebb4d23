package com.quavorio.hkconnectplus.ui.activities;

import com.quavorio.hkconnectplus.R;

/**
 * Shows the End User License Agreement, preferring a downloaded newer copy.
 */
public class EulaActivity extends LegalDocumentActivity {

    @Override
    protected String getDocumentFileName() {
        return "EULA_JBLConnect_Android.txt";
    }

    @Override
    protected int getDocumentTitle() {
        return R.string.document_eula_title;
    }

    @Override
    protected boolean prefersDownloadedCopy() {
        return true;
    }
}
