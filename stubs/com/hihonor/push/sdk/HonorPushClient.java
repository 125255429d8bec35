// Stand-in for the Honor push SDK's client (not served here): Honor push is supported when the
// Honor push service app is installed.
package com.hihonor.push.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

public class HonorPushClient {
    public static final String HONOR_PUSH_PACKAGE = "com.hihonor.android.pushagent";
    private static final HonorPushClient INSTANCE = new HonorPushClient();

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public boolean checkSupportHonorPush(Context context) {
        try {
            context.getPackageManager().getPackageInfo(HONOR_PUSH_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
