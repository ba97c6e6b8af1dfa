// Stand-in for the app's backend, which is not part of this project: a small HTTP server on a free
// loopback port. It serves the clip list page by page from clips.txt, records ratings and serves
// the clips' media (PNG images it makes, a few bytes for each video). The JVM's proxy settings
// (http.proxyHost 127.0.0.1, http.proxyPort its port) point the app's fixed hosts at it.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class BackendServer {

    static final int PAGE_SIZE = 12;
    static final String[] FIELDS = {"id", "image", "video", "avatar", "user", "desc", "siteurl"};

    private final HttpServer server;
    private final List<String[]> clips = new ArrayList<>();
    private final Map<Integer, Integer> scores = new HashMap<>();
    private int nextClip;

    /** catalogue: one clip a line, its fields in FIELDS order, separated by "|". */
    public BackendServer(String catalogue) throws IOException {
        for (String line : Files.readAllLines(Paths.get(catalogue))) {
            clips.add(line.split("\\|"));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/bot/list.php", this::list);
        server.createContext("/bot/rate.php", this::rate);
        server.createContext("/media/", this::media);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized int score(int id) {
        return scores.getOrDefault(id, 0);
    }

    /** The next page of the catalogue, starting over at its end. */
    private synchronized void list(HttpExchange exchange) throws IOException {
        if (!signed(query(exchange))) {
            answer(exchange, 403, "text/plain", new byte[0]);
            return;
        }
        StringBuilder json = new StringBuilder("[");
        for (int n = 0; n < PAGE_SIZE; n++) {
            String[] clip = clips.get(nextClip++ % clips.size());
            json.append(n == 0 ? "{" : ",{");
            for (int f = 0; f < FIELDS.length; f++) {
                String value = f == 0 ? clip[f] : "\"" + clip[f].replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
                json.append(f == 0 ? "" : ",").append('"').append(FIELDS[f]).append("\":").append(value);
            }
            json.append('}');
        }
        answer(exchange, 200, "application/json", json.append(']').toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Adds oy (1 or -1) to the clip's score and answers the score. */
    private synchronized void rate(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String oy = query.get("oy");
        if (!signed(query) || query.get("id") == null || !("1".equals(oy) || "-1".equals(oy))) {
            answer(exchange, 403, "text/plain", new byte[0]);
            return;
        }
        int score = scores.merge(Integer.parseInt(query.get("id")), Integer.parseInt(oy), Integer::sum);
        answer(exchange, 200, "text/plain", String.valueOf(score).getBytes(StandardCharsets.UTF_8));
    }

    /** /media/NAME.png: a picture in a colour of its own; /media/NAME.mp4: a few bytes. */
    private void media(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/media/".length());
        if (name.endsWith(".png")) {
            BufferedImage image = new BufferedImage(320, 320, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
            g.fillRect(0, 0, 320, 320);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            answer(exchange, 200, "image/png", png.toByteArray());
        } else if (name.endsWith(".mp4")) {
            answer(exchange, 200, "video/mp4", ("clip " + name).getBytes(StandardCharsets.UTF_8));
        } else {
            answer(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** The hash must be the lower-case MD5 hex of "HASH_SALT" followed by the time. */
    private static boolean signed(Map<String, String> query) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                .digest(("HASH_SALT" + query.get("time")).getBytes(StandardCharsets.UTF_8));
            return query.get("time") != null && String.format("%032x", new BigInteger(1, digest)).equals(query.get("hash"));
        } catch (Exception ex) {
            return false;
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        return query;
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

}
