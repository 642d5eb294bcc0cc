package io.galvafen.library.core.http.base;

import io.galvafen.library.core.http.response.HttpError;
import io.galvafen.library.core.http.response.HttpResponse;

/**
 * 请求回调
 * HttpService calls, on the main thread, onStart(), then handleResponse or handleError, then
 * onFinish().
 */
public abstract class HttpListener {

    public void onStart() {
    }

    public abstract void handleResponse(HttpResponse response);

    public abstract void handleError(HttpError error);

    public void onFinish() {
    }
}
