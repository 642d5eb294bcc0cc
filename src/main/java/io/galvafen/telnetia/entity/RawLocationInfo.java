package io.galvafen.telnetia.entity;

import com.google.gson.JsonObject;

import io.galvafen.telnetia.dto.BaseDTO;

/**
 * A reply whose result is read key by key: the place names of a location, or the order states.
 */
public class RawLocationInfo extends BaseDTO {

    private JsonObject result;

    public JsonObject getResult() {
        return result;
    }
}
