/*
 * Fetches and parses the what's-new feed in the background and reports the outcome to the given
 * view handler. doInBackground parses whatsNewLink with WhatsNewXMLParser and asks it for the
 * model for the given locale. onPostExecute runs on the main thread: it either stores the model on
 * the main device model and reports WHATS_NEW_SUCCESS, or reports FAIL when the model is null. The
 * arguments passed to execute are not read.
 */
package com.quavorio.hkconnectplus.engine.thread;

import android.os.AsyncTask;

import com.quavorio.hkconnectplus.engine.constants.ResultCode;
import com.quavorio.hkconnectplus.engine.interfaces.IViewHandler;
import com.quavorio.hkconnectplus.engine.logger.Logger;
import com.quavorio.hkconnectplus.engine.managers.HKDeviceManager;
import com.quavorio.hkconnectplus.engine.model.WhatsNewUpdateModel;
import com.quavorio.hkconnectplus.engine.parser.WhatsNewXMLParser;
import com.quavorio.hkconnectplus.engine.result.BaseResult;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class WhatsNewAsyncTask extends AsyncTask<String, Void, WhatsNewUpdateModel> {

    private IViewHandler viewHandler;
    private final String whatsNewLink;
    private final String locale;

    private static final String TAG = "WhatsNewAsyncTask";

    public WhatsNewAsyncTask(IViewHandler viewHandler, String locale, String whatsNewLink) {
        this.whatsNewLink = whatsNewLink;
        this.locale = locale;
        this.viewHandler = viewHandler;
    }

    @Override
    protected WhatsNewUpdateModel doInBackground(String... arg) {

        WhatsNewXMLParser parser = new WhatsNewXMLParser();

        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // external entities are not resolved
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser sp = spf.newSAXParser();
            // A parse failure is only logged; the parser is still asked for a model below, so the
            // result depends on what it gathered before the error.
            sp.parse(whatsNewLink, parser);
            
        } catch (Exception e) { // an exception here means an error fetching data
            // from the server or an xml parsing error.
            Logger.e(TAG + " Task exception: " + e.getMessage());
        }
        return parser.getWhatsNewUpdateModel(locale);
    }

    protected void onPostExecute(WhatsNewUpdateModel whatsNewUpdateModel) {
        super.onPostExecute(whatsNewUpdateModel);

        // Both branches build an anonymous BaseResult with isSuccess left false, so handlers must
        // tell the outcome apart by result code.
        if (whatsNewUpdateModel == null) {
            BaseResult result = new BaseResult() {
                @Override
                public void setResultCode(ResultCode resultCode) {
                    this.resultCode = resultCode;
                }
            };
            result.setResultCode(ResultCode.FAIL);
            viewHandler.onEngineResult(result);

        } else {
            // The content is stored on the device model before the handler is notified, so the
            // handler can read it from there.
            HKDeviceManager.getInstance().getMainDeviceEngineModel().setWhatsNewContent(whatsNewUpdateModel);
            BaseResult result = new BaseResult() {
                @Override
                public void setResultCode(ResultCode resultCode) {
                    this.resultCode = resultCode;
                }
            };
            result.setResultCode(ResultCode.WHATS_NEW_SUCCESS);
            viewHandler.onEngineResult(result);
        }
    }
}
