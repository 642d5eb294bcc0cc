package io.galvafen.library.core.http.interceptor;

import io.galvafen.library.core.http.response.HttpError;
import io.galvafen.library.core.http.response.HttpResponse;

/**
 * 全局拦截器
 * response() sees every successful response before the listener and may throw an HttpError to
 * turn it into a failure; error() sees every failure and returns the error to deliver.
 */
public interface HttpInterceptor {

    HttpResponse response(HttpResponse response) throws HttpError;

    HttpError error(HttpError httpError);
}
