/*
 * Decides once per process whether the device can use Huawei push (HMS), resolves the Huawei app
 * id, and fetches a push token in the background. Results go to the JPush core through
 * JThirdPlatFormInterface actions. init runs checkSupport a single time and caches the verdict in
 * static fields; it is reached directly, through isSupported, or through setConfigAndInit, which
 * must run before getAppId for its config bundle to be used. requestToken schedules a TokenTask,
 * which calls getAppId, asks HmsInstanceId for a token, reports a status code and can register the
 * token. Static fields shared by every caller cache the manifest metadata, vendor version and app
 * id once they hold a usable value.
 */
package cn.jpush.android.thirdpush.huawei.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JThirdPlatFormInterface;
import cn.jpush.android.cache.Key;
import cn.jpush.android.cache.Sp;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;

import com.hihonor.push.sdk.HonorPushClient;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.aaid.init.AutoInitHelper;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.json.JSONObject;

public abstract class HuaweiPushHelper {
    /**
     * Regex matching any character that is not an ASCII digit; stripNonDigits deletes every match
     * to pull a numeric code out of an exception message.
     */
    private static String nonDigitPattern = "[^0-9]";
    /**
     * Set by init after the first call that has a non-null context; later init calls return at
     * once, so supported is never recomputed in this process.
     */
    private static boolean initialized = false;
    /**
     * Cached result of checkSupport; stays false until init has run.
     */
    private static boolean supported = false;
    /**
     * Cached Huawei app id; getAppId returns it directly only when it is non-empty, so an empty
     * result is looked up again on the next call.
     */
    private static String appId = "";
    /**
     * Application metadata from the manifest, loaded lazily by getMetaData and reused afterwards.
     */
    private static Bundle metaData;
    /**
     * Push service version parsed from metadata by getVendorVersion; looked up again while it is
     * still empty.
     */
    private static String version = "";
    /**
     * Config bundle supplied by setConfigAndInit; its HW_APPID entry takes priority over the json
     * and manifest sources in getAppId.
     */
    private static Bundle configBundle;

    /**
     * Sends the code through the exception-report action with an empty extra; TokenTask passes "0"
     * on success and the digits of an exception message on failure.
     */
    public static void reportError(Context context, String code) {
        reportCode(context, code);
    }

