/*
 * Public fields only; result.calendar_items maps string keys to Gson JsonArray values that are
 * left unparsed.
 */
package io.galvafen.telnetia.dto;

import com.google.gson.JsonArray;

import java.util.Map;

/**
 * 万年历的json解析DTO
 */
public class CalendarDTO {

    public Result result;

    public class Result {

        public Map<String, JsonArray> calendar_items;
    }
}
