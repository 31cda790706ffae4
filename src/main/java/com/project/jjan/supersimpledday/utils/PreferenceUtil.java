/*
 * Stores app settings in a single private SharedPreferences file, exposing only the ad-removal
 * flag and the last widget id while the typed get and put helpers stay private. Each write opens a
 * fresh editor for one key and commits it synchronously.
 */
package com.project.jjan.supersimpledday.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

    private static final String FILE_NAME = "supersimpledday";
    private static final String KEY_AD_REMOVE = "ad_remove";
    private static final String KEY_LAST_WIDGET_ID = "last_widget_id";

    private static SharedPreferences getSharedPreferences(Context context){
        // Every helper reopens the file by the same name, so all keys share one file; MODE_PRIVATE
        // limits access to this app.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(Context context){
        return getSharedPreferences(context).edit();
    }

    private static void putString(Context context, String key, String value){
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(key, value);
        // commit writes to disk before returning; its boolean result is not passed back to
        // callers.
        editor.commit();
    }

    private static String getString(Context context, String key, String defaultValue){
        SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getString(key, defaultValue);
    }

    private static String getString(Context context, String key){
        // Returns null for a missing key.
        return getString(context, key, null);
    }

    private static void putBoolean(Context context, String key, boolean value){
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(key, value);
        editor.commit();
    }

    private static boolean getBoolean(Context context, String key, boolean defaultValue){
        SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getBoolean(key, defaultValue);
    }

    private static boolean getBoolean(Context context, String key){
        // A missing boolean reads as false, so ad removal stays off until something sets it.
        return getBoolean(context, key, false);
    }

    private static void putInt(Context context, String key, int value){
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(key, value);
        editor.commit();
    }

    private static int getInt(Context context, String key, int defaultValue){
        SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getInt(key, defaultValue);
    }

    private static int getInt(Context context, String key){
        // A missing int reads as -1, so getLastWidgetId returns -1 until an id has been saved.
        return getInt(context, key, -1);
    }

    public static boolean isAdRemove(Context context){
        return getBoolean(context, KEY_AD_REMOVE);
    }

    public static void setAdRemove(Context context, boolean bool){
        putBoolean(context, KEY_AD_REMOVE, bool);
    }

    public static int getLastWidgetId(Context context){
        return getInt(context, KEY_LAST_WIDGET_ID);
    }

    public static void setLastWidgetId(Context context, int lastId){
        putInt(context, KEY_LAST_WIDGET_ID, lastId);
    }

}
