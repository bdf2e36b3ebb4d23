/*
 * Loads product icon data from an XML resource into a static, read-only map keyed first by product
 * id and then by model id, each entry holding an icon file name and a product name. init takes the
 * app context from EngineManager and parses the resource. getProductColourIconModel reads the map
 * and calls init again whenever the product id is not found, so the map can also be loaded on
 * first lookup. Parsing walks XmlPullParser events, building one inner map per product tag and one
 * model per mid tag.
 */
package com.quavorio.hkconnectplus.engine.parser;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.quavorio.hkconnectplus.engine.R;
import com.quavorio.hkconnectplus.engine.logger.Logger;
import com.quavorio.hkconnectplus.engine.managers.EngineManager;
import com.quavorio.hkconnectplus.engine.model.HKDeviceColourAndIconModel;

import org.xmlpull.v1.XmlPullParser;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ProductColourIconParser {

    /**
     * The outer key is the product tag's pid attribute and the inner key is the mid tag's value
     * attribute; the map is null until init has run.
     */
    private static Map<String, Map<String, HKDeviceColourAndIconModel>> prodColourIconMap;
    private static Context context;
    private static final String TAG = "ProductColourIconParser";

    private ProductColourIconParser() {
    }

    /**
     * If parsing returns null, for example because there is no context,
     * Collections.unmodifiableMap throws NullPointerException.
     */
    public static void init() {
        context = EngineManager.getInstance().getAppContext();
        prodColourIconMap = Collections.unmodifiableMap(getJBLDeviceColourAndIconModelMap(R.xml.product_speaker_icon_listing));
    }

    /**
     * For a known pid the lookup tries the exact mid, then the mid with every "0" removed (so "01"
     * becomes "1"), then the entry for "1". After a reload the order is the exact mid, then "01".
     * An unknown pid still missing after the reload gives null, and every such miss reparses the
     * resource.
     */
    public static HKDeviceColourAndIconModel getProductColourIconModel(String pidValue, String midValue) {
        if (prodColourIconMap != null && prodColourIconMap.get(pidValue) != null) {
            HKDeviceColourAndIconModel deviceColourAndIconModel = prodColourIconMap.get(pidValue).get(midValue);
            if (deviceColourAndIconModel == null) {
                deviceColourAndIconModel = prodColourIconMap.get(pidValue).get(midValue.replace("0", ""));
                if (deviceColourAndIconModel == null) {
                    deviceColourAndIconModel = prodColourIconMap.get(pidValue).get("1");
                    Logger.d("Product id " + pidValue + " Mid " + midValue + " not meet in icon listing");
                }
                Logger.d("Product id " + pidValue + " Mid " + midValue + " not meet in icon listing");
            }
            return deviceColourAndIconModel;
        } else {
            init();
            if (prodColourIconMap != null && prodColourIconMap.get(pidValue) != null) {
                HKDeviceColourAndIconModel deviceColourAndIconModel = prodColourIconMap.get(pidValue).get(midValue);
                if (deviceColourAndIconModel == null) {
                    deviceColourAndIconModel = prodColourIconMap.get(pidValue).get("01");
                    Logger.d("Product id " + pidValue + " Mid " + midValue + " not meet in icon listing");
                }
                return deviceColourAndIconModel;
            } else
                return null;
        }
    }

    /**
     * Returns null if there is no context, if a product lacks pid, a mid lacks value, a
     * speakerIcon has no text or a mid ends without an icon, or on any exception. A partly built
     * map is never returned.
     */
    private static Map<String, Map<String, HKDeviceColourAndIconModel>> getJBLDeviceColourAndIconModelMap(int resId) {
        if (context != null) {
            Resources res = context.getResources();
            XmlResourceParser parser = res.getXml(resId);

            int eventType;
            Map<String, Map<String, HKDeviceColourAndIconModel>> allProdListObj = null;
            Map<String, HKDeviceColourAndIconModel> prodListObj = null;
            HKDeviceColourAndIconModel deviceColourIconObj = null;
            String pidValue = null;
            String midValue = null;
            String productNameValue = null;
            String speakerIconFileName = null;

            try {
                eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {

                    if (eventType == XmlPullParser.START_DOCUMENT) {
                        Logger.d("ProductColourIconParser getJBLDeviceColourAndIconModelMap() Parsing document started");
                    } else if (eventType == XmlPullParser.START_TAG) {

                        // Products are kept only after a map tag has created the outer map;
                        // products before it are parsed but dropped at their end tag.
                        if (parser.getName().equals("map")) {
                            allProdListObj = new HashMap<>();
                        } else if (parser.getName().equals("product")) {
                            pidValue = parser.getAttributeValue(null, "pid");
                            productNameValue = parser.getAttributeValue(null, "value");
                            if (pidValue == null) {
                                parser.close();
                                return null;
                            }
                            prodListObj = new HashMap<>();
                        } else if (parser.getName().equals("mid")) {
                            midValue = parser.getAttributeValue(null, "value");
                            if (midValue == null) {
                                parser.close();
                                return null;
                            }
                            deviceColourIconObj = new HKDeviceColourAndIconModel();
                        } else if (parser.getName().equals("speakerIcon")) {
                            // next() moves onto the tag's text, if there is any, and the loop's
                            // own next() then steps past it.
                            if (parser.next() == XmlPullParser.TEXT) {
                                speakerIconFileName = parser.getText();
                            } else {
                                speakerIconFileName = null;
                            }
                            if (speakerIconFileName == null) {
                                parser.close();
                                return null;
                            }
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {
                        // The mid entry is stored at its end tag, taking the product name from the
                        // enclosing product. The per-mid values are then reset so a later mid
                        // without an icon is caught.
                        if (parser.getName().equals("mid")) {

                            if (speakerIconFileName == null) {
                                parser.close();
                                return null;
                            }
                            deviceColourIconObj.setSpeakerIconResourceFileName(speakerIconFileName);
                            deviceColourIconObj.setProductName(productNameValue);
                            prodListObj.put(midValue, deviceColourIconObj);
                            deviceColourIconObj = null;
                            midValue = null;
                            speakerIconFileName = null;
                        } else if (parser.getName().equals("product")) {
                            if (allProdListObj != null) {
                                allProdListObj.put(pidValue, prodListObj);
                            }
                            prodListObj = null;
                            pidValue = null;
                            productNameValue = null;
                        }
                    }
                    eventType = parser.next();
                }
                parser.close();
                return allProdListObj;
            } catch (Exception e) {
                e.printStackTrace();
                parser.close();
            }
            return null;
        }
        return null;
    }

}
