// Stand-in for the push core's cache key (the host that loads the helper): a name and a string value.
package cn.jpush.android.cache;

public final class Key {
    final String name;
    String value;

    private Key(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public static Key ThirdPush_ClearFlag() {
        return new Key("ThirdPush_ClearFlag", "");
    }

    public Key set(String value) {
        this.value = value;
        return this;
    }
}
