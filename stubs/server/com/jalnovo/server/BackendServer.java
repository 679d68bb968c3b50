// Stand-in for the app's HTTP backend: a JDK http server on 127.0.0.1 that the app reaches as its
// HTTP proxy (the URLs in the app stay as written). Each area class registers its paths in start().
package com.jalnovo.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class BackendServer {

    public static final Gson GSON = new Gson();

    /** Answers one path; the result is written as JSON with Gson (a String is written as is). */
    public interface Handler {
        Object handle(Request r) throws Exception;
    }

    public static class Request {
        public final String method, path, body;
        public final Map<String, String> params;
        /** The body as sent (raw uploads: the image's bytes). */
        public final byte[] bytes;

        Request(String method, String path, Map<String, String> params, byte[] bytes) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.bytes = bytes;
            this.body = new String(bytes, StandardCharsets.UTF_8);
        }

        public String param(String key) {
            return params.get(key);
        }

        public int intParam(String key, int def) {
            String v = params.get(key);
            return v == null || v.isEmpty() || "null".equals(v) ? def : Integer.parseInt(v.trim());
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params + (body.isEmpty() ? "" : " " + body);
        }
    }

    /** The certificate of the https hosts, made at build time (pom.xml, antrun "stub-certificate"). */
    static final String KEYSTORE = "target/stub-https.p12";

    private static BackendServer instance;

    public final Store store;
    private final HttpServer http;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

    private BackendServer(Store store) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
    }

    /** Starts the one server of this JVM (once) and points every HttpURLConnection at it. */
    public static synchronized BackendServer start() {
        if (instance != null) return instance;
        try {
            BackendServer s = new BackendServer(new Store(new File("stubs/server/seed")));
            UserApi.register(s);
            HomeApi.register(s);
            ContentApi.register(s);
            CircleApi.register(s);
            PlaceApi.register(s);
            ObjectApi.register(s);
            SearchApi.register(s);
            CommodityApi.register(s);
            SpecialApi.register(s);
            MemberApi.register(s);
            StatisticsApi.register(s);
            ShopApi.register(s);
            MessageApi.register(s);
            MallApi.register(s);
            // further areas: one line each, e.g. XxxApi.register(s);
            Thread t = new Thread(s.http::start); // the dispatcher thread inherits daemon, so the JVM can end
            t.setDaemon(true);
            t.start();
            t.join();
            String port = String.valueOf(s.http.getAddress().getPort());
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", port);
            System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
            // https: a CONNECT opens a tunnel whose TLS ends here, with the certificate made at build time
            // (pom.xml), which this JVM trusts; the requests inside go on to the http server
            for (String store : new String[]{"trustStore", "keyStore"}) {
                System.setProperty("javax.net.ssl." + store, KEYSTORE);
                System.setProperty("javax.net.ssl." + store + "Password", "changeit");
            }
            ServerSocket tunnels = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            daemon(() -> {
                while (true) {
                    Socket client = tunnels.accept();
                    daemon(() -> s.tunnel(client));
                }
            });
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(tunnels.getLocalPort()));
            instance = s;
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** After the CONNECT head: TLS as the server, the plain requests piped to the http server and back. */
    private Object tunnel(Socket client) throws IOException, GeneralSecurityException {
        InputStream in = client.getInputStream();
        String head = "";
        for (int c; !head.endsWith("\r\n\r\n") && (c = in.read()) != -1; ) head += (char) c;
        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        SSLSocket secure = (SSLSocket) SSLContext.getDefault().getSocketFactory().createSocket(client, null, client.getPort(), true);
        secure.setUseClientMode(false);
        Socket plain = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort());
        pipe(secure.getInputStream(), plain.getOutputStream());
        pipe(plain.getInputStream(), secure.getOutputStream());
        return null;
    }

    private static void pipe(InputStream from, OutputStream to) {
        daemon(() -> {
            try (OutputStream out = to) {
                byte[] buf = new byte[8192];
                for (int n; (n = from.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    out.flush();
                }
            }
            return null;
        });
    }

    private static void daemon(Callable<?> work) {
        Thread t = new Thread(() -> {
            try {
                work.call();
            } catch (Exception e) {
                // the other side closed
            }
        });
        t.setDaemon(true);
        t.start();
    }

    public void on(String path, Handler handler) {
        handlers.put(normalise(path), handler);
    }

    /** The requests received on this path (normalised), oldest first. */
    public List<Request> requests(String path) {
        String p = normalise(path);
        List<Request> out = new ArrayList<>();
        synchronized (requests) {
            for (Request r : requests) if (r.path.equals(p)) out.add(r);
        }
        return out;
    }

    /** Seed data back, request log cleared. */
    public void reset() {
        store.reset();
        requests.clear();
    }

    static String normalise(String path) {
        String p = path.replaceAll("/{2,}", "/");
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = normalise(ex.getRequestURI().getPath());
            byte[] bytes = readAll(ex);
            String body = new String(bytes, StandardCharsets.UTF_8);
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            try {
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) parseForm(body, params);
            } catch (IllegalArgumentException e) {
                // a raw upload (an avatar or a topic image, JPEG) sent under the default form type
            }
            // a JSON body (HttpManager.postJson): its top-level plain fields are the params too
            if (type != null && type.startsWith("application/json")) {
                for (Map.Entry<String, JsonElement> e : new JsonParser().parse(body).getAsJsonObject().entrySet()) {
                    if (e.getValue().isJsonPrimitive()) params.put(e.getKey(), e.getValue().getAsString());
                }
            }
            // multipart bodies are not parsed: an upload's handler reads the raw bytes
            Request r = new Request(method, path, params, bytes);
            requests.add(r);

            if ("GET".equals(method) && path.toLowerCase().matches(".*\\.(png|jpe?g|gif|webp)(@.*)?")) {
                send(ex, 200, "image/png", png(path));
                return;
            }
            Handler h = handlers.get(path);
            if (h == null) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            Object result = h.handle(r);
            String text = result instanceof String ? (String) result : GSON.toJson(result);
            send(ex, 200, text.startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8",
                    text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> params) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64 * 64; i++) img.setRGB(i % 64, i / 64, path.hashCode() & 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }
}
