/*
 * count.php changes only the in-memory copy of the data, so added counts show in later lists and
 * details until start() reads the file again.
 */
package stub;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the wallpaper API servers and image hosts, which can't be had. It serves every
 * path the app calls, on 127.0.0.1 ports 80 (http) and 443 (https, key store stubs/server.jks),
 * from the data set stubs/data.json: lists filtered, sorted and paged by the query, a detail
 * with its recommendations, category and colour lists, the remote config and server lists, the
 * connection test, counters and logs. Answers are encoded as ResponseDecoder decodes them, and
 * every image URL it hands out gets a plain generated JPEG of its wallpaper's colour and size.
 * The app's host names reach it through stubs/hosts (-Djdk.net.hosts.file); a name not listed
 * there doesn't resolve.
 */
public class StubServer {

    /** The app's key, WallpaperApplication.getCryptKey(). */
    static final String KEY = "YOUR_32_CHARACTER_CRYPT_KEY_HERE";
    static final String IMAGE_BASE = "http://data1.wallhost.example/data/wallpapers/img/";

    /** The queries the log endpoints received, newest last. */
    public static final List<String> logs = Collections.synchronizedList(new ArrayList<String>());

    private static HttpServer http;
    private static HttpsServer https;
    private static JSONObject data;

    /** Starts the server unless it runs already. */
    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8));
        KeyStore keys = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream("stubs/server.jks")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r);
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
    }

    /** Stops the server, so that the app finds it down; start() brings it back with fresh data. */
    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            https.stop(0);
            http = null;
            https = null;
        }
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        Map<String, String> query = new HashMap<String, String>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("[&?]")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        try {
            synchronized (StubServer.class) {
                if (path.startsWith("/data/wallpapers/img/")) {
                    // Images are drawn per request from the path alone, so any RRGGBB/WxH.jpg
                    // answers, whether a listed wallpaper uses it or not; a path that doesn't
                    // parse, such as one without an x, throws and the catch below sends 500.
                    image(exchange, path.substring(21));
                } else if (name.equals("getlist.php")) {
                    send(exchange, "text/plain", encode(list(query).toString()));
                } else if (name.equals("getdetail.php")) {
                    send(exchange, "text/plain", encode(detail(query).toString()));
                } else if (name.equals("getcategorylist.php")) {
                    send(exchange, "text/plain", encode(groups("categories", "category", query).toString()));
                } else if (name.equals("getcolorlist.php")) {
                    send(exchange, "text/plain", encode(groups("colors", "color", query).toString()));
                } else if (name.equals("getconfig.php")) {
                    send(exchange, "text/plain", encode(data.optJSONArray("config").toString()));
                } else if (name.equals("getfastserver.php")) {
                    send(exchange, "text/plain", encode(data.optJSONArray("apiservers").toString()));
                } else if (name.equals("getfastdataserver.php")) {
                    send(exchange, "text/plain", encode(data.optJSONArray("dataservers").toString()));
                } else if (name.equals("getserver.php")) {
                    send(exchange, "text/plain", data.optString("server"));
                } else if (name.equals("testconnect.php")) {
                    send(exchange, "text/plain", "OK");
                } else if (name.equals("count.php")) {
                    count(query);
                    send(exchange, "text/plain", "OK");
                } else if (name.startsWith("log")) {
                    // Log calls are only recorded in logs for later checks, and each gets OK
                    // whatever its query holds.
                    logs.add(name + "?" + rawQuery);
                    send(exchange, "text/plain", "OK");
                } else if (path.startsWith("/docs/privacy/")) {
                    send(exchange, "text/html", "<html><body><h1>Privacy policy</h1><p>The app keeps no personal data.</p></body></html>");
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** getlist.php: filter by category, color, tag, author, byauthor, keyword, rank; sort; page. */
    static JSONArray list(Map<String, String> q) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        // A byauthor id that matches no wallpaper gives null here, so optString throws and the
        // request ends in 500 rather than an empty list.
        String byAuthor = q.containsKey("byauthor") ? wallpaper(q.get("byauthor")).optString("author") : null;
        String keyword = q.containsKey("keyword") ? q.get("keyword").toLowerCase() : null;
        for (JSONObject w : wallpapers()) {
            String text = (w.optString("title") + " " + w.optString("author") + " "
                    + names("tags", w.optJSONArray("tags")) + " " + names("categories", w.optString("category"))).toLowerCase();
            if ((q.containsKey("category") && !q.get("category").equals("all") && !w.optString("category").equals(q.get("category")))
                    || (q.containsKey("color") && !w.optString("color").equals(q.get("color")))
                    || (q.containsKey("tag") && !has(w.optJSONArray("tags"), q.get("tag")))
                    || (q.containsKey("author") && !w.optString("author").equalsIgnoreCase(q.get("author")))
                    || (byAuthor != null && !w.optString("author").equals(byAuthor))
                    || (keyword != null && !text.contains(keyword))
                    || ("onlytop".equals(q.get("rank")) && w.optInt("editor") != 1)) {
                continue;
            }
            found.add(w);
        }
        String sort = q.containsKey("sort") ? q.get("sort") : "newest";
        if (sort.equals("random")) {
            Collections.shuffle(found);
        } else if (sort.startsWith("popular")) {
            int days = sort.equals("popularday") ? 1 : sort.equals("popularweek") ? 7 : sort.equals("popularmonth") ? 30 : -1;
            if (days > 0) {
                // Periods count back from the newest date in the data set, not from today: with
                // days 7, a wallpaper 7 days older than the newest is dropped and one 6 days older
                // is kept, because recent() needs a date strictly after the cut.
                found.removeIf(w -> !recent(w, days));
            }
            // Popularity is the saved count alone, highest first, with the id breaking ties.
            found.sort(Comparator.comparingInt((JSONObject w) -> -w.optInt("saved")).thenComparing(w -> w.optString("id")));
        } else {
            found.sort(Comparator.comparing((JSONObject w) -> w.optString("date")).thenComparing(w -> w.optString("id")).reversed());
        }
        int start = q.containsKey("start") ? Integer.parseInt(q.get("start")) : 0;
        int count = q.containsKey("count") ? Integer.parseInt(q.get("count")) : 18;
        JSONArray page = new JSONArray();
        // start defaults to 0 and count to 18; a negative start reads from 0 but still stops at
        // start + count, so start -5 with count 18 gives at most 13 items.
        for (int i = Math.max(start, 0); i < found.size() && i < start + count; i++) {
            page.put(item(found.get(i)));
        }
        return page;
    }

    /** getdetail.php: the wallpaper and up to maxcntrecommend others of its category, then colour. */
    static JSONArray detail(Map<String, String> q) throws Exception {
        JSONArray answer = new JSONArray();
        JSONObject w = wallpaper(q.get("id"));
        if (w == null) {
            return answer;
        }
        int max = q.containsKey("maxcntrecommend") ? Integer.parseInt(q.get("maxcntrecommend")) : 6;
        List<JSONObject> others = new ArrayList<JSONObject>();
        for (JSONObject o : wallpapers()) {
            if (!o.optString("id").equals(w.optString("id"))
                    && (o.optString("category").equals(w.optString("category")) || o.optString("color").equals(w.optString("color")))
                    && (!"1".equals(q.get("editorchoice")) || o.optInt("editor") == 1)) {
                others.add(o);
            }
        }
        others.sort(Comparator.comparingInt((JSONObject o) -> o.optString("category").equals(w.optString("category")) ? 0 : 1)
                .thenComparingInt(o -> -o.optInt("saved")).thenComparing(o -> o.optString("id")));
        JSONArray recommend = new JSONArray();
        for (int i = 0; i < others.size() && i < max; i++) {
            recommend.put(item(others.get(i)));
        }
        answer.put(item(w).put("recommend", recommend));
        return answer;
    }

    /** getcategorylist.php and getcolorlist.php: each with its wallpaper count, by popularity. */
    static JSONArray groups(String kind, String field, Map<String, String> q) throws Exception {
        int days = "popularweek".equals(q.get("sort")) ? 7 : "popularmonth".equals(q.get("sort")) ? 30 : -1;
        List<JSONObject> groups = new ArrayList<JSONObject>();
        for (JSONObject g : objects(kind)) {
            int count = 0, saved = 0;
            String hex = g.optString("hex");
            for (JSONObject w : wallpapers()) {
                if (w.optString(field).equals(g.optString("id"))) {
                    count++;
                    saved += days < 0 || recent(w, days) ? w.optInt("saved") : 0;
                    hex = hex.isEmpty() ? hex(w) : hex;
                }
            }
            groups.add(new JSONObject().put("id", g.optString("id")).put("name", g.optString("name"))
                    .put("type", "CONTENTTYPE_wallpaper").put("count", String.valueOf(count)).put("saved", saved)
                    .put("imageurl", IMAGE_BASE + hex + "/360x360.jpg").put("largeurl", IMAGE_BASE + hex + "/480x480.jpg"));
        }
        groups.sort(Comparator.comparingInt((JSONObject g) -> -g.optInt("saved")).thenComparing(g -> g.optString("id")));
        JSONArray answer = new JSONArray();
        if (kind.equals("colors")) {
            // The colour list begins with the entry that opens the solid colours.
            answer.put(new JSONObject().put("id", "0").put("name", "Solid").put("type", "CONTENTTYPE_solid").put("count", "0"));
        }
        for (JSONObject g : groups) {
            g.remove("saved");
            answer.put(g);
        }
        return answer;
    }

    /** count.php?type=usedcount|savedcount|sharedcount&id= adds one to that count. */
    static void count(Map<String, String> q) throws Exception {
        JSONObject w = wallpaper(q.get("id"));
        String field = q.containsKey("type") ? q.get("type").replace("count", "") : "";
        if (w != null && w.has(field)) {
            w.put(field, w.optInt(field) + 1);
        }
    }

    /** One wallpaper under AppConfig's keys, with an image URL for each size. */
    static JSONObject item(JSONObject w) throws Exception {
        int width = w.optInt("width"), height = w.optInt("height");
        String hex = hex(w);
        // imagefilesize is made up as width * height / 8, so 1920x1080 gives 259200, not the byte
        // size of the JPEG that image() later serves.
        JSONObject o = new JSONObject().put("id", w.optString("id")).put("title", w.optString("title"))
                .put("width", String.valueOf(width)).put("height", String.valueOf(height))
                .put("type", "CONTENTTYPE_wallpaper").put("author", w.optString("author"))
                .put("authoremail", w.optString("email")).put("link", w.optString("link"))
                .put("license", w.optString("license")).put("location", w.optString("origin"))
                .put("description", w.optString("description")).put("image", "wallpaper_" + w.optString("id") + ".jpg")
                .put("imagefilesize", String.valueOf(width * height / 8)).put("createdate", w.optString("date"))
                .put("modifytimestamp", w.optString("date")).put("editorchoice", String.valueOf(w.optInt("editor")))
                .put("savedcount", String.valueOf(w.optInt("saved"))).put("usedcount", String.valueOf(w.optInt("used")))
                .put("sharedcount", String.valueOf(w.optInt("shared"))).put("rate", String.valueOf(w.optInt("rate")))
                .put("categoryid", related("categories", new JSONArray().put(w.optString("category")), "&category="))
                .put("tagid", related("tags", w.optJSONArray("tags"), "&tag="))
                .put("colorid", related("colors", new JSONArray().put(w.optString("color")), "&color="));
        for (int size : new int[]{180, 240, 360, 480}) {
            o.put("crop" + size + "url", IMAGE_BASE + hex + "/" + size + "x" + size + ".jpg");
        }
        String[] names = {"thumbnail", "smallurl", "mediumurl", "largeurl", "large480url", "large1080url", "imageurl"};
        int[] widths = {320, 240, 360, 480, 480, 1080, width};
        for (int i = 0; i < names.length; i++) {
            // Heights keep the wallpaper's ratio with integer division: a 1920x1080 wallpaper gets
            // mediumurl 360x202 and imageurl its full 1920x1080; a width of 0 in the data throws
            // here, so any answer holding that wallpaper is a 500.
            o.put(names[i], IMAGE_BASE + hex + "/" + widths[i] + "x" + (widths[i] * height / width) + ".jpg");
        }
        for (int size : new int[]{960, 1280, 1920, 2560, 3840}) {
            for (String kind : new String[]{"image", "detail"}) {
                o.put(kind + size + "url", IMAGE_BASE + hex + "/" + size + "x" + (size * height / width) + ".jpg");
                // The crop URLs are portrait 9:16 whatever the wallpaper's own ratio: size 1920
                // gives 1080x1920.
                o.put(kind + size + "cropurl", IMAGE_BASE + hex + "/" + (size * 9 / 16) + "x" + size + ".jpg");
            }
        }
        for (int size : new int[]{480, 720, 1080}) {
            o.put("detail" + size + "cropurl", IMAGE_BASE + hex + "/" + size + "x" + (size * 16 / 9) + ".jpg");
        }
        return o;
    }

    static JSONArray related(String kind, JSONArray ids, String type) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            list.put(new JSONObject().put("id", ids.optString(i)).put("name", names(kind, ids.optString(i))).put("type", type));
        }
        return list;
    }

    static String names(String kind, Object ids) {
        StringBuilder text = new StringBuilder();
        for (JSONObject group : objects(kind)) {
            if (ids instanceof JSONArray ? has((JSONArray) ids, group.optString("id")) : group.optString("id").equals(ids)) {
                text.append(text.length() == 0 ? "" : " ").append(group.optString("name"));
            }
        }
        return text.toString();
    }

    static String hex(JSONObject w) {
        for (JSONObject c : objects("colors")) {
            if (c.optString("id").equals(w.optString("color"))) {
                return c.optString("hex");
            }
        }
        return "808080";
    }

    static boolean recent(JSONObject w, int days) {
        LocalDate newest = LocalDate.MIN;
        for (JSONObject o : wallpapers()) {
            LocalDate date = LocalDate.parse(o.optString("date"));
            newest = date.isAfter(newest) ? date : newest;
        }
        return LocalDate.parse(w.optString("date")).isAfter(newest.minusDays(days));
    }

    static List<JSONObject> wallpapers() {
        return objects("wallpapers");
    }

    static List<JSONObject> objects(String kind) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < data.optJSONArray(kind).length(); i++) {
            list.add(data.optJSONArray(kind).optJSONObject(i));
        }
        return list;
    }

    static boolean has(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    static JSONObject wallpaper(String id) {
        for (JSONObject w : wallpapers()) {
            if (w.optString("id").equals(id)) {
                return w;
            }
        }
        return null;
    }

    /** /data/wallpapers/img/RRGGBB/WxH.jpg: a JPEG of that size in that colour. */
    static void image(HttpExchange exchange, String name) throws IOException {
        String[] parts = name.replace(".jpg", "").split("[/x]");
        BufferedImage image = new BufferedImage(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(Integer.parseInt(parts[0], 16)));
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        exchange.sendResponseHeaders(200, out.size());
        exchange.getResponseBody().write(out.toByteArray());
    }

    static void send(HttpExchange exchange, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
    }

    /** Base64 of a random 16-byte IV and the AES-256-CBC/PKCS5 cipher text, keyed by KEY. */
    static String encode(String text) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] body = new byte[16 + sealed.length];
        System.arraycopy(iv, 0, body, 0, 16);
        System.arraycopy(sealed, 0, body, 16, sealed.length);
        return java.util.Base64.getEncoder().encodeToString(body);
    }
}
