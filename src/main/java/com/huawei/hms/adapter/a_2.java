package com.huawei.hms.adapter;

/** Outlined StringBuilder start of HuaweiPushHelper. */
public final class a_2 {
    private a_2() {
    }

    public static StringBuilder c(String str) {
        return new StringBuilder(str);
    }
}
