/*
 * Stand-in for the photo API server the app reads (a server these machines can't reach): a small
 * HTTP server on 127.0.0.1 (JDK HttpServer) over a catalogue it builds itself, answering the
 * requests ApiUtils makes. Every answer is computed from the catalogue and the request: pages,
 * orders, curated, random, users, their photos, likes and collections, a collection's photos,
 * like (POST) and unlike (DELETE) by the signed-in user (any bearer token stands for it), small
 * PNG images at the URLs it hands out, and a rate limit: each client (client id or token) may make
 * `budget` API requests; X-Ratelimit-Remaining tells how many are left and a spent client gets
 * 403. Start it with start(budget, port), or from main, and point ApiUtils at baseUrl() through the
 * system property ApiUtils.BASE_URL_PROPERTY.
 */
package photoapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class PhotoApiServer {
    /** username, name, bio, location; the first is the signed-in user. */
    private static final String[][] USERS = {
            {"ana", "Ana Lima", "Shoots coastlines at dawn.", "Lisbon"},
            {"ben", "Ben Okafor", "", "null"},
            {"chen", "Chen Wei", "Street, rain and neon.", "Taipei"}};
    private static final String[] COLORS = {"#0C3B5E", "#D9A441", "#5E8C31", "#8B1E3F", "#E6E6E6", "#26262B"};
    private static final int PHOTO_COUNT = 72;

    private final HttpServer server;
    private final int budget;
    private final Map<String, Integer> used = new HashMap<>();
    private final List<Set<Integer>> likes = new ArrayList<>();
    /** id, title, description, owner, curated, photo step, photo offset */
    private final Object[][] collections = {
            {"101", "Coastlines", "Where the land runs out.", 0, true, 4, 0},
            {"102", "Night", null, 0, false, 7, 3},
            {"103", "Rain", "Wet streets.", 2, true, 5, 1}};

    private final List<String> requestLog = new ArrayList<>();

    private PhotoApiServer(int budget, int port) throws IOException {
        this.budget = budget;
        for (int u = 0; u < USERS.length; u++) {
            Set<Integer> liked = new HashSet<>();
            for (int i = 0; i < PHOTO_COUNT; i++) {
                if (u < 2 && i % (5 - u) == u) liked.add(i);
            }
            likes.add(liked);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    /** Port 0 picks a free port. */
    public static PhotoApiServer start(int budget, int port) throws IOException {
        return new PhotoApiServer(budget, port);
    }

    /** Each API request so far, as "METHOD path?query". */
    public List<String> requestLog() {
        synchronized (requestLog) {
            return new ArrayList<>(requestLog);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        PhotoApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 5000, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("photo API stand-in at " + api.baseUrl());
    }

    private static String photoId(int i) {
        return String.format("photo-%02d", i + 1);
    }

    private static boolean portrait(int i) {
        return i % 2 == 0;
    }

    private static boolean curated(int i) {
        return i % 3 != 2;
    }

    private static int owner(int i) {
        return i % USERS.length;
    }

    private List<Integer> photosOf(int user) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < PHOTO_COUNT; i++) if (owner(i) == user) list.add(i);
        return list;
    }

    private List<Integer> photosIn(Object[] collection) {
        List<Integer> list = new ArrayList<>();
        for (int i = (int) collection[6]; i < PHOTO_COUNT; i += (int) collection[5]) list.add(i);
        return list;
    }

    private int collectionCount(int user) {
        int count = 0;
        for (Object[] c : collections) if ((int) c[3] == user) count++;
        return count;
    }

    private JSONObject user(String base, int u) throws JSONException {
        String name = USERS[u][0];
        return new JSONObject()
                .put("id", "user-" + name)
                .put("username", name)
                .put("name", USERS[u][1])
                .put("bio", USERS[u][2])
                .put("location", USERS[u][3])
                .put("total_likes", likes.get(u).size())
                .put("total_photos", photosOf(u).size())
                .put("total_collections", collectionCount(u))
                .put("followers_count", 40 + 17 * u)
                .put("following_count", 12 + 5 * u)
                .put("profile_image", new JSONObject()
                        .put("medium", base + "/images/user-" + name + ".png?s=64")
                        .put("custom", base + "/images/user-" + name + ".png?s=256"))
                .put("links", new JSONObject().put("html", base + "/@" + name));
    }

    private JSONObject photo(String base, int i, boolean signedIn) throws JSONException {
        String id = photoId(i);
        String image = base + "/images/" + id + ".png";
        return new JSONObject()
                .put("id", id)
                .put("created_at", String.format("2017-%02d-%02dT10:00:00-04:00", 1 + i / 28, 1 + i % 28))
                .put("color", COLORS[i % COLORS.length])
                .put("width", portrait(i) ? 2400 : 3600)
                .put("height", portrait(i) ? 3600 : 2400)
                .put("likes", (i * 37) % 101)
                .put("liked_by_user", signedIn && likes.get(0).contains(i))
                .put("user", user(base, owner(i)))
                .put("urls", new JSONObject()
                        .put("raw", image)
                        .put("full", image + "?q=85")
                        .put("regular", image + "?w=1080"))
                .put("links", new JSONObject().put("html", base + "/photos/" + id));
    }

    private JSONObject collection(String base, Object[] c) throws JSONException {
        List<Integer> photos = photosIn(c);
        JSONObject json = new JSONObject()
                .put("id", c[0])
                .put("title", c[1])
                .put("description", c[2] == null ? JSONObject.NULL : c[2])
                .put("published_at", "2017-06-0" + c[0].toString().charAt(2) + "T09:00:00-04:00")
                .put("curated", c[4])
                .put("total_photos", photos.size())
                .put("cover_photo", photo(base, photos.get(0), false))
                .put("user", user(base, (int) c[3]));
        JSONObject links = new JSONObject().put("html", base + "/collections/" + c[0]);
        if ((boolean) c[4]) links.put("download", base + "/collections/" + c[0] + "/download");
        return json.put("links", links);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static int number(Map<String, String> params, String key, int fallback) {
        try {
            return params.containsKey(key) ? Integer.parseInt(params.get(key)) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String token(HttpExchange exchange, Map<String, String> params) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ") && auth.length() > 7) return auth.substring(7);
        return params.get("access_token");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = query(exchange);
            if (path.startsWith("/images/")) {
                image(exchange, path.substring(8), params);
                return;
            }
            synchronized (requestLog) {
                requestLog.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            }
            String token = token(exchange, params);
            String client = token != null ? "token:" + token : params.getOrDefault("client_id", "anonymous");
            int remaining;
            synchronized (used) {
                int count = used.getOrDefault(client, 0);
                remaining = budget - count;
                // Counts never reset, so a spent client gets 403 until the server restarts, while
                // the real API refills its limit each hour.
                if (remaining > 0) used.put(client, count + 1);
            }
            exchange.getResponseHeaders().set("X-Ratelimit-Limit", String.valueOf(budget));
            exchange.getResponseHeaders().set("X-Ratelimit-Remaining", String.valueOf(Math.max(0, remaining - 1)));
            if (remaining <= 0) {
                send(exchange, 403, "text/plain", "Rate Limit Exceeded".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.matches("/collections/\\d+/download")) {
                zip(exchange, path.split("/")[2]);
                return;
            }
            Object answer = answer(exchange.getRequestMethod(), path, params, token != null, baseOf(exchange));
            if (answer == null) {
                send(exchange, 404, "application/json",
                        new JSONObject().put("errors", new JSONArray().put("Couldn't find " + path)).toString().getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof Integer) {
                send(exchange, (Integer) answer, "application/json",
                        new JSONObject().put("errors", new JSONArray().put("OAuth error: sign in first")).toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private String baseOf(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host");
    }

    private int userIndex(String username) {
        for (int u = 0; u < USERS.length; u++) if (USERS[u][0].equals(username)) return u;
        return -1;
    }

    private Object[] collectionById(String id) {
        for (Object[] c : collections) if (c[0].equals(id)) return c;
        return null;
    }

    private JSONArray page(List<Integer> indexes, Map<String, String> params, String base, boolean signedIn) throws JSONException {
        int perPage = Math.min(30, Math.max(1, number(params, "per_page", 10)));
        int from = (Math.max(1, number(params, "page", 1)) - 1) * perPage;
        JSONArray array = new JSONArray();
        for (int k = from; k < Math.min(indexes.size(), from + perPage); k++) {
            array.put(photo(base, indexes.get(k), signedIn));
        }
        return array;
    }

    private Object answer(String method, String path, Map<String, String> params, boolean signedIn, String base) throws JSONException {
        String[] parts = path.replaceAll("^/+|/+$", "").split("/");
        List<Integer> all = new ArrayList<>();
        for (int i = 0; i < PHOTO_COUNT; i++) all.add(i);
        if (parts[0].equals("photos")) {
            if (parts.length == 1) {
                String order = params.getOrDefault("order_by", "latest");
                if (order.equals("oldest")) {
                    Collections.sort(all);
                } else if (order.equals("popular")) {
                    all.sort(Comparator.comparingInt((Integer i) -> -((i * 37) % 101)).thenComparing(i -> i));
                } else {
                    all.sort(Collections.reverseOrder());
                }
                return page(all, params, base, signedIn);
            }
            if (parts.length == 2 && parts[1].equals("curated")) {
                all.removeIf(i -> !curated(i));
                all.sort(Collections.reverseOrder());
                return page(all, params, base, signedIn);
            }
            if (parts.length == 2 && parts[1].equals("random")) {
                Collections.shuffle(all, new Random());
                // The answer is always an array, even without count, while the real API answers a
                // single photo object when count is absent.
                params.put("per_page", String.valueOf(number(params, "count", 1)));
                params.remove("page");
                return page(all, params, base, signedIn);
            }
            int i = all.indexOf(photoIndex(parts[1]));
            if (i < 0) return null;
            if (parts.length == 2) return photo(base, i, signedIn);
            if (parts.length == 3 && parts[2].equals("like")) {
                // Any bearer token or access_token stands for the first user, with no check of the
                // token or its scopes as the real API makes.
                if (!signedIn) return 401;
                synchronized (likes) {
                    if (method.equals("POST")) likes.get(0).add(i);
                    else if (method.equals("DELETE")) likes.get(0).remove(i);
                    else return null;
                }
                return new JSONObject().put("photo", photo(base, i, true)).put("user", user(base, 0));
            }
            return null;
        }
        if (parts[0].equals("users") && parts.length >= 2) {
            int u = userIndex(parts[1]);
            if (u < 0) return null;
            if (parts.length == 2) return user(base, u);
            if (parts[2].equals("photos")) return page(photosOf(u), params, base, signedIn);
            if (parts[2].equals("likes")) {
                List<Integer> liked = new ArrayList<>(likes.get(u));
                Collections.sort(liked);
                return page(liked, params, base, signedIn);
            }
            if (parts[2].equals("collections")) {
                JSONArray array = new JSONArray();
                for (Object[] c : collections) if ((int) c[3] == u) array.put(collection(base, c));
                return array;
            }
            return null;
        }
        if (parts[0].equals("collections") && parts.length >= 3) {
            boolean curatedPath = parts[1].equals("curated");
            Object[] c = collectionById(parts[curatedPath ? 2 : 1]);
            if (c == null || curatedPath != (boolean) c[4] || !parts[parts.length - 1].equals("photos")) return null;
            return page(photosIn(c), params, base, signedIn);
        }
        return null;
    }

    private static int photoIndex(String id) {
        try {
            return id.startsWith("photo-") ? Integer.parseInt(id.substring(6)) - 1 : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static byte[] png(int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private void image(HttpExchange exchange, String name, Map<String, String> params) throws IOException {
        name = name.replace(".png", "");
        int i = photoIndex(name);
        if (i >= 0 && i < PHOTO_COUNT) {
            int rgb = Integer.parseInt(COLORS[i % COLORS.length].substring(1), 16);
            // The w and q parameters in the URLs it hands out are ignored: every photo comes back
            // as a 40 by 60 or 60 by 40 fill of its colour.
            send(exchange, 200, "image/png", portrait(i) ? png(40, 60, rgb) : png(60, 40, rgb));
        } else if (name.startsWith("user-") && userIndex(name.substring(5)) >= 0) {
            int side = Math.min(256, Math.max(8, number(params, "s", 64)));
            send(exchange, 200, "image/png", png(side, side, 0x37474F + 0x202020 * userIndex(name.substring(5))));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private void zip(HttpExchange exchange, String id) throws IOException {
        Object[] c = collectionById(id);
        if (c == null || !(boolean) c[4]) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i : photosIn(c)) {
                zip.putNextEntry(new ZipEntry(photoId(i) + ".png"));
                zip.write(png(portrait(i) ? 40 : 60, portrait(i) ? 60 : 40, Integer.parseInt(COLORS[i % COLORS.length].substring(1), 16)));
                zip.closeEntry();
            }
        }
        send(exchange, 200, "application/zip", bytes.toByteArray());
    }
}
