/*
 * HttpService sends each constant's name() as the request method.
 */
package io.galvafen.library.core.http.request;

/**
 * HTTP 请求方式
 */
public enum HttpMethod {
    GET,
    POST
}
