/*
 * Runs each request on a worker thread in a fixed order. sendRequest first copies the shared
 * headers under the object's lock. On a pool thread it checks for cancellation and posts onStart
 * to the main handler. It then opens the connection, writes a POST body and reads the status and
 * body. Finally it runs the global interceptor chain and posts the result and then onFinish.
 * Headers set with addHeader after a sendRequest call do not reach that request.
 */
package io.galvafen.library.core.http;

import io.galvafen.library.BaseContext;
import io.galvafen.library.core.http.base.HttpListener;
import io.galvafen.library.core.http.interceptor.HttpInterceptor;
import io.galvafen.library.core.http.interceptor.HttpInterceptorManager;
import io.galvafen.library.core.http.request.HttpMethod;
import io.galvafen.library.core.http.request.HttpRequest;
import io.galvafen.library.core.http.response.HttpError;
import io.galvafen.library.core.http.response.HttpResponse;
import io.galvafen.library.util.log.GLog;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求服务
 * Sends requests with HttpURLConnection on a small thread pool, with the global headers as they
 * were when sendRequest was called. Successful bodies pass through the global interceptors'
 * response(), failures through their error(); the listener is then called on the main thread.
 */
public class HttpService {
    private static final Logger logger = LoggerFactory.getLogger(HttpService.class);
    /**
     * Timeouts are in ms. An expired timeout is an IOException, so the listener gets the
     * network-failure HttpError.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;
    /**
     * Guarded by this. It keeps names in the order first put, and they are set on each connection
     * in that order.
     */
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    /**
     * Up to four requests run at once; the rest wait in the pool's unbounded queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4);

    /**
     * Sets a header sent with every later request; a second call for a name replaces its value.
     */
    public synchronized void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * Sends the request in the background; the listener may be null.
     */
    public void sendRequest(final HttpRequest request, final HttpListener listener) {
        final Map<String, String> requestHeaders;
        synchronized (this) {
            // The copy is taken under the lock that addHeader uses, so the worker reads a fixed
            // snapshot even if headers change later.
            requestHeaders = new LinkedHashMap<String, String>(headers);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Cancellation is checked only here, when a pool thread picks the task up. A later
                // cancel() stops neither the connection nor the callbacks.
                if (request.isCancelled()) {
                    logger.d("cancelled before sending: " + request.getUrl());
                    return;
                }
                // Each callback is its own post to the main Looper, which runs posts in order. So
                // onStart comes first, then the result, then onFinish.
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart();
                    }
                }, listener);
                try {
                    HttpResponse response = execute(request, requestHeaders);
                    // Each interceptor gets the previous one's output, on the worker thread. If
                    // one throws, the rest are skipped and the error chain below runs instead.
                    for (HttpInterceptor interceptor : HttpInterceptorManager.getInstance().getInterceptors()) {
                        response = interceptor.response(response);
                    }
                    final HttpResponse result = response;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.handleResponse(result);
                        }
                    }, listener);
                } catch (HttpError error) {
                    // The error chain sees network failures, non-2xx statuses and errors thrown by
                    // a response interceptor.
                    for (HttpInterceptor interceptor : HttpInterceptorManager.getInstance().getInterceptors()) {
                        error = interceptor.error(error);
                    }
                    final HttpError result = error;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.handleError(result);
                        }
                    }, listener);
                }
                // This is reached after either branch, so onFinish always follows the result
                // callback.
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish();
                    }
                }, listener);
            }
        });
    }

    /**
     * With a null listener nothing is posted: the request still runs, but its outcome is dropped.
     */
    private void post(Runnable runnable, HttpListener listener) {
        if (listener != null) {
            BaseContext.handler().post(runnable);
        }
    }

    /**
     * Sends the request and reads the body. A status outside 2xx, or a network failure, is thrown
     * as an HttpError (code = HTTP status, response = the error body).
     */
    private HttpResponse execute(HttpRequest request, Map<String, String> requestHeaders) throws HttpError {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod(request.getMethod().name());
            for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            logger.d(request.getMethod() + " " + request.getUrl());
            // Only POST sends the body fields; a GET sends none of them. This Content-Type
            // replaces a global header of the same name because it is set later.
            if (request.getMethod() == HttpMethod.POST) {
                byte[] body = request.encodeTextBody().getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The byte count is known before sending. URL-encoding makes the body ASCII, so
                // one field "q" with value "é" becomes "q=%C3%A9", which is 8 bytes.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            // This sends the request if it hasn't gone yet and waits for the status. For example,
            // 204 counts as success, while 304 or 404 take the error path.
            int status = connection.getResponseCode();
            if (status >= 200 && status < 300) {
                HttpResponse response = new HttpResponse();
                response.setResponse(read(connection.getInputStream()));
                logger.d(request.getUrl() + " -> " + GLog.toPrettyFormat(response.getResponse()));
                return response;
            }
            HttpError error = new HttpError();
            error.setCode(status);
            error.setMessage("服务器错误(" + status + ")");
            // getErrorStream can be null when the server sent no body; the error's response then
            // stays null.
            error.setResponse(read(connection.getErrorStream()));
            logger.w(request.getUrl() + " -> HTTP " + status);
            throw error;
        } catch (IOException e) {
            logger.w(request.getUrl() + " failed", e);
            HttpError error = new HttpError();
            error.setMessage("网络连接失败，请检查网络");
            throw error;
        } finally {
            // Runs on every path, including after an HttpError is thrown.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The stream read as UTF-8 text; null when there is no stream.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // All bytes are collected before decoding, so a UTF-8 character split across two reads
            // still decodes whole.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
