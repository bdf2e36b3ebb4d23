/*
 * Collects text points in insertion order, together with a locale string.
 */
package com.quavorio.hkconnectplus.engine.model;

import java.util.ArrayList;

public class WhatsNewUpdateModel{

    public ArrayList<String> getPoints() {
        return points;
    }

    public void addPoint(String point)
    {
        // index rises by one with each add, so it always equals the list size and each point is
        // appended at the end.
        points.add(index, point);
        index++;
    }

    private ArrayList<String> points = new ArrayList<>();

    private int index = 0;

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    private String locale;


}
