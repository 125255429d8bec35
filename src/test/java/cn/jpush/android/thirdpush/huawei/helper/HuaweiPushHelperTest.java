/*
 * Robolectric tests for HuaweiPushHelper, run against stubs of the HMS, Honor, AGConnect and
 * push-core classes. Each result is read from a return value, from SharedPreferences or from the
 * broadcasts the app sent. Before each test, setUp clears the helper's static results by
 * reflection and presets a HUAWEI phone on EMUI 10 with HMS Core installed, so each test changes
 * only what it checks. Work that the helper hands to the core's single-thread executor is awaited
 * by polling the recorded broadcasts.
 */
package cn.jpush.android.thirdpush.huawei.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.os.Bundle;

import com.huawei.hms.push.RemoteMessage;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class HuaweiPushHelperTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The results are static, so without this reset a support result or app ID from an earlier
        // test would leak into the next one.
        resetHelper();
        phone("HUAWEI", "EmotionUI_10.0");
        install("com.huawei.hwid");
    }

    /** The helper keeps its results in static fields for the life of the process. */
    private static void resetHelper() throws Exception {
        // Each pair is a private static field name and its reset value. If a field is renamed,
        // getDeclaredField throws NoSuchFieldException and every test fails in setUp.
        Object[][] defaults = {{"initialized", false}, {"supported", false}, {"appId", ""},
                {"metaData", null}, {"version", ""}, {"configBundle", null}};
        for (Object[] d : defaults) {
            Field f = HuaweiPushHelper.class.getDeclaredField((String) d[0]);
            f.setAccessible(true);
            f.set(null, d[1]);
        }
    }

    private static void phone(String manufacturer, String emui) {
        ShadowBuild.setManufacturer(manufacturer);
        ShadowSystemProperties.override("ro.build.version.emui", emui);
    }

    /**
     * Registers a bare package with the shadow PackageManager. The HMS and Honor stubs look only
     * for the package name, so the package needs no services or metadata.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Returns the test app's own mutable package info. Tests use it to remove the declared
     * services or to edit the manifest metadata (APP_KEY, the app ID) in place.
     */
    private PackageInfo demoApp() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
    }

    private List<Intent> actions() {
        return Arrays.asList(shadowOf(app).getBroadcastIntents().toArray(new Intent[0]));
    }

    /**
     * Returns the first broadcast with this action, so an earlier one with the same action wins.
     * The wait is about 5 seconds (200 polls, 25 ms apart) because token requests run on the stub
     * JCoreHelper's background executor.
     */
    private Intent awaitAction(String action) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Intent intent : actions()) {
                if (action.equals(intent.getAction())) {
                    return intent;
                }
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no " + action + " reached the core");
    }

    /**
     * The reset clears only the helper's cache; the shadowed build values and installed packages
     * stay as they are.
     */
    private boolean supportedAfterReset() throws Exception {
        resetHelper();
        return HuaweiPushHelper.isSupported(app);
    }

    @Test
    public void supportCheck_huaweiWithHmsTakesHmsPathAndTurnsAutoInitOff() {
        assertTrue(HuaweiPushHelper.isSupported(app));
        // The default of true makes this assertion fail unless the AutoInitHelper stub actually
        // wrote false into hms_auto_init.
        assertFalse(app.getSharedPreferences("hms_auto_init", Context.MODE_PRIVATE).getBoolean("auto_init_enabled", true));
    }

    @Test
    public void supportCheck_rules() throws Exception {
        // The cases run in order on one device. The Honor push package installed below stays
        // installed for the Xiaomi case.
        phone("HUAWEI", "EmotionUI_4.0");
        assertFalse("EMUI older than 4.1", supportedAfterReset());
        phone("HUAWEI", "EmotionUI_4.1");
        assertTrue("EMUI 4.1", supportedAfterReset());

        phone("HONOR", "EmotionUI_10.0");
        assertFalse("Honor without MagicUI", supportedAfterReset());
        phone("HONOR", "MagicUI_6.1");
        assertTrue("Honor with MagicUI", supportedAfterReset());
        install("com.hihonor.android.pushagent");
        assertFalse("Honor with Honor push", supportedAfterReset());

        phone("Xiaomi", "");
        assertFalse("listed other brand", supportedAfterReset());
        // A listed brand that is refused sends no report, unlike the unlisted brand in the next
        // test.
        assertTrue(actions().isEmpty());
    }

    @Test
    public void supportCheck_unlistedBrandOnHmsIsReported() throws Exception {
        // An unlisted manufacturer with HMS Core installed is still accepted. It is reported once,
        // with code j10003 and the lowercased brand in the extra JSON.
        phone("SomeBrand", "");
        assertTrue(HuaweiPushHelper.isSupported(app));
        Intent report = actions().get(0);
        assertEquals("action_send_exception", report.getAction());
        assertEquals("j10003", report.getStringExtra("code"));
        assertEquals("hw: somebrand", new JSONObject(report.getStringExtra("extra")).getString("extra"));
    }

    @Test
    public void supportCheck_needsDeclaredPushServiceAndContext() throws Exception {
        // A null context gives false without caching that result, so the next call with the app
        // runs the full check.
        assertFalse("null context", HuaweiPushHelper.isSupported(null));
        assertTrue("a later call with a context still checks", HuaweiPushHelper.isSupported(app));

        // Removing the declared services makes the check fail even though HMS Core is installed.
        demoApp().services = null;
        assertFalse("no HmsMessageService declared", supportedAfterReset());
    }

    @Test
    public void appId_configBundleWinsElseJson() throws Exception {
        Bundle config = new Bundle();
        config.putString("HW_APPID", "555");
        // HW_APPID from the config bundle must win over the JSON file and must be written to
        // push_config_huawei. After a reset with no bundle, the ID 104857600 comes from the JSON
        // lookup.
        HuaweiPushHelper.setConfigAndInit(app, config);
        assertEquals("555", HuaweiPushHelper.getAppId(app));
        assertEquals("555", app.getSharedPreferences("push_config_huawei", Context.MODE_PRIVATE).getString("com.huawei.hms.client.appid", null));

        resetHelper();
        assertEquals("104857600", HuaweiPushHelper.getAppId(app));
    }

    @Test
    public void appId_manifestWithoutPrefixWhenJsonFails() {
        assertNull(HuaweiPushHelper.getAppId(null));
        // NoAssets makes the AGConnect stub's fromContext throw. The expected ID 100200300 is then
        // the manifest value, as the test name states.
        assertEquals("100200300", HuaweiPushHelper.getAppId(new NoAssets(app)));
    }

    @Test
    public void token_reachesCoreOnlyWhenAsked() throws Exception {
        // Both calls fetch a token. The expected broadcasts are one code-0 report per request and
        // then a single action_register_token, sent for the second request only, carrying platform
        // byte 2.
        HuaweiPushHelper.requestToken(app, false);
        HuaweiPushHelper.requestToken(app, true);
        // The core runs its tasks one at a time: once the second hands on its token, both have ended.
        Intent token = awaitAction("action_register_token");
        assertFalse(token.getStringExtra("token").isEmpty());
        assertEquals(2, token.getByteExtra("platform", (byte) 0));
        List<Intent> sent = actions();
        assertEquals(3, sent.size());
        assertEquals("0", sent.get(0).getStringExtra("code"));
        assertEquals("0", sent.get(1).getStringExtra("code"));
    }

    @Test
    public void token_emptyAppIdReportsErrorDigits() throws Exception {
        // With the manifest ID removed and the assets hidden, the app ID is empty. The
        // HmsInstanceId stub refuses it, and the digits 907135000 from its exception message
        // become the reported code.
        demoApp().applicationInfo.metaData.remove("com.huawei.hms.client.appid");
        HuaweiPushHelper.requestToken(new NoAssets(app), true);
        assertEquals("907135000", awaitAction("action_send_exception").getStringExtra("code"));
        assertEquals("no token handed on", 1, actions().size());
    }

    @Test
    public void notificationClick_handsDataAndNotifyIdToCore() {
        HuaweiPushHelper.handleNotificationIntent(app,
                new RemoteMessage.Notification("intent://news/42#Intent;scheme=demo;end", 7), "action_click");
        Intent click = actions().get(0);
        assertEquals("action_click", click.getAction());
        assertEquals("demo://news/42", click.getStringExtra("data"));
        assertEquals(7, click.getIntExtra("noti_id", 0));
    }

    @Test
    public void notificationClick_handsNothingOnWithoutPayload() {
        RemoteMessage.Notification data = new RemoteMessage.Notification("intent://news/42#Intent;scheme=demo;end", 7);
        // Each of these hands nothing on: a null notification, an empty action, a null intent URI,
        // and a URI with nothing before #Intent.
        HuaweiPushHelper.handleNotificationIntent(app, null, "action_click");
        HuaweiPushHelper.handleNotificationIntent(app, data, "");
        HuaweiPushHelper.handleNotificationIntent(app, new RemoteMessage.Notification(null, 7), "action_click");
        HuaweiPushHelper.handleNotificationIntent(app, new RemoteMessage.Notification("#Intent;action=demo.OPEN;end", 7), "action_click");
        assertTrue(actions().isEmpty());
    }

    @Test
    public void clearRid_onlyWhenAppKeyChanges() {
        // The first call stores a hash of APP_KEY and returns false. Only a different key gives
        // true, and only once, because its hash then replaces the stored one.
        assertFalse("first run", HuaweiPushHelper.shouldClearRid(app));
        assertFalse("same key", HuaweiPushHelper.shouldClearRid(app));
        demoApp().applicationInfo.metaData.putString("APP_KEY", "another");
        assertTrue("another key", HuaweiPushHelper.shouldClearRid(app));
        assertFalse("new hash stored", HuaweiPushHelper.shouldClearRid(app));
    }

    @Test
    public void clearRid_emptyAppKeyStoresNothing() {
        Bundle metaData = demoApp().applicationInfo.metaData;
        String appKey = metaData.getString("APP_KEY");
        // With no APP_KEY nothing is stored, so restoring the same key still counts as a first
        // run.
        metaData.remove("APP_KEY");
        assertFalse(HuaweiPushHelper.shouldClearRid(app));
        metaData.putString("APP_KEY", appKey);
        assertFalse("still the first run", HuaweiPushHelper.shouldClearRid(app));
    }

    @Test
    public void reports_carryVersionsAndErrorDigits() throws Exception {
        HuaweiPushHelper.reportError(app, "j10001");
        Intent report = actions().get(0);
        assertEquals("j10001", report.getStringExtra("code"));
        JSONObject extra = new JSONObject(report.getStringExtra("extra"));
        assertEquals("2", extra.getString("rom_type"));
        assertEquals("5.7.0", extra.getString("plugin_sdk_ver"));
        assertEquals("6.12.0.300", extra.getString("vendor_sdk_ver"));
        assertEquals("", extra.getString("extra"));

        // The leading digits of the message become the code. new Exception() has a null message,
        // which gives an empty string.
        assertEquals("907135000", HuaweiPushHelper.getErrorCode(new Exception("907135000: arguments invalid")));
        assertEquals("", HuaweiPushHelper.getErrorCode(new Exception()));
    }

    /** The host app with its assets out of reach, so the JSON lookup fails. */
    static class NoAssets extends ContextWrapper {
        NoAssets(Application app) {
            super(app);
        }

        @Override
        public AssetManager getAssets() {
            throw new IllegalStateException("no assets");
        }
    }
}
