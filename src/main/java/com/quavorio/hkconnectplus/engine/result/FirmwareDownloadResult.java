/*
 * Result of a firmware download. It adds to the base result a progress value, the last firmware
 * file path, the list of all downloaded file paths and a remaining update time. Every setter just
 * stores its value, and setResultCode writes the inherited field.
 */
package com.quavorio.hkconnectplus.engine.result;

import com.quavorio.hkconnectplus.engine.constants.ResultCode;

import java.util.ArrayList;

public class FirmwareDownloadResult extends BaseResult {

    /**
     * The caller's list is stored as given, so later additions to that list show through the
     * getter.
     */
    private ArrayList<String> firmwareFilePathList;
    /**
     * Set to 100 by the download thread once every part has been verified.
     */
    private int mProgressValue;
    private String firmwareFilePath;
    private long remainUpdateTime;

    public long getRemainUpdateTime() {
        return remainUpdateTime;
    }

    public void setRemainUpdateTime(long remainUpdateTime) {
        this.remainUpdateTime = remainUpdateTime;
    }

    public void setResultCode(ResultCode resultCode) {
        this.resultCode = resultCode;
    }

    public int getmProgressValue() {
        return mProgressValue;
    }

    public void setmProgressValue(int mProgressValue) {
        this.mProgressValue = mProgressValue;
    }

    public String getFirmwareFilePath() {
        return firmwareFilePath;
    }

    public void setFirmwareFilePath(String firmwareFilePath) {
        this.firmwareFilePath = firmwareFilePath;
    }

    public void setFirmwareFilePathList(ArrayList<String> firmwareFilePathList) {
        this.firmwareFilePathList = firmwareFilePathList;
    }

    public ArrayList<String> getFirmwareFilePathList() {
        return firmwareFilePathList;
    }
}
