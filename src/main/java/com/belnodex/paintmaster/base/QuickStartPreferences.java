/*
 * Wraps the app's default SharedPreferences to store strings, ints and booleans under the key
 * constants below. Each static helper builds a fresh instance on the given Context and forwards to
 * an instance method, so callers never keep an instance. Reads through the static helpers return a
 * fixed default when the key is absent: an empty string, 0 or false.
 */
package com.belnodex.paintmaster.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class QuickStartPreferences {
    /**
     * Key names are shared by every caller; renaming one leaves values already saved under the old
     * name unread.
     */
    public static final String OPACITY_VALUE = "opacity_value";
    public static final String HAND = "hand";
    public static final String HAND_CHOOSEN = "hand_choosen";
    public static final String PIC = "pic";
    public static final String USERNAME = "username";
    public static final String USER_WEB = "user_web";
    public static final String USER_FACEBOOK = "user_facebook";
    public static final String USER_TWITTER = "user_twitter";
    public static final String USER_YOUTUBE = "user_youtube";
    public static final String USER_INSTA = "user_insta";
    public static final String EMAIL = "email";
    public static final String STATE = "state";
    public static final String userid = "userid";
    public static final String postedimagecount = "postedimagecount";



    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    Context context;


    public QuickStartPreferences(Context c) {
        context = c;
        // The editor is created once per instance and reused by every write made through it.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(c);
        editor = sharedPreferences.edit();
    }

    public static void setString(Context c, String key, String value) {
        new QuickStartPreferences(c).setString(key, value);
    }

    public static String getString(Context c, String key) {
        return new QuickStartPreferences(c).getString(key);
    }

    private void setString(String key, String value) {
        editor.putString(key, value);
        // commit blocks until the value is written to disk. Every other setter here uses apply,
        // which updates the in-memory values at once and writes in the background.
        editor.commit();
    }

    private String getString(String key) {
        return sharedPreferences.getString(key, "");
    }

    /**
     * Unlike get_Boolean, the caller picks the fallback used when the key is missing.
     */
    public boolean getspBoolean(String s, boolean defaultvalue) {
        return sharedPreferences.getBoolean(s, defaultvalue);
    }

    public void setspBoolean(String s, boolean value) {
        editor.putBoolean(s, value);
        editor.apply();
    }

    /**
     * Returns 0 when the key was never stored, which a caller cannot tell apart from a stored 0.
     */
    public static int get_Int(Context c, String key) {
        return new QuickStartPreferences(c).get_Int(key);
    }

    private int get_Int(String key) {
        return sharedPreferences.getInt(key, 0);
    }

    public static void set_Boolean(Context c, String key, boolean value) {
        new QuickStartPreferences(c).set_Boolean(key, value);
    }

    public void set_Boolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean get_Boolean(Context c, String key) {
        return new QuickStartPreferences(c).get_Boolean(key);
    }

    private boolean get_Boolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    /**
     * The parameter order differs from the other static helpers: key and value come before the
     * Context.
     */
    public static void set_Int(String key, int value, Context mContext) {
        new QuickStartPreferences(mContext).set_Int(key, value);
    }

    private void set_Int(String key, int value) {
        editor.putInt(key, value);
        editor.apply();
    }


    public static void deleteSharedPreference(String key, Context context) {
        new QuickStartPreferences(context).deleteSharedPref(key);
    }

    /**
     * Removing the key makes later reads fall back to their defaults.
     */
    private void deleteSharedPref(String key) {
        editor.remove(key).apply();
    }

}
