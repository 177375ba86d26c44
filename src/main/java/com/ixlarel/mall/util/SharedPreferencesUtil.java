/*
 * Every read and write goes through one shared instance to the private preferences file named
 * mall. commit() writes synchronously before returning.
 */
package com.ixlarel.mall.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored values, in one preferences file.
 */
public class SharedPreferencesUtil {

    public static final String ACCOUNT_KEY = "account";
    public static final String PWD_KEY = "password";
    private static final String FILE_NAME = "mall";
    private static SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil();

    public static SharedPreferencesUtil getIntanst() {
        return sharedPreferencesUtil;
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public void set(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }

    /**
     * The value is always a String or the default, typed as Object, so callers call toString(). A
     * missing key with a null default gives null.
     */
    public Object get(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    /**
     * Removes only the given key and returns this, so the account and the password can be removed
     * in one chain.
     */
    public SharedPreferencesUtil removePwdAndAccount(Context context, String key) {
        getPreferences(context).edit().remove(key).commit();
        return this;
    }
}