    /**
     * Returns null only when getApplicationInfo returns null. It returns the value as a string
     * when the key exists, and an empty string when the key is absent, metadata is missing, or
     * anything throws.
     */
    private static String getMetaData(Context context, String key) {
        try {
            // Loaded only on first use; if the manifest has no metadata the field stays null and
            // the lookup repeats on the next call.
            if (metaData == null) {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo == null) {
                    Logger.w("HWPushHelper", "metadata: Can not get metaData from ApplicationInfo");
                    return null;
                }
                metaData = applicationInfo.metaData;
            }
            if (metaData != null) {
                Object value = metaData.get(key);
                if (value != null) {
                    // Non-string values are converted with String.valueOf, so an integer meta
                    // value 10 becomes "10".
                    return String.valueOf(value);
                }
            } else {
                Logger.w("HWPushHelper", "NO meta data defined in manifest.");
            }
        } catch (Throwable th) {
            Logger.w("HWPushHelper", "get  meta error:" + th);
        }
        return "";
    }

    private static void reportCode(Context context, String code) {
        sendExceptionReport(context, code, "");
    }

    /**
     * Always 2, the same platform byte that sendToken and handleNotificationIntent put in their
     * bundles and that sendExceptionReport writes as rom_type.
     */
    public static byte getPlatform(Context context) {
        return 2;
    }

    /**
     * Takes the text after the first colon of the push service-name meta value, so "push:6.1.0"
     * would yield "6.1.0". A value without a colon splits into one element, index 1 throws, the
     * error is logged and version stays empty, so the next call tries again.
     */
    public static String getVendorVersion(Context context) {
        if (!TextUtils.isEmpty(version)) {
            return version;
        }
        try {
            version = String.valueOf(getMetaData(context, "com.huawei.hms.client.service.name:push")).split(":")[1];
        } catch (Throwable th) {
            Logger.w("HWPushHelper", "get huawei version from meta error:" + th);
        }
        return version;
    }

    /**
     * synchronized so that concurrent first callers run checkSupport only once. A null context
     * returns without setting initialized, so a later call with a context can still initialize.
     */
    public static synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        if (context == null) {
            Logger.d("HWPushHelper", "context is null");
            return;
        }
        supported = checkSupport(context);
        Logger.kd("HWPushHelper", (supported ? "support " : "not support ") + "huawei");
        initialized = true;
    }

    /**
     * Compares a hash of the app key and the core and push SDK versions with the one stored under
     * ThirdPush_ClearFlag. On first run it stores the hash and returns false, and an equal hash
     * also returns false. A different hash replaces the stored one and returns true, meaning the
     * caller should clear the old registration id. An empty computed hash with a stored one also
     * returns true but stores nothing.
     */
    public static boolean shouldClearRid(Context context) {
        String appKey = JCoreHelper.getAppKey(context);
        if (TextUtils.isEmpty(appKey)) {
            Logger.ii("HWPushHelper", "jpush appkey is empty,need not clear plugin rid");
            return false;
        }
        String storedHash = Sp.get(context, Key.ThirdPush_ClearFlag());
        // The parts are joined without a separator, so app key "abc" with versions 238 and 366
        // hashes "abc238366".
        String hash = JThirdPlatFormInterface.toHash(appKey + JCoreHelper.getJCoreSDKVersionInt() + JCoreHelper.getJPushSDKVersionInt());
        if (TextUtils.isEmpty(storedHash)) {
            Sp.set(context, Key.ThirdPush_ClearFlag().set(hash));
            return false;
        } else if (TextUtils.isEmpty(hash)) {
            return true;
        } else {
            if (TextUtils.equals(storedHash, hash)) {
                return false;
            }
            Sp.set(context, Key.ThirdPush_ClearFlag().set(hash));
            return true;
        }
    }

    /**
     * Triggers lazy initialization, so the first call pays the cost of checkSupport.
     */
    public static boolean isSupported(Context context) {
        init(context);
        return supported;
    }

    /**
     * Two paths give true. A manufacturer of huawei, or honor without Honor push but with a
     * MagicUI/MagicOS ROM, also needs EMUI 4.1 or later, available HMS and a declared
     * HmsMessageService subclass. A manufacturer outside the listed names qualifies when Honor
     * push is unsupported and HMS plus the service are present; that path also sends report j10003
     * naming the manufacturer. Listed names that miss the first branch, honor included, get false.
     */
    private static boolean checkSupport(Context context) {
        String manufacturer = "";
        try {
            // Lowercased so the string comparisons below match regardless of case.
            manufacturer = Build.MANUFACTURER.toLowerCase();
        } catch (Throwable th) {
            Logger.w("HWPushHelper", "get manufacturer error:" + th);
        }
        if (TextUtils.isEmpty(manufacturer)) {
            return false;
        }
        // Conditions evaluate left to right, so isHonorPushSupported and isMagicUi only run for
        // honor devices.
        if ("huawei".equals(manufacturer) || ("honor".equals(manufacturer) && !isHonorPushSupported(context) && isMagicUi())) {
            // isHmsAvailable rethrows its failures as RuntimeException, which escapes checkSupport
            // and init and leaves initialized false.
            if (!isEmuiAtLeast41() || !isHmsAvailable(context) || !hasPushService(context)) {
                return false;
            }
            // HMS automatic initialization is turned off whenever support is reported.
            AutoInitHelper.setAutoInitEnabled(context, false);
            return true;
        } else if (!TextUtils.equals(manufacturer, "meizu") && !TextUtils.equals(manufacturer, "honor") && !TextUtils.equals(manufacturer, "oppo") && !TextUtils.equals(manufacturer, "realme") && !TextUtils.equals(manufacturer, "oneplus") && !TextUtils.equals(manufacturer, "vivo") && !TextUtils.equals(manufacturer, "xiaomi") && !TextUtils.equals(manufacturer, "blackshark")) {
            if (isHonorPushSupported(context)) {
                return false;
            }
            if (isHmsAvailable(context) && hasPushService(context)) {
                AutoInitHelper.setAutoInitEnabled(context, false);
                sendExceptionReport(context, "j10003", "hw: " + manufacturer);
                return true;
            }
        }
        return false;
    }

    /**
     * Calls HonorPushClient through reflection, so a missing or failing Honor library yields false
     * instead of an error; a null Boolean result also lands in the catch through the unboxing
     * exception.
     */
    private static boolean isHonorPushSupported(Context context) {
        try {
            Object client = HonorPushClient.class.getMethod("getInstance").invoke(null);
            boolean isSupport = (Boolean) HonorPushClient.class.getMethod("checkSupportHonorPush", Context.class).invoke(client, context);
            Logger.d("HWPushHelper", "isSupportHonorPush =" + isSupport);
            return isSupport;
        } catch (Throwable th) {
            Logger.e("HWPushHelper", " isSupportHonorPush error:" + th);
            return false;
        }
    }

    /**
     * Reads client/app_id from the AGConnect services configuration; any failure is logged and an
     * empty string returned.
     */
    private static String getAppIdFromJson(Context context) {
        String id = "";
        try {
            id = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
            Logger.kd("HWPushHelper", "get huawei appId from json:" + id);
        } catch (Throwable th) {
            Logger.kw("HWPushHelper", "get huawei appId from json error:" + th);
        }
        return id;
    }

    /**
     * A meta value written as "appid=12345" is reduced to "12345"; other values, including null
     * from getMetaData, pass through unchanged.
     */
    private static String getAppIdFromMeta(Context context) {
        String id = "";
        try {
            id = getMetaData(context, "com.huawei.hms.client.appid");
            if (!TextUtils.isEmpty(id) && id.startsWith("appid=")) {
                id = id.replace("appid=", "");
            }
        } catch (Throwable th) {
            Logger.w("HWPushHelper", "get huawei appId from meta error:" + th);
        }
        Logger.kd("HWPushHelper", "get huawei appId from meta - com.huawei.hms.client.appid value:" + id);
        return id;
    }

    /**
     * Writes the app id taken from the config bundle into the push_config_huawei preferences,
     * under the same key the manifest uses; nothing is written while appId is empty.
     */
    private static void saveAppIdToPrefs(Context context) {
        if (!TextUtils.isEmpty(appId)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("push_config_huawei", Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    editor.putString("com.huawei.hms.client.appid", appId);
                    editor.apply();
                    Logger.d("HWPushHelper", "update appkey config success");
                }
            }
        }
    }

    /**
     * Returns only the digits of the message, so "code 6003 failed" gives "6003"; a null message
     * gives an empty string.
     */
    public static String getErrorCode(Throwable th) {
        return stripNonDigits(th);
    }

    /**
     * Resolution order is the cached field, then the config bundle's HW_APPID, then the AGConnect
     * json, then the manifest meta. Null is returned only for a null context when nothing is
     * cached yet.
     */
    public static String getAppId(Context context) {
        if (!TextUtils.isEmpty(appId)) {
            return appId;
        }
        if (context == null) {
            Logger.ww("HWPushHelper", "getAppID error context was null");
            return null;
        }
        // An empty bundle value is not persisted, because saveAppIdToPrefs skips empty ids, and
        // the json and meta fallbacks below then run.
        if (configBundle != null) {
            appId = configBundle.getString("HW_APPID");
            Logger.d("HWPushHelper", "use config data, app_id: " + appId);
            saveAppIdToPrefs(context);
        }
        if (TextUtils.isEmpty(appId)) {
            appId = getAppIdFromJson(context);
            if (TextUtils.isEmpty(appId)) {
                appId = getAppIdFromMeta(context);
            }
        }
        return appId;
    }

    /**
     * Registers the token with the core through action_register_token, tagged with platform 2;
     * errors are only logged.
     */
    public static void sendToken(Context context, String token) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("token", token);
            bundle.putByte("platform", (byte) 2);
            JThirdPlatFormInterface.doAction(context, "action_register_token", bundle);
        } catch (Throwable th) {
            Logger.w("HWPushHelper", "sendToken error:" + th);
        }
    }

    /**
     * Builds a JSON extra with rom type 2, plugin version 5.7.0, the vendor version and the
     * caller's extra string, then dispatches action_send_exception. Every throwable is swallowed,
     * so reporting cannot raise into the caller.
     */
    private static void sendExceptionReport(Context context, String code, String extra) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("code", code);
            JSONObject json = new JSONObject();
            json.put("rom_type", String.valueOf(2));
            json.put("plugin_sdk_ver", "5.7.0");
            json.put("vendor_sdk_ver", getVendorVersion(context));
            json.put("extra", extra);
            bundle.putString("extra", json.toString());
            JThirdPlatFormInterface.doAction(context, "action_send_exception", bundle);
        } catch (Throwable unused) {
        }
    }

    /**
     * Reads a system property by reflection on the hidden SystemProperties class; returns an empty
     * string on any failure.
     */
    private static String getSystemProperty(String key) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            String value = (String) cls.getDeclaredMethod("get", String.class).invoke(cls, key);
            Logger.d("HWPushHelper", "get " + key + " version is:" + value);
            return value;
        } catch (Throwable th) {
            Logger.e("HWPushHelper", " get " + key + "wrong error:" + th.getMessage());
            return "";
        }
    }

    /**
     * A null message or any other throwable collapses to an empty string, which TokenTask treats
     * as no code to report.
     */
    private static String stripNonDigits(Throwable th) {
        try {
            return Pattern.compile(nonDigitPattern).matcher(th.getMessage()).replaceAll("").trim();
        } catch (Throwable unused) {
            return "";
        }
    }

    /**
     * True when the EMUI version property contains magicui or magicos in any letter case; an empty
     * property gives false.
     */
    private static boolean isMagicUi() {
        String emuiVersion = getSystemProperty("ro.build.version.emui");
        Logger.kd("HWPushHelper", "isEmotionOs name:" + emuiVersion);
        if (!TextUtils.isEmpty(emuiVersion)) {
            String lowerCase = emuiVersion.toLowerCase();
            if (lowerCase.contains("magicui") || lowerCase.contains("magicos")) {
                Logger.kd("HWPushHelper", "isEmotionOs true");
                return true;
            }
        }
        return false;
    }

    /**
     * Requires the app's own manifest to declare an enabled service that extends
     * HmsMessageService.
     */
    private static boolean hasPushService(Context context) {
        try {
            ServiceInfo service = findEnabledService(context, context.getPackageName(), HmsMessageService.class);
            if (service != null) {
                Logger.dd("HWPushHelper", "found service:" + service.name);
                return true;
            }
            Logger.ww("HWPushHelper", "AndroidManifest.xml missing service extends huawei's PushService");
            return false;
        } catch (Throwable th) {
            Logger.w("HWPushHelper", "checkService error:" + th);
            return false;
        }
    }

    /**
     * Loads each declared service class without initializing it, using the class loader of cls,
     * and returns the first enabled one that is a subclass of cls. Classes that fail to load are
     * skipped.
     */
    private static ServiceInfo findEnabledService(Context context, String packageName, Class cls) {
        if (context == null || TextUtils.isEmpty(packageName) || cls == null) {
            Logger.w("HWPushHelper", "Action - hasComponent, invalid param, context:" + context + ",packageName:" + packageName + ",cls:" + cls);
            return null;
        }
        try {
            PackageInfo packageInfo = JCoreHelper.getPackageInfo(context, packageName, PackageManager.GET_SERVICES);
            if (packageInfo != null) {
                ServiceInfo[] services = packageInfo.services;
                if (services != null && services.length != 0) {
                    for (ServiceInfo serviceInfo : services) {
                        try {
                            if (cls.isAssignableFrom(Class.forName(serviceInfo.name, false, cls.getClassLoader()))) {
                                if (serviceInfo.enabled) {
                                    return serviceInfo;
                                }
                            }
                        } catch (Throwable unused) {
                        }
                    }
                }
            }
        } catch (Throwable th) {
            Logger.w("HWPushHelper", "getReceiver error:" + th);
        }
        return null;
    }

    /**
     * Stores the bundle before calling init. If init already ran, only the stored bundle changes,
     * and getAppId reads it only while appId is still empty.
     */
    public static void setConfigAndInit(Context context, Bundle bundle) {
        configBundle = bundle;
        init(context);
    }

    /**
     * Always returns null; the token arrives asynchronously through TokenTask. With core SDK 238
     * or later and push SDK 366 or later the task goes to the core executor on the application
     * context; otherwise it runs on a new plain thread.
     */
    public static String requestToken(Context context, boolean needReport) {
        try {
            if (context == null) {
                Logger.d("HWPushHelper", "context is null");
                return null;
            }
            if (JCoreHelper.getJCoreSDKVersionInt() >= 238) {
                if (JCoreHelper.getJPushSDKVersionInt() >= 366) {
                    JCoreHelper.futureExecutor(context.getApplicationContext(), new TokenTask(context, needReport));
                    return null;
                }
            }
            new Thread(new TokenTask(context, needReport)).start();
            return null;
        } catch (Throwable th) {
            Logger.w("HWPushHelper", "get token error:" + th);
            return null;
        }
    }

    /**
     * Strips the emotionui_ prefix and compares the rest with 4.1. "EmotionUI_10.0.0" becomes
     * "10.0.0", which compares greater, so the result is true, while "EmotionUI_3.1" gives false.
     * A missing property or a reflection failure also gives false.
     */
    private static boolean isEmuiAtLeast41() {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            String emuiVersion = (String) cls.getDeclaredMethod("get", String.class).invoke(cls, "ro.build.version.emui");
            Logger.i("HWPushHelper", "get EMUI version is:" + emuiVersion);
            if (!TextUtils.isEmpty(emuiVersion)) {
                if (compareVersions(emuiVersion.toLowerCase().replace("emotionui_", ""), "4.1") < 0) {
                    return false;
                }
                return true;
            }
        } catch (Throwable th) {
            Logger.e("HWPushHelper", " getEMUIVersion error:" + th);
            return false;
        }
        return false;
    }

    /**
     * Result code 0 from HuaweiApiAvailability means available. Unlike the other checks, a failure
     * here is rethrown as RuntimeException instead of being answered with false.
     */
    private static boolean isHmsAvailable(Context context) {
        try {
            return HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context) == 0;
        } catch (Throwable th) {
            Logger.ee("HWPushHelper", "Please check *.jar files your project depends on, can't load class - com.huawei.hms.api.HuaweiApiAvailability \nerror:" + th);
            throw new RuntimeException("Please check *.jar files your project depends on.", th);
        }
    }

    /**
     * Splits on dots or underscores, pads the shorter array with nulls that count as 0, and
     * compares part by part as numbers. So "10.0" against "4.1" returns 1, and "4.1.0" equals
     * "4.1". A non-numeric part makes Long.parseLong throw, and the result falls back to plain
     * string comparison.
     */
    private static int compareVersions(String version1, String version2) {
        if (version1.equals(version2)) {
            return 0;
        }
        try {
            String[] parts1 = version1.split("[._]");
            String[] parts2 = version2.split("[._]");
            if (parts1.length > parts2.length) {
                parts2 = Arrays.copyOf(parts2, parts1.length);
            } else if (parts1.length < parts2.length) {
                parts1 = Arrays.copyOf(parts1, parts2.length);
            }
            int i = 0;
            while (i < parts1.length) {
                // Empty parts, such as the middle of "4..1", also count as 0.
                long diff = (TextUtils.isEmpty(parts1[i]) ? 0L : Long.parseLong(parts1[i])) - (TextUtils.isEmpty(parts2[i]) ? 0L : Long.parseLong(parts2[i]));
                if (diff > 0) {
                    return 1;
                }
                if (diff >= 0) {
                    i++;
                } else {
                    return -1;
                }
            }
            return 0;
        } catch (Throwable unused) {
            return version1.compareTo(version2);
        }
    }

    /**
     * Forwards a notification tap to the core through the given action, with platform 2, the
     * notification id and the data string of the parsed intent URI. A null notification, empty
     * action, empty URI or intent without data stops early. Any exception, including a malformed
     * URI, is logged.
     */
    public static void handleNotificationIntent(Context context, RemoteMessage.Notification notification, String action) {
        try {
            if (notification == null) {
                Logger.d("HWPushHelper", "notification is null");
            } else if (TextUtils.isEmpty(action)) {
            } else {
                String intentUri = notification.getIntentUri();
                if (TextUtils.isEmpty(intentUri)) {
                    Logger.ww("HWPushHelper", "intentUri is null");
                    return;
                }
                Logger.dd("HWPushHelper", "intentUri is :" + intentUri);
                Intent parsedIntent = Intent.parseUri(intentUri, 0);
                // dataString below is read from this copy of the parsed intent.
                Intent intent = new Intent(parsedIntent);
                parsedIntent.addCategory("android.intent.category.BROWSABLE");
                parsedIntent.setComponent(null);
                parsedIntent.setSelector(null);
                String dataString = intent.getDataString();
                if (TextUtils.isEmpty(dataString)) {
                    Logger.ww("HWPushHelper", "content is null");
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putByte("platform", (byte) 2);
                bundle.putInt("noti_id", notification.getNotifyId());
                bundle.putString("data", dataString);
                JThirdPlatFormInterface.doAction(context, action, bundle);
            }
        } catch (Throwable th) {
            Logger.w("HWPushHelper", "doHWPushMessage error:" + th);
        }
    }

    /**
     * Background job scheduled by requestToken, either on the core executor or on its own thread.
     */
    public static class TokenTask extends BaseTask {
        Context context;
        boolean needReport;

        public TokenTask(Context context, boolean needReport) {
            this.context = context;
            // name is inherited from BaseTask.
            this.name = "TokenTask";
            this.needReport = needReport;
        }

        @Override
        public void execute() {
            try {
                if (this.context == null) {
                    Logger.d("HWPushHelper", "context is null");
                    return;
                }
                String appId = HuaweiPushHelper.getAppId(this.context);
                Logger.ki("HWPushHelper", "get huawei appId:" + appId);
                String token = HmsInstanceId.getInstance(this.context).getToken(appId, "HCM");
                Logger.ki("HWPushHelper", "get huawei token:" + token);
                Logger.ki("HWPushHelper", "isNeedReport:" + this.needReport);
                // Reached even when the returned token is empty, so "0" is reported without a
                // token being registered.
                HuaweiPushHelper.reportError(this.context, "0");
                if (this.needReport && !TextUtils.isEmpty(token)) {
                    HuaweiPushHelper.sendToken(this.context, token);
                }
            } catch (Throwable th) {
                String errorCode = HuaweiPushHelper.getErrorCode(th);
                if (!TextUtils.isEmpty(errorCode)) {
                    HuaweiPushHelper.reportError(this.context, errorCode);
                }
                Logger.kw("HWPushHelper", "get huawei token error:" + th.getMessage());
            }
        }
    }
}
