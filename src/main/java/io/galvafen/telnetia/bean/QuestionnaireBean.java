package io.galvafen.telnetia.bean;

import com.google.gson.JsonElement;

import io.galvafen.telnetia.dto.BaseDTO;

/**
 * Reply of the withdrawal calls. result is kept as raw JSON; its text is parsed again into the
 * bean the caller needs.
 */
public class QuestionnaireBean extends BaseDTO {

    private JsonElement result;

    public JsonElement getResult() {
        return result;
    }
}
