/*
 * Public fields describing one remote update, with no checks: md5, releaseId, type, modification
 * date, fileSize as text, and URL.
 */
package com.quavorio.hkconnectplus.engine.model;

import java.util.Date;

public class RemoteUpdateModel {

    public String md5;
    public String releaseId;
    public String type;
    public Date lastFirmwareModifieddate;
    public String fileSize;
    public String URL;

}
