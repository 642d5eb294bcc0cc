/*
 * Runs the HTTP service from HttpFactory against a JDK HttpServer on a free loopback port, created
 * before and stopped after each test. The handler records each request's URI, method, body,
 * Content-Type and app_platform header in received, keyed by path. It answers by path with a
 * success envelope, one of two error envelopes (one under status 400), or a bare number. Listeners
 * append their callbacks to calls through record, tagged with the thread they ran on. waitFor
 * idles the Robolectric main looper until a latch opens, since callbacks posted to the main thread
 * only run when it is idled.
 */
package io.galvafen.library.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import io.galvafen.library.core.http.api.HttpResponseListener;
import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.core.http.request.HttpMethod;
import io.galvafen.library.core.http.request.HttpRequest;
import io.galvafen.library.core.http.response.HttpError;
import io.galvafen.library.core.http.response.HttpResponse;
import io.galvafen.library.core.http.util.URLBuilder;
import io.galvafen.telnetia.dto.WorkDTO;
import io.galvafen.telnetia.util.Https;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The request path end to end against a local server, with the app's Https envelope interceptor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpFactoryTest {
    /**
     * Static, so Https.init runs at most once per loaded test class even though setUp runs before
     * every test.
     */
    private static boolean httpsRegistered = false;
    private HttpServer server;
    private String base;
    /**
     * Concurrent because the handler writes from server threads while the test thread reads.
     * ConcurrentHashMap takes no null values, hence the empty-string fallbacks for missing headers
     * below.
     */
    private final ConcurrentHashMap<String, String> received = new ConcurrentHashMap<String, String>();
    /**
     * Sequence of listener callbacks, each tagged " main" or " background" by record; tests
     * compare its toString with the expected order.
     */
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() throws IOException {
        if (!httpsRegistered) {
            Https.init();
            httpsRegistered = true;
        }
        // Port 0 lets the OS pick a free port, read back below into base; a backlog of 0 means the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                received.put(path + " uri", exchange.getRequestURI().toString());
                received.put(path + " method", exchange.getRequestMethod());
                received.put(path + " body", read(exchange.getRequestBody()));
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                received.put(path + " content-type", contentType == null ? "" : contentType);
                String platform = exchange.getRequestHeaders().getFirst("app_platform");
                received.put(path + " app_platform", platform == null ? "" : platform);
                String reply;
                // Only /get_temp_work_id answers error 0 with a result; /pay and /refund answer
                // error codes, and any other path gets the non-JSON body 1500000000.
                if (path.equals("/get_temp_work_id")) {
                    reply = "{\"error\":0,\"msg\":\"成功\",\"result\":{\"work_id\":\"88\",\"account_info\":{\"id\":\"-5\",\"token\":\"t5\"}}}";
                } else if (path.equals("/pay")) {
                    reply = "{\"error\":7,\"msg\":\"账户余额不足\"}";
                } else if (path.equals("/refund")) {
                    reply = "{\"error\":8,\"msg\":\"订单已关闭\"}";
                } else {
                    reply = "1500000000";
                }
                byte[] bytes = reply.getBytes("UTF-8");
                // The length is the UTF-8 byte count, not the character count, since each Chinese
                // character takes several bytes. Only /refund answers 400, so an envelope under a
                // failed status is covered too.
                exchange.sendResponseHeaders(path.equals("/refund") ? 400 : 200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void postSendsFormFieldsAndHeadersAndDeliversDtoOnMainThread() throws Exception {
        // The header is set twice on the service; the test expects the later value, "android", to
        // be the first app_platform value the server sees.
        HttpFactory.getHttpService().addHeader("app_platform", "ios");
        HttpFactory.getHttpService().addHeader("app_platform", "android");
        HttpRequest request = new HttpRequest(base + "/get_temp_work_id", HttpMethod.POST);
        request.addTextBody("account_id", "12");
        // An array value is sent as the same field repeated: goods_id=3&goods_id=4.
        request.addTextBody("goods_id", new String[]{"3", "4"});
        // Form encoding turns the space into +, the & into %26 and each non-ASCII character into
        // its percent-encoded UTF-8 bytes, as the expected body below shows.
        request.addTextBody("name", "照片 书&");
        final WorkDTO[] dto = new WorkDTO[1];
        final CountDownLatch done = new CountDownLatch(1);
        HttpFactory.getHttpService().sendRequest(request, new HttpResponseListener() {
            @Override
            public void onStart() {
                record("start");
            }

            @Override
            public void onSuccess(HttpResponse response) {
                record("success");
                // convert parses the envelope into the DTO; work_id and the nested account id are
                // checked once the latch opens.
                dto[0] = response.convert(WorkDTO.class);
            }

            @Override
            public void onFailure(HttpError error) {
                record("failure " + error.getMessage());
            }

            @Override
            public void onFinish() {
                record("finish");
                done.countDown();
            }
        });
        waitFor(done);

        // All three callbacks ran on the main thread in this order, and onFailure never ran.
        assertEquals("[start main, success main, finish main]", calls.toString());
        assertEquals("88", dto[0].result.work_id);
        assertEquals("-5", dto[0].result.account_info.id);
        assertEquals("POST", received.get("/get_temp_work_id method"));
        assertEquals("account_id=12&goods_id=3&goods_id=4&name=%E7%85%A7%E7%89%87+%E4%B9%A6%26",
                received.get("/get_temp_work_id body"));
        assertTrue(received.get("/get_temp_work_id content-type").startsWith("application/x-www-form-urlencoded"));
        assertEquals("android", received.get("/get_temp_work_id app_platform"));
    }

    @Test
    public void getAppendsQueryToUrlAndPassesNonJsonBody() throws Exception {
        // The base URL already carries a query, so the appended pairs join with &, and the space
        // in "a b" is encoded as +.
        URLBuilder builder = new URLBuilder(base + "/api.php?method=oss.getServerTime");
        builder.append("page", "2");
        builder.append("sign", "a b");
        final String[] body = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        // StringHttpListener hands over the body text as is, so the bare number arrives even
        // though it is no envelope.
        HttpFactory.getHttpService().sendRequest(new HttpRequest(builder, HttpMethod.GET), new StringHttpListener() {
            @Override
            public void onSuccess(String response) {
                body[0] = response;
            }

            @Override
            public void onFinish() {
                done.countDown();
            }
        });
        waitFor(done);

        assertEquals("1500000000", body[0]);
        assertEquals("GET", received.get("/api.php method"));
        assertEquals("/api.php?method=oss.getServerTime&page=2&sign=a+b", received.get("/api.php uri"));
    }

    @Test
    public void errorEnvelopeReachesOnFailureAsHttpError() throws Exception {
        HttpRequest request = new HttpRequest(base + "/pay", HttpMethod.POST);
        request.addTextBody("order_id", "9");
        HttpError failure = failureOf(request);

        // failureOf records no onStart, so only failure and finish appear. No success entry means
        // an error envelope under status 200 was not delivered as a success.
        assertEquals("[failure main, finish main]", calls.toString());
        // Code and message come from the envelope's error and msg fields, and getResponse holds
        // the raw body.
        assertEquals(7, failure.getCode());
        assertEquals("账户余额不足", failure.getMessage());
        assertEquals("{\"error\":7,\"msg\":\"账户余额不足\"}", failure.getResponse());
    }

    @Test
    public void errorEnvelopeOfAFailedStatusReachesOnFailureWithTheServersCodeAndMessage() throws Exception {
        // Status 400 carrying an envelope: the expected code and message are the envelope's, not
        // the HTTP status.
        HttpError failure = failureOf(new HttpRequest(base + "/refund", HttpMethod.POST));

        assertEquals(8, failure.getCode());
        assertEquals("订单已关闭", failure.getMessage());
    }

    @Test
    public void connectionFailureReachesOnFailure() throws Exception {
        // Binding port 0 and closing at once gives a loopback port with nothing listening, so the
        // request fails to connect.
        ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int closedPort = socket.getLocalPort();
        socket.close();
        HttpError failure = failureOf(new HttpRequest("http://127.0.0.1:" + closedPort + "/x", HttpMethod.POST));

        assertEquals("[failure main, finish main]", calls.toString());
        assertTrue(failure.getMessage().length() > 0);
        // No response body came back, so getResponse holds nothing.
        assertNull(failure.getResponse());
    }

    @Test
    public void requestCancelledBeforeSendingIsNotSent() throws Exception {
        HttpRequest cancelled = new HttpRequest(base + "/check_cost", HttpMethod.POST);
        // Cancelled before sendRequest: the test expects no listener callback at all, not even
        // onStart or onFinish.
        cancelled.cancel();
        HttpFactory.getHttpService().sendRequest(cancelled, new StringHttpListener() {
            @Override
            public void onStart() {
                record("cancelled start");
            }

            @Override
            public void onSuccess(String response) {
                record("cancelled success");
            }

            @Override
            public void onFailure(HttpError error) {
                record("cancelled failure");
            }

            @Override
            public void onFinish() {
                record("cancelled finish");
            }
        });
        final CountDownLatch done = new CountDownLatch(1);
        // This second request marks when to stop waiting: once it finishes, the cancelled one has
        // had the same time to reach the server or its listener.
        HttpFactory.getHttpService().sendRequest(new HttpRequest(base + "/later", HttpMethod.POST), new StringHttpListener() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFinish() {
                done.countDown();
            }
        });
        waitFor(done);

        assertEquals("[]", calls.toString());
        assertNull(received.get("/check_cost method"));
        assertEquals("POST", received.get("/later method"));
    }

    /** Sends the request, records its callbacks and returns the error that reached onFailure. */
    private HttpError failureOf(HttpRequest request) throws InterruptedException {
        // One-element arrays let the anonymous listener hand results back, since captured locals
        // must be effectively final.
        final HttpError[] failure = new HttpError[1];
        final CountDownLatch done = new CountDownLatch(1);
        HttpFactory.getHttpService().sendRequest(request, new StringHttpListener() {
            @Override
            public void onSuccess(String response) {
                record("success");
            }

            @Override
            public void onFailure(HttpError error) {
                record("failure");
                failure[0] = error;
            }

            @Override
            public void onFinish() {
                record("finish");
                done.countDown();
            }
        });
        waitFor(done);
        return failure[0];
    }

    private void record(String call) {
        // myLooper is null on a thread without a looper, which also counts as background here.
        calls.add(call + (Looper.myLooper() == Looper.getMainLooper() ? " main" : " background"));
    }

    /**
     * Polls every 10 ms and idles the main looper between polls so queued callbacks run. After 15
     * s the assertion fails instead of blocking forever.
     */
    private static void waitFor(CountDownLatch latch) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!latch.await(10, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("no callback in time", System.currentTimeMillis() < deadline);
        }
    }

    /**
     * Reads to end of stream in 1 KB chunks and decodes once at the end, so a multi-byte UTF-8
     * character split across chunks stays intact.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
