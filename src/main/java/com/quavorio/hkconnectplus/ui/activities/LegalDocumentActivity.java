package com.quavorio.hkconnectplus.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.logger.AppLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Shows one text document in a scrolling view under a title bar with a Back control. The text is
 * a downloaded copy in the files dir when the subclass allows it and one exists, otherwise the
 * bundled asset of the same name.
 */
public abstract class LegalDocumentActivity extends AppCompatActivity {

    /** Name of the document, both in assets and in the files dir. */
    protected abstract String getDocumentFileName();

    protected abstract int getDocumentTitle();

    /** True when a newer copy saved in the files dir (see XmlParse) should be preferred. */
    protected boolean prefersDownloadedCopy() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal_document);
        ((TextView) findViewById(R.id.document_title)).setText(getDocumentTitle());
        ((TextView) findViewById(R.id.document_text)).setText(readDocument());
        findViewById(R.id.document_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private String readDocument() {
        File downloaded = new File(getFilesDir(), getDocumentFileName());
        try {
            InputStream in = prefersDownloadedCopy() && downloaded.isFile()
                    ? new FileInputStream(downloaded) : getAssets().open(getDocumentFileName());
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            AppLogger.e("LegalDocumentActivity cannot read " + getDocumentFileName());
            return getString(R.string.document_unavailable);
        }
    }
}
