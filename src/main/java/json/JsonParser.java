package json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.util.GsonUtils;

/**
 * Reads one field of a JSON object text with Gson.
 */
public class JsonParser {
    /** The value under key parsed as clazz; null when the text, the key or the value is missing. */
    public static <T> T getObject(String json, String key, Class<T> clazz) {
        JsonElement value = field(json, key);
        return value == null ? null : GsonUtils.getGson().fromJson(value, clazz);
    }

    public static <T> T parseObject(String json, String key, Class<T> clazz) {
        return getObject(json, key, clazz);
    }

    public static <T> T parseField(String json, String key, Class<T> clazz) {
        return getObject(json, key, clazz);
    }

    /** The array under key parsed as a list of clazz; empty when missing. */
    public static <T> List<T> parseList(String json, String key, Class<T> clazz) {
        JsonElement value = field(json, key);
        if (value == null || !value.isJsonArray()) {
            return new ArrayList<>();
        }
        return GsonUtils.getGson().fromJson(value, TypeToken.getParameterized(List.class, clazz).getType());
    }

    private static JsonElement field(String json, String key) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        JsonElement root = com.google.gson.JsonParser.parseString(json);
        if (!root.isJsonObject()) {
            return null;
        }
        JsonElement value = ((JsonObject) root).get(key);
        return value == null || value.isJsonNull() ? null : value;
    }
}
