package unnamed;

/** Outlined string concatenation of HuaweiPushHelper. */
public final class StringBuilders {
    private StringBuilders() {
    }

    public static StringBuilder concat(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c);
    }
}
