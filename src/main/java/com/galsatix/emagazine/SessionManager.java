package com.galsatix.emagazine;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps whether a user is logged in, in SharedPreferences so that it survives a restart.
 * The splash routes on it; the login screen sets it and the menus' logout clears it.
 */
public class SessionManager {

    private static final String PREF_NAME = "session";
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";

    private SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setLogin(boolean isLoggedIn) {
        pref.edit().putBoolean(KEY_IS_LOGGED_IN, isLoggedIn).commit();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    public void logout() {
        setLogin(false);
    }
}
