// Stand-in for the app's backend server (stubs/server): a JDK HttpServer on 127.0.0.1 that answers
// the app's calls from NautaData and serves the images, audio and pages the products link to, a
// stop's timetable and the form that creates a group.
// start() binds a free port once per JVM and sets the system property nauta.server ("127.0.0.1:PORT"),
// which it.garsadex.commons.Config reads once, so it must run before Config is first used. After
// stop(), start() binds the same port again, with the data it had.
package nauta.server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.json.JSONObject;

public class NautaServer {

    private static HttpServer server;
    private static NautaData data;
    private static int port;

    /** Starts the server if it is not running yet; returns its port. */
    public static synchronized int start() throws Exception {
        if (server == null) {
            if (data == null) data = new NautaData();
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.createContext("/", NautaServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "nauta-server");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread takes its daemon flag from the thread that starts it, so a
            // daemon thread starts it and the server never keeps the JVM alive.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
            port = s.getAddress().getPort();
            System.setProperty("nauta.server", address());
        }
        return port();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static int port() {
        return port;
    }

    /** host:port, as nauta.server holds it. */
    public static String address() {
        return "127.0.0.1:" + port();
    }

    /** Tokens posted to register, by uuid. */
    public static Map<String, String> tokens() {
        return data.tokens;
    }

    /** Users posted to fblogin, by ut_uuid. */
    public static Map<String, JSONObject> users() {
        return data.users;
    }

    /** Codes of the groups a uuid has joined. */
    public static Set<String> groupCodes(String uuid) {
        return data.members.getOrDefault(uuid, Set.of());
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : address());

            if (path.equals("/nautaconnect/public/api/comuni")) {
                json(ex, data.comuni());
            } else if (path.startsWith("/appconnect/public/api/responder/") || path.startsWith("/nautaconnect/public/api/responder/")) {
                Map<String, String> q = pairs(path, "/responder/");
                json(ex, "eventi".equals(q.get("type")) ? data.lastMinute(q, base) : data.dataset(q, base));
            } else if (path.startsWith("/connect/public/api/register/")) {
                Map<String, String> q = pairs(path, "/register/");
                json(ex, data.register(q.get("uuid"), q.get("token")));
            } else if (path.equals("/nautaconnect/public/api/fblogin")) {
                json(ex, data.fblogin(body));
            } else if (path.startsWith("/nautaconnect/public/api/qr/")) {
                Map<String, String> q = pairs(path, "/qr/");
                if (data.couponProduct(q.get("idm")) == null) {
                    send(ex, 404, "text/plain", "no coupon product with idm " + q.get("idm"));
                } else {
                    send(ex, 200, "image/png", qr("uuid=" + q.get("uuid") + ";idn=" + q.get("idn") + ";idm=" + q.get("idm")));
                }
            } else if (path.startsWith("/appconnect/public/api/groups/")) {
                json(ex, data.groupsOf(pairs(path, "/groups/").get("uuid")));
            } else if (path.equals("/nautaconnect/public/api/registergroup")) {
                json(ex, data.registerGroup(form(body)));
            } else if (path.equals("/nautaconnect/public/api/removegroup")) {
                json(ex, data.removeGroup(form(body)));
            } else if (path.equals("/nautaconnect/public/first/nautagroups")) {
                send(ex, 200, "text/html; charset=utf-8", data.groupsPage("POST".equals(ex.getRequestMethod()) ? form(body) : null));
            } else if (path.equals("/nautaconnect-jesi/public/index.php/trasporti/getNextOrariMobile")) {
                String query = ex.getRequestURI().getRawQuery();
                send(ex, 200, "text/html; charset=utf-8", data.timetable(form(query == null ? "" : query)));
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", image(path));
            } else if (path.startsWith("/audio/") && path.endsWith(".wav")) {
                send(ex, 200, "audio/wav", tone());
            } else if (path.startsWith("/web/") && data.webPage(path.substring(5)) != null) {
                send(ex, 200, "text/html; charset=utf-8", data.webPage(path.substring(5)));
            } else {
                send(ex, 404, "text/plain", "not found: " + path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    /** The key/value pairs of the path after marker: "uuid/U/lat/L/..." -> {uuid=U, lat=L, ...}. */
    private static Map<String, String> pairs(String path, String marker) {
        String[] seg = path.substring(path.indexOf(marker) + marker.length()).split("/");
        Map<String, String> q = new HashMap<String, String>();
        for (int i = 0; i + 1 < seg.length; i += 2) q.put(seg[i], seg[i + 1]);
        return q;
    }

    /** A form-encoded body (loopj RequestParams, an HTML form) or query string. */
    private static Map<String, String> form(String body) {
        Map<String, String> f = new HashMap<String, String>();
        for (String kv : body.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
            f.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return f;
    }

    private static byte[] qr(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
        }
        return png(img);
    }

    /** A solid-colour picture, its colour taken from its name. */
    private static byte[] image(String path) throws IOException {
        BufferedImage img = new BufferedImage(480, 320, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xFFFF) / 65536f, 0.5f, 0.8f);
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) img.setRGB(x, y, rgb);
        }
        return png(img);
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** One second of a 440 Hz tone, 8 kHz 8-bit mono WAV. */
    private static byte[] tone() throws IOException {
        byte[] pcm = new byte[8000];
        for (int i = 0; i < pcm.length; i++) pcm[i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
        AudioFormat format = new AudioFormat(8000f, 8, 1, false, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length), AudioFileFormat.Type.WAVE, out);
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, JSONObject o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", o.toString());
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
