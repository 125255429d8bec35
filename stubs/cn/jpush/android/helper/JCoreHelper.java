// Stand-in for the push core's helper (the host that loads the helper): app key, core versions,
// package lookups and the background executor, which runs its tasks one at a time.
package cn.jpush.android.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class JCoreHelper {
    private static final int JCORE_SDK_VERSION = 500;
    private static final int JPUSH_SDK_VERSION = 570;
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private JCoreHelper() {
    }

    public static String getAppKey(Context context) {
        try {
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("APP_KEY", "");
        } catch (Exception e) {
            return null;
        }
    }

    public static int getJCoreSDKVersionInt() {
        return JCORE_SDK_VERSION;
    }

    public static int getJPushSDKVersionInt() {
        return JPUSH_SDK_VERSION;
    }

    public static PackageInfo getPackageInfo(Context context, String packageName, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void futureExecutor(Context context, Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
