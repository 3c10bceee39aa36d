/*
 * Turns JSON text into objects with Gson and returns null, instead of throwing, whenever parsing
 * fails. getSingle uses a default Gson and discards the exception silently; both fromJson
 * overloads build a Gson that also skips final fields and log the exception before returning null.
 */
package com.android.wxf.sanjian.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

public class GsonUtils {


    /**
     * Any exception, such as malformed JSON or a type mismatch, is swallowed and leaves t null.
     */
    public static <T> T  getSingle(String jsonString, Class<T> cls) {
        T t = null;
        try {
            Gson gson = new Gson();
            t = gson.fromJson(jsonString, cls);
        } catch (Exception e) {
        }
        return t;
    }


    public static <T> T fromJson(String jsonString, Class<T> cls)  {
       T t = null;
        try {
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                    .serializeNulls()
                    .create();
            t = gson.fromJson(jsonString, cls);
        } catch (Exception e) {
           Log.d("GsonUtils","e="+e.toString());
        }
        return t;
    }
    /**
     * Takes a Type rather than a Class, so generic targets such as a List of some element type can
     * be parsed with full type information.
     */
    public static  <T> T fromJson(String jsonString, Type type) {
        T t = null;
        try {
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                    .serializeNulls()
                    .create();
            t = gson.fromJson(jsonString, type);
        } catch (Exception e) {
            Log.d("GsonUtils","e="+e.toString());
        }
        return t;
    }

}
