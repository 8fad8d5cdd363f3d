/*
 * Shares one Gson instance built with default settings and wraps its toJson and fromJson, so every
 * caller serialises with the same configuration.
 */
package cn.valririo.www.util;

import com.google.gson.Gson;

/**
 * 应用共用的 Gson。
 */
public class GsonUtils {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return GSON.fromJson(json, classOfT);
    }
}
