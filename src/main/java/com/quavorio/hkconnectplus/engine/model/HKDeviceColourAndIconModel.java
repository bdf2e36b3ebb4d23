/*
 * Holds display data for one device: a speaker icon resource file name, which stays null until
 * set, and a product name. Both are read and written through plain accessors with no checks.
 */
package com.quavorio.hkconnectplus.engine.model;

public class HKDeviceColourAndIconModel {

    private String speakerIconResourceFileName = null;
    private String productName;

    public String getSpeakerIconResourceFileName() {
        return speakerIconResourceFileName;
    }

    public void setSpeakerIconResourceFileName(String speakerIconResourceFileName) {
        this.speakerIconResourceFileName = speakerIconResourceFileName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
