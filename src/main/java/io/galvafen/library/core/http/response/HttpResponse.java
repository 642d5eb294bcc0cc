package io.galvafen.library.core.http.response;

import io.galvafen.library.util.gson.GsonUtils;

/**
 * HTTP 响应
 * Holds the response body as text.
 */
public class HttpResponse {
    private String response;

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    /**
     * The body parsed by GsonUtils into the given class.
     */
    public <T> T convert(Class<T> clazz) {
        return GsonUtils.fromJson(response, clazz);
    }

    @Override
    public String toString() {
        return response;
    }
}
