// Stand-in for EasyPrefs: static access to one SharedPreferences file set up by Prefs.Builder.
package com.pixplicity.easyprefs.library;

import android.content.Context;
import android.content.SharedPreferences;

public final class Prefs {

    private static SharedPreferences prefs;

    private Prefs() {
    }

    /**
     * Before Builder.build, prefs is null and this throws NullPointerException; EasyPrefs instead
     * throws a RuntimeException asking for build first.
     */
    public static String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static class Builder {
        private Context context;
        private String prefsName;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setPrefsName(String prefsName) {
            this.prefsName = prefsName;
            return this;
        }

        public void build() {
            String name = prefsName != null ? prefsName : context.getPackageName();
            prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
    }
}
