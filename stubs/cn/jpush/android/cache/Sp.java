// Stand-in for the push core's cache (the host that loads the helper): keys in one SharedPreferences file.
package cn.jpush.android.cache;

import android.content.Context;
import android.content.SharedPreferences;

public final class Sp {
    private Sp() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("push_core_cache", Context.MODE_PRIVATE);
    }

    public static String get(Context context, Key key) {
        return prefs(context).getString(key.name, key.value);
    }

    public static void set(Context context, Key key) {
        prefs(context).edit().putString(key.name, key.value).commit();
    }
}
