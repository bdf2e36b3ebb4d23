/*
 * Checks whether a newer firmware release is published than the one the main device reports.
 * execute runs doInBackground on a new single-thread executor: it parses the feed at upgradeLink,
 * takes the first release, and opens a connection to that release's URL to read its size and
 * last-modified date. onPostExecute is then posted to the main looper, where the live version is
 * compared with the device's firmware version, the device model is updated and UPGRADE_FOUND or
 * UPGRADE_NOT_FOUND is reported. After that a role check operation starts for the device. The
 * static helpers split dotted versions and compare major, minor and patch as integers.
 */
package com.quavorio.hkconnectplus.engine.thread;

import android.os.Handler;
import android.os.Looper;

import com.quavorio.hkconnectplus.engine.constants.ResultCode;
import com.quavorio.hkconnectplus.engine.logger.Logger;
import com.quavorio.hkconnectplus.engine.managers.DeviceDiscoveryManager;
import com.quavorio.hkconnectplus.engine.managers.EngineManager;
import com.quavorio.hkconnectplus.engine.managers.HKDeviceManager;
import com.quavorio.hkconnectplus.engine.model.HKDeviceModel;
import com.quavorio.hkconnectplus.engine.model.RemoteUpdateModel;
import com.quavorio.hkconnectplus.engine.operations.RoleCheckOperation;
import com.quavorio.hkconnectplus.engine.parser.RemoteUpdateModelXMLParser;

