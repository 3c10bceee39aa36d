/*
 * Parses a JSON string into a Stars entity and returns its list of Star.
 */
package com.android.wxf.sanjian.data.model;

import com.google.gson.Gson;

import java.util.ArrayList;

public class Stars extends GsonEntity<Star>{


    /**
     * A new Gson is made on each call. Null or empty input makes fromJson return null, so the
     * getDataList call then throws NullPointerException.
     */
    public static ArrayList<Star> fromJson(String jsonString) {
        Gson gson = new Gson();
        Stars stars = gson.fromJson(jsonString, Stars.class);
        return stars.getDataList();
    }
}
