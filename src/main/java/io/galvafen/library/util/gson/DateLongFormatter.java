/*
 * Gson adapter for DateLong that keeps whole seconds in JSON and milliseconds in the object. A
 * value read by deserialize and written back by serialize therefore returns the same number of
 * seconds.
 */
package io.galvafen.library.util.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import io.galvafen.library.util.date.DateLong;

import java.lang.reflect.Type;

/**
 * gson 时间戳类型转换
 *
 */
public class DateLongFormatter implements JsonDeserializer<DateLong>, JsonSerializer<DateLong> {
    private static final String TAG = DateLongFormatter.class.getName();

    @Override
    public DateLong deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        long value = json.getAsLong();
        // Scales seconds to milliseconds, so JSON 1500 becomes DateLong(1500000).
        return new DateLong(value * 1000);
    }


    /**
     * Integer division drops any sub-second part, so 1500999 ms is written as 1500.
     */
    @Override
    public JsonElement serialize(DateLong date, Type type, JsonSerializationContext context) {
        // Writes getTime() divided by 1000, matching the seconds read by deserialize.
        return new JsonPrimitive(date.getTime() / 1000);
    }
}
