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
    private static String nonDigitPattern = "[^0-9]";
    private static boolean initialized = false;
    private static boolean supported = false;
    private static String appId = "";
    private static Bundle metaData;
    private static String version = "";
    private static Bundle configBundle;

    public static void reportError(Context context, String str) {
        reportCode(context, str);
    }

    private static String getMetaData(Context context, String str) {
        try {
            // The manifest meta-data is read once and cached for the life of the process. This
            // method returns null when ApplicationInfo is null, and "" when the key is missing,
            // the value is null or the lookup throws.
            if (metaData == null) {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo == null) {
                    Logger.w("HWPushHelper", "metadata: Can not get metaData from ApplicationInfo");
                    return null;
                }
                metaData = applicationInfo.metaData;
            }
            if (metaData != null) {
                Object obj = metaData.get(str);
                if (obj != null) {
                    return String.valueOf(obj);
                }
            } else {
                Logger.w("HWPushHelper", "NO meta data defined in manifest.");
            }
        } catch (Throwable th) {
            Logger.w("HWPushHelper", "get  meta error:" + th);
        }
        return "";
    }

    private static void reportCode(Context context, String str) {
        sendExceptionReport(context, str, "");
    }

    public static byte getPlatform(Context context) {
        return 2;
    }

    public static String getVendorVersion(Context context) {
        if (!TextUtils.isEmpty(version)) {
            return version;
        }
        try {
            // This expects a value of the form "name:version" and keeps the text after the first
            // colon. With no colon, or a null result that becomes "null", indexing [1] throws. The
            // version then stays "" and is retried on the next call.
            version = String.valueOf(getMetaData(context, "com.huawei.hms.client.service.name:push")).split(":")[1];
        } catch (Throwable th) {
            Logger.w("HWPushHelper", "get huawei version from meta error:" + th);
        }
        return version;
    }

    /**
     * The support result is computed once per process. A null context leaves initialized false, so
     * a later call with a context can still run the check.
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

    public static boolean shouldClearRid(Context context) {
        String appKey = JCoreHelper.getAppKey(context);
        if (TextUtils.isEmpty(appKey)) {
            Logger.ii("HWPushHelper", "jpush appkey is empty,need not clear plugin rid");
            return false;
        }
        String str = Sp.get(context, Key.ThirdPush_ClearFlag());
        // The stored flag is a hash of the app key plus the JCore and JPush version numbers.
        // Changing the key or upgrading either SDK changes the hash.
        String hash = JThirdPlatFormInterface.toHash(appKey + JCoreHelper.getJCoreSDKVersionInt() + JCoreHelper.getJPushSDKVersionInt());
        // On the first run the hash is stored and false is returned. Only a later mismatch returns
        // true, and the new hash is saved so the next call returns false.
        if (TextUtils.isEmpty(str)) {
            Sp.set(context, Key.ThirdPush_ClearFlag().set(hash));
            return false;
        } else if (TextUtils.isEmpty(hash)) {
            return true;
        } else {
            if (TextUtils.equals(str, hash)) {
                return false;
            }
            Sp.set(context, Key.ThirdPush_ClearFlag().set(hash));
            return true;
        }
    }

    public static boolean isSupported(Context context) {
        init(context);
        return supported;
    }

    private static boolean checkSupport(Context context) {
        String str = "";
        try {
            str = Build.MANUFACTURER.toLowerCase();
        } catch (Throwable th) {
            Logger.w("HWPushHelper", "get manufacturer error:" + th);
        }
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // Devices branded huawei always take the HMS path. Devices branded honor take it only when
        // Honor push is not supported and the ROM reports MagicUI/MagicOS. Either way, the device
        // also needs EMUI 4.1 or newer, usable HMS, and an enabled HmsMessageService subclass in
        // the manifest.
        if ("huawei".equals(str) || ("honor".equals(str) && !isHonorPushSupported(context) && isMagicUi())) {
            if (!isEmuiAtLeast41() || !isHmsAvailable(context) || !hasPushService(context)) {
                return false;
            }
            // Automatic token generation is turned off, so a token is produced only when
            // requestToken runs TokenTask.
            AutoInitHelper.setAutoInitEnabled(context, false);
            return true;
        } else if (!TextUtils.equals(str, "meizu") && !TextUtils.equals(str, "honor") && !TextUtils.equals(str, "oppo") && !TextUtils.equals(str, "realme") && !TextUtils.equals(str, "oneplus") && !TextUtils.equals(str, "vivo") && !TextUtils.equals(str, "xiaomi") && !TextUtils.equals(str, "blackshark")) {
            if (isHonorPushSupported(context)) {
                return false;
            }
            if (isHmsAvailable(context) && hasPushService(context)) {
                AutoInitHelper.setAutoInitEnabled(context, false);
                // An unlisted manufacturer that ends up on HMS is reported with code j10003 and
                // the lowercased manufacturer name, e.g. "hw: somebrand".
                sendExceptionReport(context, "j10003", "hw: " + str);
                return true;
            }
        }
        return false;
    }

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

    private static String getAppIdFromJson(Context context) {
        String str = "";
        try {
            str = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
            Logger.kd("HWPushHelper", "get huawei appId from json:" + str);
        } catch (Throwable th) {
            Logger.kw("HWPushHelper", "get huawei appId from json error:" + th);
        }
        return str;
    }

    private static String getAppIdFromMeta(Context context) {
        String str = "";
        try {
            str = getMetaData(context, "com.huawei.hms.client.appid");
            if (!TextUtils.isEmpty(str) && str.startsWith("appid=")) {
                // This strips an "appid=" prefix, so "appid=12345" becomes "12345".
                str = str.replace("appid=", "");
            }
        } catch (Throwable th) {
            Logger.w("HWPushHelper", "get huawei appId from meta error:" + th);
        }
        Logger.kd("HWPushHelper", "get huawei appId from meta - com.huawei.hms.client.appid value:" + str);
        return str;
    }

    private static void saveAppIdToPrefs(Context context) {
        if (!TextUtils.isEmpty(appId)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("push_config_huawei", Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                if (edit != null) {
                    edit.putString("com.huawei.hms.client.appid", appId);
                    edit.apply();
                    Logger.d("HWPushHelper", "update appkey config success");
                }
            }
        }
    }

    public static String getErrorCode(Throwable th) {
        return stripNonDigits(th);
    }

    /**
     * The app ID is looked up in this order: the config bundle's HW_APPID, then client/app_id from
     * the AGConnect config, then the manifest meta-data. Only a non-empty result is cached. A
     * config bundle set after a successful lookup is therefore ignored. A null context returns
     * null, not "".
     */
    public static String getAppId(Context context) {
        if (!TextUtils.isEmpty(appId)) {
            return appId;
        }
        if (context == null) {
            Logger.ww("HWPushHelper", "getAppID error context was null");
            return null;
        }
        if (configBundle != null) {
            appId = configBundle.getString("HW_APPID");
            Logger.d("HWPushHelper", "use config data, app_id: " + appId);
            // This is written to prefs only when the bundle supplied a non-empty HW_APPID.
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

    public static void sendToken(Context context, String str) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("token", str);
            bundle.putByte("platform", (byte) 2);
            JThirdPlatFormInterface.doAction(context, "action_register_token", bundle);
        } catch (Throwable th) {
            Logger.w("HWPushHelper", "sendToken error:" + th);
        }
    }

    private static void sendExceptionReport(Context context, String str, String str2) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("code", str);
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("rom_type", String.valueOf(2));
            jSONObject.put("plugin_sdk_ver", "5.7.0");
            jSONObject.put("vendor_sdk_ver", getVendorVersion(context));
            jSONObject.put("extra", str2);
            bundle.putString("extra", jSONObject.toString());
            // Report failures are swallowed so that reporting can never interrupt registration.
            JThirdPlatFormInterface.doAction(context, "action_send_exception", bundle);
        } catch (Throwable unused) {
        }
    }

    private static String getSystemProperty(String str) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            // This reads a system property through reflection. Any failure, including a missing
            // class, yields "".
            String str2 = (String) cls.getDeclaredMethod("get", String.class).invoke(cls, str);
            Logger.d("HWPushHelper", "get " + str + " version is:" + str2);
            return str2;
        } catch (Throwable th) {
            Logger.e("HWPushHelper", " get " + str + "wrong error:" + th.getMessage());
            return "";
        }
    }

    private static String stripNonDigits(Throwable th) {
        try {
            // A null message makes matcher throw, and the catch below turns that into "".
            return Pattern.compile(nonDigitPattern).matcher(th.getMessage()).replaceAll("").trim();
        } catch (Throwable unused) {
            return "";
        }
    }

    private static boolean isMagicUi() {
        String systemProperty = getSystemProperty("ro.build.version.emui");
        Logger.kd("HWPushHelper", "isEmotionOs name:" + systemProperty);
        if (!TextUtils.isEmpty(systemProperty)) {
            String lowerCase = systemProperty.toLowerCase();
            if (lowerCase.contains("magicui") || lowerCase.contains("magicos")) {
                Logger.kd("HWPushHelper", "isEmotionOs true");
                return true;
            }
        }
        return false;
    }

    private static boolean hasPushService(Context context) {
        try {
            ServiceInfo findEnabledService = findEnabledService(context, context.getPackageName(), HmsMessageService.class);
            if (findEnabledService != null) {
                Logger.dd("HWPushHelper", "found service:" + findEnabledService.name);
                return true;
            }
            Logger.ww("HWPushHelper", "AndroidManifest.xml missing service extends huawei's PushService");
            return false;
        } catch (Throwable th) {
            Logger.w("HWPushHelper", "checkService error:" + th);
            return false;
        }
    }

    private static ServiceInfo findEnabledService(Context context, String str, Class cls) {
        if (context == null || TextUtils.isEmpty(str) || cls == null) {
            Logger.w("HWPushHelper", "Action - hasComponent, invalid param, context:" + context + ",packageName:" + str + ",cls:" + cls);
            return null;
        }
        try {
            PackageInfo packageInfo = JCoreHelper.getPackageInfo(context, str, PackageManager.GET_SERVICES);
            if (packageInfo != null) {
                ServiceInfo[] serviceInfoArr = packageInfo.services;
                if (serviceInfoArr != null && serviceInfoArr.length != 0) {
                    for (ServiceInfo serviceInfo : serviceInfoArr) {
                        try {
                            // The declared service class is loaded without initialising it.
                            // Entries that cannot be loaded are skipped. Only an enabled subclass
                            // of cls counts.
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
     * The bundle must be set before init, and before the first getAppId, for HW_APPID to take
     * effect.
     */
    public static void setConfigAndInit(Context context, Bundle bundle) {
        configBundle = bundle;
        init(context);
    }

    public static String requestToken(Context context, boolean needReport) {
        try {
            if (context == null) {
                Logger.d("HWPushHelper", "context is null");
                return null;
            }
            // The JCore executor is used only when JCore is at least 238 and JPush is at least
            // 366. Otherwise a plain thread runs the task. The method always returns null, and the
            // token arrives asynchronously through sendToken.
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

    private static boolean isEmuiAtLeast41() {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            String str = (String) cls.getDeclaredMethod("get", String.class).invoke(cls, "ro.build.version.emui");
            Logger.i("HWPushHelper", "get EMUI version is:" + str);
            if (!TextUtils.isEmpty(str)) {
                // "EmotionUI_4.1" lowercases to "emotionui_4.1" and is stripped to "4.1". That
                // equals "4.1", so it counts as supported. A blank property falls through and
                // returns false.
                if (compareVersions(str.toLowerCase().replace("emotionui_", ""), "4.1") < 0) {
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

    private static boolean isHmsAvailable(Context context) {
        try {
            // An error code of 0 means HMS is usable. Any other result means it is not. If the HMS
            // classes cannot be loaded, this throws a RuntimeException instead of returning false.
            // That exception passes through checkSupport and init, so initialized stays false and
            // the check runs again on the next call.
            return HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context) == 0;
        } catch (Throwable th) {
            Logger.ee("HWPushHelper", "Please check *.jar files your project depends on, can't load class - com.huawei.hms.api.HuaweiApiAvailability \nerror:" + th);
            throw new RuntimeException("Please check *.jar files your project depends on.", th);
        }
    }

    /**
     * Returns a negative, zero or positive value, like compareTo. Parts are split on '.' or '_',
     * and the shorter array is padded with nulls, which count as 0. For example, "9.1.0" against
     * "4.1" compares 9 with 4 and returns 1, and "4.1" against "4.1.0" returns 0.
     */
    private static int compareVersions(String str, String str2) {
        if (str.equals(str2)) {
            return 0;
        }
        try {
            String[] split = str.split("[._]");
            String[] split2 = str2.split("[._]");
            if (split.length > split2.length) {
                split2 = Arrays.copyOf(split2, split.length);
            } else if (split.length < split2.length) {
                split = Arrays.copyOf(split, split2.length);
            }
            int i = 0;
            while (i < split.length) {
                long parseLong = (TextUtils.isEmpty(split[i]) ? 0L : Long.parseLong(split[i])) - (TextUtils.isEmpty(split2[i]) ? 0L : Long.parseLong(split2[i]));
                if (parseLong > 0) {
                    return 1;
                }
                if (parseLong >= 0) {
                    i++;
                } else {
                    return -1;
                }
            }
            return 0;
        } catch (Throwable unused) {
            // If any part is not a number, Long.parseLong throws and the plain string ordering is
            // used. For example, "magicui_6.1" against "4.1" is positive because 'm' sorts after
            // '4'.
            return str.compareTo(str2);
        }
    }

    public static void handleNotificationIntent(Context context, RemoteMessage.Notification notification, String str) {
        try {
            if (notification == null) {
                Logger.d("HWPushHelper", "notification is null");
            } else if (TextUtils.isEmpty(str)) {
            } else {
                String intentUri = notification.getIntentUri();
                if (TextUtils.isEmpty(intentUri)) {
                    Logger.ww("HWPushHelper", "intentUri is null");
                    return;
                }
                Logger.dd("HWPushHelper", "intentUri is :" + intentUri);
                Intent parseUri = Intent.parseUri(intentUri, 0);
                // The data string is read from this copy, which is taken before the category,
                // component and selector are changed below.
                Intent intent = new Intent(parseUri);
                parseUri.addCategory("android.intent.category.BROWSABLE");
                parseUri.setComponent(null);
                parseUri.setSelector(null);
                String dataString = intent.getDataString();
                // A URI without data is not forwarded, since the data string is the payload sent
                // on.
                if (TextUtils.isEmpty(dataString)) {
                    Logger.ww("HWPushHelper", "content is null");
                    return;
                }
                Bundle bundle = new Bundle();
                // Platform byte 2 matches getPlatform and the value used in sendToken and the
                // exception report.
                bundle.putByte("platform", (byte) 2);
                bundle.putInt("noti_id", notification.getNotifyId());
                bundle.putString("data", dataString);
                JThirdPlatFormInterface.doAction(context, str, bundle);
            }
        } catch (Throwable th) {
            Logger.w("HWPushHelper", "doHWPushMessage error:" + th);
        }
    }

    public static class TokenTask extends BaseTask {
        Context context;
        boolean needReport;

        public TokenTask(Context context, boolean needReport) {
            this.context = context;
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
                String str = HmsInstanceId.getInstance(this.context).getToken(appId, "HCM");
                Logger.ki("HWPushHelper", "get huawei token:" + str);
                Logger.ki("HWPushHelper", "isNeedReport:" + this.needReport);
                // Code "0" is reported after every successful getToken call, even when the token
                // is empty or is not forwarded.
                HuaweiPushHelper.reportError(this.context, "0");
                // The token is forwarded only when the caller asked for a report and HMS returned
                // a non-empty token.
                if (this.needReport && !TextUtils.isEmpty(str)) {
                    HuaweiPushHelper.sendToken(this.context, str);
                }
            } catch (Throwable th) {
                // Only the digits of the exception message are kept. For example, "907135000:
                // arguments invalid" gives "907135000". A message with no digits, or a null
                // message, gives "", and nothing is reported.
                String errorCode = HuaweiPushHelper.getErrorCode(th);
                if (!TextUtils.isEmpty(errorCode)) {
                    HuaweiPushHelper.reportError(this.context, errorCode);
                }
                Logger.kw("HWPushHelper", "get huawei token error:" + th.getMessage());
            }
        }
    }
}
