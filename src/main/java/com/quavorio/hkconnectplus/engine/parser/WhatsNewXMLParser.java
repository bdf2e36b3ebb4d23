package com.quavorio.hkconnectplus.engine.parser;

import com.quavorio.hkconnectplus.engine.model.WhatsNewUpdateModel;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reads a what's-new document of the shape
 * {@code <whatsnew><locale name="en"><point>...</point></locale></whatsnew>}. Element names are
 * read from qName, which every SAX parser fills.
 */
public class WhatsNewXMLParser extends DefaultHandler {

    private final Map<String, WhatsNewUpdateModel> models = new HashMap<>();
    private WhatsNewUpdateModel current;
    private StringBuilder text;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String name = qName.isEmpty() ? localName : qName;
        if (name.equals("locale")) {
            current = new WhatsNewUpdateModel();
            current.setLocale(attributes.getValue("name").toLowerCase(Locale.ROOT));
            models.put(current.getLocale(), current);
        } else if (name.equals("point")) {
            text = new StringBuilder();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (text != null) {
            text.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = qName.isEmpty() ? localName : qName;
        if (name.equals("point") && current != null && text != null) {
            current.addPoint(text.toString().trim());
            text = null;
        } else if (name.equals("locale")) {
            current = null;
        }
    }

    /**
     * The entries for a locale such as zh_CN, pt_BR or de_DE: zh_cn and pt_br are kept whole,
     * other locales fall back to their language. Null when the document has none for it.
     */
    public WhatsNewUpdateModel getWhatsNewUpdateModel(String locale) {
        if (locale == null) {
            return null;
        }
        String key = locale.toLowerCase(Locale.ROOT).replace('-', '_');
        if (!key.equals("zh_cn") && !key.equals("pt_br")) {
            key = key.split("_")[0];
        }
        return models.get(key);
    }
}
