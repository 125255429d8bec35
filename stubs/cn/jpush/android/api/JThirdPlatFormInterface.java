// Stand-in for the push core's entry point (the host that loads the helper): hashing, and actions
// handed on inside the app as broadcasts limited to its own package.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class JThirdPlatFormInterface {
    private JThirdPlatFormInterface() {
    }

    public static String toHash(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }

    public static void doAction(Context context, String action, Bundle bundle) {
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()).putExtras(bundle));
    }
}
