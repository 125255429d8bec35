// Stand-in for the HMS SDK's auto-init switch (not served here): the flag is kept in the app's
// SharedPreferences.
package com.huawei.hms.aaid.init;

import android.content.Context;

public class AutoInitHelper {
    public static final String PREFS = "hms_auto_init";
    public static final String KEY = "auto_init_enabled";

    public static void setAutoInitEnabled(Context context, boolean enabled) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY, enabled).commit();
    }
}
