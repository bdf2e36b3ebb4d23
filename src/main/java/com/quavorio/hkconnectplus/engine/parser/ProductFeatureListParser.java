/*
 * Loads, from an XML resource, the features each product id supports into a static read-only map
 * from pid to a list of Feature, and answers support queries from that map. init takes the app
 * context from EngineManager and parses the resource; the query methods read the map and never
 * load it themselves. While parsing, a firmware-update feature also registers its update and
 * what's-new URLs for its pid through Feature's static setters.
 */
package com.quavorio.hkconnectplus.engine.parser;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.quavorio.hkconnectplus.engine.R;
import com.quavorio.hkconnectplus.engine.constants.Feature;
import com.quavorio.hkconnectplus.engine.logger.Logger;
import com.quavorio.hkconnectplus.engine.managers.EngineManager;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductFeatureListParser {

    /**
     * Null until init has run.
     */
    private static Map<String, List<Feature>> prodMap;
    private static Context context;
    private static final String TAG = "ProductFeatureListParser";

    private ProductFeatureListParser() {
    }

    /**
     * A null parse result makes Collections.unmodifiableMap throw NullPointerException.
     */
    public static void init() {
        context = EngineManager.getInstance().getAppContext();
        prodMap = Collections.unmodifiableMap(getProductFeaturesListing(context, R.xml.product_feature_listing));
    }

    /**
     * Only this lookup lower-cases the pid; getProductFeatureMap and isFeatureSupported match the
     * pid as given. Returns false for a null or empty pid, or before init.
     */
    public static boolean isPidExistInXml(String pid) {
        if (pid != null && pid.length() > 0 && prodMap != null && prodMap.size() > 0)
            return prodMap.containsKey(pid.toLowerCase());
        else
            return false;
    }

    /**
     * Returns null for an unknown pid. Before init prodMap is null, so this throws
     * NullPointerException.
     */
    public static List<Feature> getProductFeatureMap(String pid) {
        return prodMap.get(pid);
    }

    /**
     * Returns false for an unknown pid. Before init prodMap is null, so this throws
     * NullPointerException.
     */
    public static boolean isFeatureSupported(String pid, Feature feature) {
        return prodMap.get(pid) == null ? false : prodMap.get(pid).contains(feature);
    }

    /**
     * Returns null when there is no context, when a product lacks pid or a feature lacks name, or
     * on any exception.
     */
    public static Map<String, List<Feature>> getProductFeaturesListing(Context cntx, int resId) {
        if (cntx != null) {
            Resources res = cntx.getResources();
            XmlResourceParser parser = res.getXml(resId);

            int eventType;
            Map<String, List<Feature>> allProdListObj = null;
            List<Feature> featureList = null;
            String pidValue = null;

            try {
                eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {

                    if (eventType == XmlPullParser.START_DOCUMENT) {
                        Logger.d("ProductFeatureListParser getProductFeaturesListing() Parsing document started");
                    } else if (eventType == XmlPullParser.START_TAG) {
                        if (parser.getName().equals("map")) { //tag for identifying product feature array
                            allProdListObj = new HashMap<>();
                        } else if (parser.getName().equals("product")) { // tag for each product
                            pidValue = parser.getAttributeValue(null, "pid");
                            if (pidValue == null) {
                                parser.close();
                                return null;
                            }
                            featureList = new ArrayList<>();
                        } else if (parser.getName().equals("feature")) { // its filling the Feature List
                            String featureValue = parser.getAttributeValue(null, "name"); // feature name, looked up in the Feature enum
                            if (featureValue == null) {
                                parser.close();
                                return null;
                            }

                            // A feature that comes before any product tag has no list yet and is
                            // skipped.
                            if (featureList != null) {
                                Feature feature = Feature.getEnum(featureValue);
                                // Each of the four URL attributes is optional and is registered
                                // only if present.
                                if (feature.equals(Feature.FIRMWARE_UPDATE_SUPPORT)) {
                                    String releaseUrlValue = parser.getAttributeValue(null, "releaseotaurl");
                                    String debugUrlValue = parser.getAttributeValue(null, "debugotaurl");
                                    String releaseWhatsNewUrlValue = parser.getAttributeValue(null, "releasewhatsnewurl");
                                    String debugWhatsNewUrlValue = parser.getAttributeValue(null, "debugwhatsnewurl");
                                    if (releaseUrlValue != null) {
                                        Feature.setReleaseUpdateURL(pidValue, releaseUrlValue);
                                    }
                                    if (debugUrlValue != null) {
                                        Feature.setDebugUpdateURL(pidValue, debugUrlValue);
                                    }

                                    if (releaseWhatsNewUrlValue != null) {
                                        Feature.setReleaseWhatsNewURL(pidValue, releaseWhatsNewUrlValue);
                                    }

                                    if (debugWhatsNewUrlValue != null) {
                                        Feature.setDebugWhatsNewURL(pidValue, debugWhatsNewUrlValue);
                                    }
                                }
                                featureList.add(feature);
                            }
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {
                        // The list is stored under its pid at the product end tag, and only once a
                        // map tag has created the outer map.
                        if (parser.getName().equals("product")) {
                            if (allProdListObj != null) {
                                allProdListObj.put(pidValue, featureList);
                            }
                            pidValue = null;
                        }
                    }
                    eventType = parser.next();
                }
                return allProdListObj;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        return null;
    }

}
