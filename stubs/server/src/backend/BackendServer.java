/*
 * Stand-in for the app's backend: the API hosts www.shop.example, www.photo-shop.example and
 * www.photoshop-app.example, the Aliyun OSS bucket the photos are PUT into and the photo host they
 * are read back from; also, on an HTTPS port (443, certificate jianyin-keystore.p12 beside the
 * catalogue), the hosts of the second program io.telnetia.jianyin (see Jianyin). A small local server written for tests and local runs, not the real service.
 * It keeps its state in memory and in <data>/data.json, uploaded images in <data>/images/.
 * Usage: java backend.BackendServer [--port 80] [--https-port 443 (0: none)] [--bind 127.0.0.1] [--data DIR] [--catalogue FILE]
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

    /** API host name -> short name used in the route keys of {@link Shop}. */
    static final Map<String, String> API_HOSTS = new HashMap<String, String>();
    static {
        API_HOSTS.put("www.shop.example", "shop");
        API_HOSTS.put("www.photo-shop.example", "photo");
        API_HOSTS.put("www.photoshop-app.example", "app");
    }
    static final String OSS_BUCKET = "gzhc3-img3";
    static final String OSS_ENDPOINT = "oss-cn-hangzhou.aliyuncs.com";
    static final String PHOTO_HOST = "p3.photo-host.example";
    /** Host of the catalogue's images (a name the app's image-URL pattern reads whole: no '-'). */
    static final String CATALOGUE_HOST = "img3.photohost.example";
    static final Pattern GENERATED = Pattern.compile("catalogue/(\\d+)x(\\d+)/([\\w-]+)\\.(jpg|png)");
    static final Pattern RESIZE = Pattern.compile("resize,m_fill,h_(\\d+),w_(\\d+)");

    private final Store store;
    private final Shop shop;
    private final Jianyin jianyin;

    BackendServer(Store store) throws IOException {
        this.store = store;
        this.shop = new Shop(store);
        this.jianyin = new Jianyin(store, new File(store.catalogueFile.getAbsoluteFile().getParentFile(), "jianyin.json"));
    }

    public static void main(String[] args) throws Exception {
        int port = 80;
        int httpsPort = 443;
        String bind = "127.0.0.1";
        String data = "stubs/server/data";
        String catalogue = "stubs/server/catalogue.json";
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--https-port")) httpsPort = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--bind")) bind = args[i + 1];
            else if (args[i].equals("--data")) data = args[i + 1];
            else if (args[i].equals("--catalogue")) catalogue = args[i + 1];
            else throw new IllegalArgumentException("unknown option " + args[i]);
        }
        final BackendServer server = new BackendServer(new Store(new File(data), new File(catalogue)));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(bind), port), 50);
        http.createContext("/", exchange -> server.handle(exchange));
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        log("stand-in backend listening on " + bind + ":" + port + ", data in " + new File(data).getAbsolutePath());
        if (httpsPort > 0) {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(bind), httpsPort), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext(new File(new File(catalogue).getAbsoluteFile().getParentFile(), "jianyin-keystore.p12"))));
            https.createContext("/", exchange -> server.handle(exchange));
            https.setExecutor(Executors.newFixedThreadPool(4));
            https.start();
            log("stand-in backend listening on " + bind + ":" + httpsPort + " (https)");
        }
    }

    /** The server's certificate for www.api-host.example (self-signed; jianyin-truststore.p12 trusts it). */
    static SSLContext sslContext(File keystore) throws Exception {
        char[] password = "jianyin".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    static void log(String line) {
        System.out.println(line);
        System.out.flush();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange);
            if (Jianyin.serves(request.host)) {
                jianyin.handle(exchange, request);
                return;
            }
            String hostName = API_HOSTS.get(request.host);
            if (hostName != null) {
                String route = route(hostName, request);
                JsonObject reply;
                synchronized (store) {
                    reply = shop.call(route, request);
                    if (reply != null) store.save();
                }
                if (reply == null) {
                    send(exchange, 404, "text/plain", ("no such endpoint " + route).getBytes(StandardCharsets.UTF_8));
                } else if (reply.has("raw")) {
                    send(exchange, 200, "text/plain; charset=utf-8", reply.get("raw").getAsString().getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
                }
                log(request.method + " " + request.host + request.path + " -> " + (reply == null ? "404" : "error=" + (reply.has("error") ? reply.get("error") : "raw")));
            } else {
                serveImage(exchange, request);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Route key: host short name plus the path after the script prefix, e.g. "shop b2c_member/post_login". */
    static String route(String hostName, Request request) {
        String path = request.path;
        if (path.startsWith("/index.php/openapi/")) path = path.substring("/index.php/openapi/".length());
        else if (path.startsWith("/appimg/api.php/")) path = path.substring("/appimg/api.php/".length());
        else if (path.equals("/rest/api.php")) path = "rest/" + request.get("method");
        return hostName + " " + path;
    }

    /**
     * The OSS bucket (virtual-host or path style) takes PUT and GET of object keys; the photo host
     * (and the catalogue's image host) serves the same objects. Keys under catalogue/WxH/name.jpg (or .png, transparent
     * outside its middle, as a frame's mask) that were never uploaded are drawn on the fly, for the catalogue's images. "x-oss-process=image/resize,m_fill,h_H,w_W" crops and
     * scales like the real service.
     */
    private void serveImage(HttpExchange exchange, Request request) throws Exception {
        String key = exchange.getRequestURI().getPath().substring(1);
        if (request.host.equals(OSS_ENDPOINT) && key.startsWith(OSS_BUCKET + "/")) {
            key = key.substring(OSS_BUCKET.length() + 1);
        } else if (!request.host.equals(OSS_BUCKET + "." + OSS_ENDPOINT) && !request.host.equals(PHOTO_HOST) && !request.host.equals(CATALOGUE_HOST)) {
            ossError(exchange, 404, "NoSuchBucket", "unknown host " + request.host);
            return;
        }
        File file = store.imageFile(key);
        if (file == null) {
            ossError(exchange, 400, "InvalidObjectName", "bad key " + key);
            return;
        }
        // In this stub, a POST to the bucket is stored like a PUT, with the whole body becoming
        // the object at the path's key. OSS's own POST upload instead takes a multipart form whose
        // key field names the object and whose file field holds it.
        if (request.method.equals("PUT") || (request.method.equals("POST") && request.host.startsWith(OSS_BUCKET))) {
            if (request.host.equals(PHOTO_HOST) || request.host.equals(CATALOGUE_HOST)) {
                ossError(exchange, 405, "MethodNotAllowed", "the photo host is read-only");
                return;
            }
            // Here the Date and Content-MD5 headers are only signed, never compared with the clock
            // or the body. OSS refuses a Date more than 15 minutes off with RequestTimeTooSkewed
            // and a mismatched Content-MD5 with InvalidDigest.
            String problem = ossAuthProblem(exchange, request.method, key);
            if (problem != null) {
                ossError(exchange, 403, problem, "the request is not signed with valid credentials from upload/oss_token");
                return;
            }
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), request.body);
            String etag = hex(MessageDigest.getInstance("MD5").digest(request.body)).toUpperCase(Locale.ROOT);
            exchange.getResponseHeaders().add("ETag", "\"" + etag + "\"");
            exchange.getResponseHeaders().add("x-oss-request-id", Long.toHexString(System.nanoTime()));
            log(request.method + " " + request.host + request.path + " -> stored " + request.body.length + " bytes");
            send(exchange, 200, "text/plain", new byte[0]);
            return;
        }
        // In this stub every other method, DELETE included, is answered as a read, with no
        // signature checked. OSS removes the object on DELETE and requires a signature for a GET
        // unless the bucket or object is public-read.
        byte[] bytes = null;
        if (file.isFile()) {
            bytes = Files.readAllBytes(file.toPath());
        } else {
            Matcher m = GENERATED.matcher(key);
            if (m.matches()) bytes = drawImage(Math.min(2048, Integer.parseInt(m.group(1))), Math.min(2048, Integer.parseInt(m.group(2))), m.group(3), m.group(4).equals("png"));
        }
        if (bytes == null) {
            ossError(exchange, 404, "NoSuchKey", "no object " + key);
            return;
        }
        Matcher resize = RESIZE.matcher(request.query == null ? "" : request.query);
        // The resized result is always re-encoded as JPEG here, even for a PNG object that is
        // still sent as image/png. OSS keeps the source's format unless a format step is
        // requested.
        if (resize.find()) bytes = resize(bytes, Integer.parseInt(resize.group(2)), Integer.parseInt(resize.group(1)));
        send(exchange, 200, file.getName().endsWith(".png") ? "image/png" : "image/jpeg", bytes);
    }

    /**
     * A write to the bucket must carry credentials upload/oss_token gave out, unexpired, and be signed
     * with them as OSS signs requests: "OSS AccessKeyId:Signature", the signature the Base64 HMAC-SHA1
     * of verb, Content-MD5, Content-Type, Date, the x-oss- headers (sorted, lower case) and /bucket/key.
     * Returns the OSS error code, or null when the request passes.
     */
    private String ossAuthProblem(HttpExchange exchange, String method, String key) throws Exception {
        com.sun.net.httpserver.Headers headers = exchange.getRequestHeaders();
        String auth = headers.getFirst("Authorization");
        if (auth == null || !auth.startsWith("OSS ") || auth.lastIndexOf(':') < 4) return "AccessDenied";
        JsonObject issued;
        synchronized (store) {
            issued = store.map("oss_tokens").getAsJsonObject(auth.substring(4, auth.lastIndexOf(':')));
        }
        if (issued == null) return "InvalidAccessKeyId";
        if (!issued.get("token").getAsString().equals(headers.getFirst("x-oss-security-token"))) return "InvalidSecurityToken";
        if (issued.get("expires").getAsLong() < System.currentTimeMillis() / 1000) return "SecurityTokenExpired";
        StringBuilder text = new StringBuilder(method).append('\n');
        for (String name : new String[]{"Content-MD5", "Content-Type", "Date"}) {
            text.append(headers.getFirst(name) == null ? "" : headers.getFirst(name)).append('\n');
        }
        java.util.TreeMap<String, String> ossHeaders = new java.util.TreeMap<String, String>();
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            String name = header.getKey().toLowerCase(Locale.ROOT);
            if (name.startsWith("x-oss-")) ossHeaders.put(name, header.getValue().get(0).trim());
        }
        for (Map.Entry<String, String> header : ossHeaders.entrySet()) {
            text.append(header.getKey()).append(':').append(header.getValue()).append('\n');
        }
        text.append('/').append(OSS_BUCKET).append('/').append(key);
        javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
        mac.init(new javax.crypto.spec.SecretKeySpec(issued.get("secret").getAsString().getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String signature = java.util.Base64.getEncoder().encodeToString(mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8)));
        return signature.equals(auth.substring(auth.lastIndexOf(':') + 1)) ? null : "SignatureDoesNotMatch";
    }

    /** An error in the bucket's XML form. */
    static void ossError(HttpExchange exchange, int status, String code, String message) throws IOException {
        String id = Long.toHexString(System.nanoTime());
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + id + "</RequestId><HostId>" + OSS_BUCKET + "." + OSS_ENDPOINT + "</HostId></Error>";
        send(exchange, status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    /** A gradient in a colour taken from the name, so each catalogue image looks different; a PNG has it only inside the white line. */
    static byte[] drawImage(int width, int height, String name, boolean png) throws IOException {
        BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), png ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.9f);
        g.setPaint(new GradientPaint(0, 0, color, width, height, color.darker()));
        if (png) g.fillRect(width / 10, height / 10, width * 8 / 10, height * 8 / 10);
        else g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        g.drawRect(width / 10, height / 10, width * 8 / 10, height * 8 / 10);
        g.dispose();
        if (!png) return jpeg(image);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Scales to cover w x h and crops the middle, as OSS's m_fill does. */
    static byte[] resize(byte[] bytes, int w, int h) throws IOException {
        BufferedImage source = ImageIO.read(new ByteArrayInputStream(bytes));
        if (source == null || w <= 0 || h <= 0) return bytes;
        double scale = Math.max((double) w / source.getWidth(), (double) h / source.getHeight());
        int sw = (int) Math.ceil(source.getWidth() * scale), sh = (int) Math.ceil(source.getHeight() * scale);
        BufferedImage target = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = target.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(source, (w - sw) / 2, (h - sh) / 2, sw, sh, null);
        g.dispose();
        return jpeg(target);
    }

    static byte[] jpeg(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    /** One request: host without port, path, and the form fields from the query and the body. */
    static class Request {
        final String method, host, path, query;
        final byte[] body;
        final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            String h = exchange.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
            path = exchange.getRequestURI().getRawPath();
            query = exchange.getRequestURI().getRawQuery();
            InputStream in = exchange.getRequestBody();
            body = readAll(in);
            // Form fields only on the API hosts; the bucket takes any bytes.
            if (!API_HOSTS.containsKey(host) && !host.equals(Jianyin.API_HOST)) return;
            if (query != null) parseUrlEncoded(query);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                parseMultipart(type);
            } else if (type == null || type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
            }
        }

        static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }

        private void add(String name, String value) {
            if (!params.containsKey(name)) params.put(name, new ArrayList<String>());
            params.get(name).add(value);
        }

        private void parseUrlEncoded(String text) throws IOException {
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                add(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        /** Parts are split on the raw bytes (read as ISO-8859-1, which keeps them) and decoded as UTF-8. */
        private void parseMultipart(String type) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (!m.find()) return;
            String raw = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : raw.split("--" + Pattern.quote(m.group(1)))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, split));
                if (!name.find()) continue;
                String value = part.substring(split + 4);
                if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                add(new String(name.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8),
                        new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }

        /** First value, or null when the field is absent. */
        String get(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        /** Values of a field sent repeated, as name[] or comma-joined. */
        List<String> list(String name) {
            List<String> result = new ArrayList<String>();
            List<String> values = new ArrayList<String>();
            if (params.containsKey(name)) values.addAll(params.get(name));
            if (params.containsKey(name + "[]")) values.addAll(params.get(name + "[]"));
            for (String value : values) {
                for (String one : value.split(",")) if (!one.trim().isEmpty()) result.add(one.trim());
            }
            return result;
        }
    }

    /** The state: data.json (accounts, orders, ...) and the read-only catalogue. */
    static class Store {
        static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
        final File dataFile, imagesDir, catalogueFile;
        JsonObject data, catalogue;
        long catalogueTime;

        Store(File dir, File catalogueFile) throws IOException {
            dir.mkdirs();
            this.dataFile = new File(dir, "data.json");
            this.imagesDir = new File(dir, "images");
            this.catalogueFile = catalogueFile;
            catalogue = JsonParser.parseString(new String(Files.readAllBytes(catalogueFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            catalogueTime = catalogueFile.lastModified() / 1000;
            if (dataFile.isFile()) {
                data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            } else {
                // A new data folder starts from the catalogue's seed: app version, redeem codes and a member who
                // signed up on the website with an e-mail address (the app registers by phone only).
                data = catalogue.has("seed") ? catalogue.getAsJsonObject("seed").deepCopy() : new JsonObject();
                save();
            }
        }

        void save() {
            try {
                File tmp = new File(dataFile.getPath() + ".tmp");
                Files.write(tmp.toPath(), GSON.toJson(data).getBytes(StandardCharsets.UTF_8));
                Files.move(tmp.toPath(), dataFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        JsonObject map(String name) {
            if (!data.has(name)) data.add(name, new JsonObject());
            return data.getAsJsonObject(name);
        }

        JsonArray list(String name) {
            if (!data.has(name)) data.add(name, new JsonArray());
            return data.getAsJsonArray(name);
        }

        /** Next number of a counter kept in the data file; the first is start. */
        long next(String counter, long start) {
            JsonObject counters = map("counters");
            long value = counters.has(counter) ? counters.get(counter).getAsLong() + 1 : start;
            counters.addProperty(counter, value);
            return value;
        }

        JsonArray catalogueList(String name) {
            JsonElement e = catalogue.get(name);
            return e == null ? new JsonArray() : e.getAsJsonArray();
        }

        /** File of an object key, or null for a key that would leave the images folder. */
        File imageFile(String key) {
            if (key.isEmpty() || key.contains("..") || key.startsWith("/")) return null;
            return new File(imagesDir, key);
        }
    }
}
