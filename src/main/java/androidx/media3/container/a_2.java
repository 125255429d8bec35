package androidx.media3.container;

import cn.jpush.android.helper.Logger;

/** Outlined logging calls of HuaweiPushHelper: the message with the throwable appended, under the tag. */
public final class a_2 {
    private a_2() {
    }

    public static void D(String str, String tag, Throwable th) {
        Logger.w(tag, str + th);
    }

    public static void B(Throwable th, StringBuilder sb, String tag) {
        Logger.w(tag, sb.append(th).toString());
    }

    public static void z(Throwable th, StringBuilder sb, String tag) {
        B(th, sb, tag);
    }
}
