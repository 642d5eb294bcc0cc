package io.galvafen.library.core.http.request;

import io.galvafen.library.core.http.util.URLBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * HTTP 请求
 * A URL, a method and the text fields of a POST body, sent by HttpService. The fields go out as
 * application/x-www-form-urlencoded UTF-8, in the order they were added.
 */
public class HttpRequest {
    private final String url;
    private final HttpMethod method;
    private final List<String[]> textBody = new ArrayList<String[]>();
    private volatile boolean cancelled = false;

    public HttpRequest(String url, HttpMethod method) {
        this.url = url;
        this.method = method;
    }

    /**
     * Uses builder.build(), so the query parameters appended so far are part of the URL.
     */
    public HttpRequest(URLBuilder builder, HttpMethod method) {
        this(builder.build(), method);
    }

    /**
     * Adds a body field; a null value is sent as an empty one.
     */
    public void addTextBody(String name, String value) {
        textBody.add(new String[]{name, value});
    }

    /**
     * Adds one field per element, all under the same name.
     */
    public void addTextBody(String name, String[] values) {
        for (String value : values) {
            addTextBody(name, value);
        }
    }

    /**
     * A request cancelled before HttpService starts it is never sent and its listener is not
     * called. A request already under way still completes.
     */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public String getUrl() {
        return url;
    }

    public HttpMethod getMethod() {
        return method;
    }

    /**
     * The body fields encoded as name=value pairs joined by "&".
     */
    public String encodeTextBody() {
        StringBuilder sb = new StringBuilder();
        for (String[] field : textBody) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLBuilder.encode(field[0])).append('=').append(URLBuilder.encode(field[1]));
        }
        return sb.toString();
    }
}
