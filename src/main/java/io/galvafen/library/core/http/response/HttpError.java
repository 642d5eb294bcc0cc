package io.galvafen.library.core.http.response;

/**
 * HTTP 错误
 * A failed request: a code (the HTTP status, or the server's error code set by an interceptor),
 * a message for the user and the response body, if any. Interceptors throw it to turn a
 * response into a failure.
 */
public class HttpError extends Exception {
    private int code;
    private String message;
    private String response;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