import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.concurrent.Executors;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class CheckFirmwareUpdateAsyncTask {
    private final String upgradeLink;

    private HKDeviceModel hkDeviceModel;

    /**
     * Written by onPostExecute with the outcome of the latest comparison.
     */
    boolean isUpdateAvailable = false;
    /**
     * Bound to the main looper so that onPostExecute runs on the main thread, not on the executor
     * thread.
     */
    Handler mainHandler = null;

    private static final String TAG = "CheckFirmwareUpdateAsyncTask";

    public CheckFirmwareUpdateAsyncTask(String upgradeLink) {
        this.upgradeLink = upgradeLink;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void execute() {
        Executors.newSingleThreadExecutor().execute(() -> {
            RemoteUpdateModel result = doInBackground();
            // The result is captured in the lambda, so the main-thread step sees whatever
            // doInBackground returned, including null.
            mainHandler.post(() -> onPostExecute(result));
        });
    }
    protected RemoteUpdateModel doInBackground() {
        RemoteUpdateModelXMLParser parser = new RemoteUpdateModelXMLParser();
        RemoteUpdateModel model = null;
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // external entities are not resolved
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser sp = spf.newSAXParser();
            // Fetches and parses the feed in one call; a network or XML failure goes to the outer
            // catch and yields null.
            sp.parse(upgradeLink, parser);
            Logger.d(TAG + " doInBackground() Host is : " + upgradeLink);
            // Only the first Release is used; an empty feed throws here and also yields null.
            model = parser.getRemoteUpdateModel();

            // Failures while reading size or date are caught separately, so the model is still
            // returned, with fileSize and possibly the date left unset.
            try {
                // to get size of file
                URL url = new URL(model.URL);
                URLConnection urlConnection = url.openConnection();
                urlConnection.connect();
                float fileSize = urlConnection.getContentLength();
                Date lastmodified = new Date(urlConnection.getLastModified());
                // Converts bytes to mebibytes, e.g. 3,670,016 bytes becomes 3.5.
                fileSize = fileSize / (1024 * 1024);
                // to manage different size of data
                if (fileSize < 1) {
                    fileSize = fileSize * 1024;
                    String temp = Float.toString(fileSize);
                    temp = temp.substring(0, temp.indexOf("."));
                    model.fileSize = temp + " KB ";
                } else {
                    String temp = Float.toString(fileSize);
                    // Keeps one digit after the point, truncated, so 3.97 gives "3.9 MB ".
                    temp = temp.substring(0, temp.indexOf(".") + 2);
                    model.fileSize = temp + " MB ";
                }
                // to set last modified date
                model.lastFirmwareModifieddate = lastmodified;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return model;
    }

    protected void onPostExecute(RemoteUpdateModel model) {
        // A null model means the feed could not be read; no result is reported and no role check
        // runs.
        if (model == null) return;

        String liveVersion = model.releaseId;
        hkDeviceModel = HKDeviceManager.getInstance().getMainDeviceEngineModel();
        if (hkDeviceModel == null) return;
        String currentVersion = hkDeviceModel.getmFirmwareVersion();
        // When either version is missing, no upgrade result is reported, but the role check below
        // still runs.
        if (liveVersion != null && currentVersion != null) {
            isUpdateAvailable = isFirmwareUpdateAvailable(liveVersion, currentVersion);
            if (isUpdateAvailable) {
                hkDeviceModel.setmUpdateFirmwareAvailable(model.releaseId);
                hkDeviceModel.setmUpdateFirmwareAvailableSize(model.fileSize);
                hkDeviceModel.setLastModifiedFirmwareDate(model.lastFirmwareModifieddate);
                hkDeviceModel.setFirmwareUpdateAvailable(true);
                DeviceDiscoveryManager.getInstance().setResult(ResultCode.UPGRADE_FOUND);
            } else {
                DeviceDiscoveryManager.getInstance().setResult(ResultCode.UPGRADE_NOT_FOUND);
            }
        }

        RoleCheckOperation roleCheckOperation = new RoleCheckOperation();
        roleCheckOperation.performOperation(
                EngineManager.getInstance().getCurrentViewHandler(),
                roleCheckOperation,
                hkDeviceModel);
    }

    public static boolean isFirmwareUpdateAvailable(String liveVersion, String currentVersion) {
        // At most the first five characters are stored as the available version, e.g. "2.3.10"
        // becomes "2.3.1"; the comparison still uses the full live version.
        String availableVersion = liveVersion.substring(0, Math.min(5, liveVersion.length()));
        HKDeviceManager.getInstance().setMainSpeakerFirmwareVersionAvailable(availableVersion);
        Logger.d(TAG + " Firmaware Version : " + "CurrentVersion : " + currentVersion + " LiveVersion : " + liveVersion);
        // major, minor and patch are compared one by one
        return isUpdateAvailable(currentVersion, liveVersion);
    }

    /**
     * Each version is split on dots into at most four slots; a fifth part overflows the arrays and
     * throws out of this method, since the try below does not cover the split.
     */
    public static boolean isUpdateAvailable(String cVersion, String nVersion) {
        String[] current = {"", "", "", ""};
        String[] next = {"", "", "", ""};
        int i = 0;
        StringTokenizer st1 = new StringTokenizer(cVersion, ".");

        while (st1.hasMoreTokens()) {
            current[i++] = st1.nextToken();
        }

        boolean updateAvailable = false;
        StringTokenizer st2 = new StringTokenizer(nVersion, ".");
        i = 0;
        while (st2.hasMoreTokens()) {
            next[i++] = st2.nextToken();
        }

        // A missing or non-numeric part makes parseInt throw, which is caught and yields false,
        // e.g. "1.3" against "1.3.1" fails on the empty patch slot. The fourth part is never
        // compared.
        try {
            if (Integer.parseInt(current[0]) < Integer.parseInt(next[0])) {
                updateAvailable = true;
            } else if (Integer.parseInt(current[0]) == Integer.parseInt(next[0])) {
                if (Integer.parseInt(current[1]) < Integer.parseInt(next[1])) {
                    updateAvailable = true;
                } else if (Integer.parseInt(current[1]) == Integer.parseInt(next[1])) {
                    // Patch decides only when major and minor are equal, e.g. current "1.2.3" and
                    // next "1.2.10" compare 3 < 10 and give true.
                    updateAvailable = Integer.parseInt(current[2]) < Integer.parseInt(next[2]);
                }
            }
        } catch (Exception ignored) {
        }
        return updateAvailable;
    }
}
