/*
 * Every caller gets the same HttpService, so they share its headers and threads.
 */
package io.galvafen.library.core.http;

/**
 * 网络请求工厂
 */
public class HttpFactory {
    private static final HttpService HTTP_SERVICE = new HttpService();

    public static HttpService getHttpService() {
        return HTTP_SERVICE;
    }
}
