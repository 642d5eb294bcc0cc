package io.galvafen.library.core.http.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL 构造器
 * Appends UTF-8 url-encoded query parameters to a URL; the URL itself is kept as given.
 */
public class URLBuilder {
    private final String url;
    private final StringBuilder query = new StringBuilder();

    public URLBuilder(String url) {
        this.url = url;
    }

    /**
     * Adds key=value to the query; a null value is sent as an empty one.
     */
    public URLBuilder append(String key, String value) {
        if (query.length() > 0) {
            query.append('&');
        }
        query.append(encode(key)).append('=').append(encode(value));
        return this;
    }

    /**
     * The URL with the appended parameters after "?" (or after "&" when the URL already has a
     * query).
     */
    public String build() {
        if (query.length() == 0) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    /**
     * UTF-8 form encoding of a value; null becomes "".
     */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
