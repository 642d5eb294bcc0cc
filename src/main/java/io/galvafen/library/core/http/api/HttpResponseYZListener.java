package io.galvafen.library.core.http.api;

/**
 * The listener type of the jianyin program's requests; it behaves as HttpResponseListener.
 */
public abstract class HttpResponseYZListener extends HttpResponseListener {
}
