/*
 * Turns each Release element of an update feed into a RemoteUpdateModel and collects them in
 * document order. startDocument makes a fresh list, startElement opens a model from the md5,
 * version and type attributes, characters appends the element's text to the model's URL, and
 * endElement adds the finished model to the list. tagName holds the most recently opened element
 * and is cleared at every end tag, so text after a nested or closing tag is not appended. The
 * getters are meant to be read only after parsing has finished.
 */
package com.quavorio.hkconnectplus.engine.parser;

import com.quavorio.hkconnectplus.engine.model.RemoteUpdateModel;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RemoteUpdateModelXMLParser extends DefaultHandler {

    /**
     * Release currently being filled; it is null between Release elements because
     * setRemoteUpdateModel clears it.
     */
    private RemoteUpdateModel remoteUpdateModel;
    /**
     * Stays null until startDocument runs, so the getters need a parse to have begun.
     */
    private ArrayList<RemoteUpdateModel> remoteUpdateModelList = null;
    private String tagName = null;

    public RemoteUpdateModelXMLParser() {
    }

    @Override
    public void startDocument() throws SAXException {

        super.startDocument();
        remoteUpdateModelList = new ArrayList<>();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attr) throws SAXException {
        // A parser that is not namespace-aware passes an empty localName, so the qualified name is
        // used instead.
        localName = localName.isEmpty() ? qName : localName;
        if (localName.equals("Release")) {
            remoteUpdateModel = new RemoteUpdateModel();
            remoteUpdateModel.md5 = attr.getValue("md5");
            remoteUpdateModel.releaseId = attr.getValue("version");
            remoteUpdateModel.type = attr.getValue("type");
        }
        tagName = localName;
        super.startElement(uri, localName, qName, attr);
    }

    public void characters(char[] values, int start, int length) throws SAXException {
        super.characters(values, start, length);
        if (null == tagName) {
            return;
        }
        String value = new String(values, start, length);
        if (tagName.equals("Release")) {
            // Only a chunk that is exactly one newline is skipped; any other whitespace, such as
            // indentation, becomes part of the URL.
            if (!(value.equals("\n"))) {
                // the text may arrive in several chunks
                remoteUpdateModel.URL = (remoteUpdateModel.URL == null) ? value : remoteUpdateModel.URL + value;
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        localName = localName.isEmpty() ? qName : localName;

        // The model is added when its end tag arrives, so a feed with three Release elements
        // yields a list of three in the same order.
        if (localName.equals("Release")) {
            setRemoteUpdateModel(remoteUpdateModel);
        }
        tagName = null;
        super.endElement(uri, localName, qName);
    }

    public RemoteUpdateModel getRemoteUpdateModel() {

        // Throws IndexOutOfBoundsException when the feed had no Release element; callers rely on
        // that exception to take their failure path.
        return remoteUpdateModelList.get(0);
    }

    public ArrayList<RemoteUpdateModel> getRemoteUpdateModellist() {
        return remoteUpdateModelList;
    }

    public void setRemoteUpdateModel(RemoteUpdateModel remoteUpdateModel) {
        this.remoteUpdateModelList.add(remoteUpdateModel);
        this.remoteUpdateModel = null;
    }
}
