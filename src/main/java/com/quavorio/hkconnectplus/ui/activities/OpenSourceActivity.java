/*
 * Shows the open-source notices through LegalDocumentActivity and keeps its default of not
 * preferring a downloaded copy, so the bundled asset is read.
 */
package com.quavorio.hkconnectplus.ui.activities;

import com.quavorio.hkconnectplus.R;

/**
 * Shows the bundled open-source notices.
 */
public class OpenSourceActivity extends LegalDocumentActivity {

    @Override
    protected String getDocumentFileName() {
        return "OpenSourceNotices.txt";
    }

    @Override
    protected int getDocumentTitle() {
        return R.string.document_open_source_title;
    }
}
