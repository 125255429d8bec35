// Stand-in for the AGConnect SDK's config (not served here): reads agconnect-services.json from the
// app's assets and walks its objects along a slash-separated path.
package com.huawei.agconnect.config;

import android.content.Context;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class AGConnectServicesConfig {
    private final JSONObject json;

    private AGConnectServicesConfig(JSONObject json) {
        this.json = json;
    }

    public static AGConnectServicesConfig fromContext(Context context) throws Exception {
        try (InputStream in = context.getAssets().open("agconnect-services.json")) {
            return new AGConnectServicesConfig(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
    }

    public String getString(String path) {
        String[] parts = path.split("/");
        JSONObject node = json;
        for (int i = 0; i < parts.length - 1 && node != null; i++) {
            node = node.optJSONObject(parts[i]);
        }
        return node == null ? "" : node.optString(parts[parts.length - 1]);
    }
}
