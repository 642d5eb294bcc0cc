/*
 * Holds one list for the whole process, which HttpService walks on its worker threads after each
 * request.
 */
package io.galvafen.library.core.http.interceptor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 拦截器管理
 * The global interceptors, applied by HttpService in the order they were added.
 */
public class HttpInterceptorManager {
    private static final HttpInterceptorManager INSTANCE = new HttpInterceptorManager();
    /**
     * Copy-on-write: adding while requests iterate is allowed. A running pass keeps the old list,
     * and the new interceptor applies to later requests.
     */
    private final List<HttpInterceptor> interceptors = new CopyOnWriteArrayList<HttpInterceptor>();

    public static HttpInterceptorManager getInstance() {
        return INSTANCE;
    }

    public void addInterceptor(HttpInterceptor interceptor) {
        interceptors.add(interceptor);
    }

    public List<HttpInterceptor> getInterceptors() {
        return interceptors;
    }
}
