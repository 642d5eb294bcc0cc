package io.galvafen.library.util.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.galvafen.library.util.date.DateLong;

import java.lang.reflect.Type;

/**
 * Gson 工具类
 * One shared Gson that reads and writes DateLong through DateLongFormatter.
 */
public class GsonUtils {
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(DateLong.class, new DateLongFormatter())
            .create();

    /**
     * null for a null or empty json.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
