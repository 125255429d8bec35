/*
 * Sets up a Robolectric device that reports a HUAWEI manufacturer and an EMUI version property and
 * has the com.huawei.hwid package installed. It then calls each public HuaweiPushHelper entry
 * point once and prints what each returns. requestToken finishes its work on a background
 * executor, so the run polls the app's recorded broadcasts before it simulates a notification
 * click. Last, it prints every broadcast the helper sent, with all of its extras.
 */
package cn.jpush.android.thirdpush.huawei.helper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.huawei.hms.push.RemoteMessage;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The example: the demo app plays the push core on a Huawei phone, calls each job of the helper
 * once and prints what came back. Run it with
 * mvn -q test -Dtest=HuaweiPushExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HuaweiPushExample {
    @Test
    public void run() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // This is the same device setup as the test class. The HuaweiApiAvailability stub reports
        // HMS as usable (0) only while com.huawei.hwid is installed.
        ShadowBuild.setManufacturer("HUAWEI");
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_10.0");
        PackageInfo hmsCore = new PackageInfo();
        hmsCore.packageName = "com.huawei.hwid";
        hmsCore.applicationInfo = new ApplicationInfo();
        hmsCore.applicationInfo.packageName = hmsCore.packageName;
        shadowOf(app.getPackageManager()).installPackage(hmsCore);

        System.out.println("isSupported: " + HuaweiPushHelper.isSupported(app));
        System.out.println("getAppId: " + HuaweiPushHelper.getAppId(app));
        System.out.println("getVendorVersion: " + HuaweiPushHelper.getVendorVersion(app));
        System.out.println("shouldClearRid: " + HuaweiPushHelper.shouldClearRid(app));
        System.out.println("requestToken: " + HuaweiPushHelper.requestToken(app, true));
        // requestToken returns before the token arrives. The loop polls up to 200 times, 25 ms
        // apart (about 5 seconds), and then carries on whether or not action_register_token came,
        // printing whatever did arrive.
        for (int i = 0; i < 200 && Arrays.stream(actions(app)).noneMatch(a -> "action_register_token".equals(a.getAction())); i++) {
            Thread.sleep(25);
        }
        HuaweiPushHelper.handleNotificationIntent(app,
                new RemoteMessage.Notification("intent://news/42#Intent;scheme=demo;end", 42), "action_notification_click");

        for (Intent action : actions(app)) {
            StringBuilder extras = new StringBuilder();
            for (String key : action.getExtras().keySet()) {
                extras.append(' ').append(key).append('=').append(action.getExtras().get(key));
            }
            System.out.println("core got " + action.getAction() + ":" + extras);
        }
    }

    /**
     * Gives a snapshot of the broadcasts the app has sent so far, in the order they were sent.
     */
    private static Intent[] actions(Application app) {
        return shadowOf(app).getBroadcastIntents().toArray(new Intent[0]);
    }
}
