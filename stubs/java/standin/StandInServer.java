/*
 * Stand-in for the data sites the app reads: the idol data site, the cloud list server, the
 * chart API, the news search page, the posts page and the image hosts. None of the real servers
 * can be reached, so this one local server answers all of them, routing by the Host header.
 * Every page is computed from the request and the made-up rows in stubs/standin-data.tsv.
 *
 * Runs on 127.0.0.1:80 (HTTP) and 127.0.0.1:443 (HTTPS, key in stubs/standin.p12). Clients
 * reach it with -Djdk.net.hosts.file=stubs/hosts and use stubs/standin.p12 as trust store.
 * Plain JDK only (java.*, javax.*, com.sun.net.httpserver).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    private static final String HTML = "text/html; charset=utf-8";
    private static final String[] MEMBER_FIELDS = {"id", "group_name", "name", "eng_name", "real_name",
            "eng_real_name", "born_date", "position", "photo_path", "genres", "height", "weight",
            "description", "eng_description"};
    private static final String[] ALBUM_FIELDS = {"id", "artist", "title", "videoID", "thumbnail_default",
            "thumbnail_standard", "listID", "type", "albumart_path", "release_date", "description"};
    private static final String[] MUSIC_FIELDS = {"id", "videoID", "listID", "thumbDef", "thumbStd",
            "title", "artist", "album"};
    private static final List<String> VIDEO_KINDS = List.of("song", "mv", "show", "tv", "choreography");

    /** Data rows by kind, in file order; each row is the tab-separated columns after the kind. */
    private static Map<String, List<String[]>> data = new HashMap<>();

    private StandInServer() {
    }

    // ---------------------------------------------------------------- start-up

    /** Starts both servers once per JVM; does nothing if they (or another copy) already run. */
    public static synchronized void startIfNeeded() {
        if ("true".equals(System.getProperty("standin.started")) || portOpen(443)) {
            return;
        }
        try {
            data = load(System.getProperty("standin.data", "stubs/standin-data.tsv"));
            SSLContext ssl = sslContext(System.getProperty("standin.keystore", "stubs/standin.p12"));
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-worker");
                t.setDaemon(true);
                return t;
            });
            for (HttpServer s : new HttpServer[] {http, https}) {
                s.createContext("/", StandInServer::handle);
                s.setExecutor(pool);
            }
            // The dispatcher threads inherit daemon status from the thread that starts them,
            // so start from a daemon thread: the servers never keep a test JVM alive.
            Thread starter = new Thread(() -> {
                http.start();
                https.start();
            }, "standin-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            System.setProperty("standin.started", "true");
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server failed to start", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        startIfNeeded();
        System.out.println("stand-in serving http://127.0.0.1:80 and https://127.0.0.1:443");
        while (true) {
            Thread.sleep(60_000);
        }
    }

    private static boolean portOpen(int port) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", port), 300);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static SSLContext sslContext(String keystore) throws Exception {
        char[] pass = "standin".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        // Warm-up: without this, the first handshake fails once Robolectric has installed
        // Conscrypt as a security provider after this context was made.
        ctx.createSSLEngine();
        return ctx;
    }

    private static Map<String, List<String[]>> load(String path) throws IOException {
        Map<String, List<String[]>> rows = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] cols = line.split("\t", -1);
            String[] rest = new String[cols.length - 1];
            System.arraycopy(cols, 1, rest, 0, rest.length);
            rows.computeIfAbsent(cols[0], k -> new ArrayList<>()).add(rest);
        }
        return rows;
    }

    // ---------------------------------------------------------------- routing

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
            host = host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            // The real i.ytimg.com answers these .jpg paths with JPEG thumbnails. Here every path
            // on either image host gets a PNG body typed image/png, with status 200.
            if (host.equals("i.ytimg.com") || host.equals("img.example")) {
                send(ex, 200, "image/png", png(path));
                return;
            }
            String page = null;
            if (host.equals("idol-data.example") && path.equals("/kpop_idol")) {
                page = idolData(q);
            } else if (host.equals("cloud-server.example") && path.equals("/kpop_idol")) {
                page = cloud(q);
            } else if (host.equals("api.example") && path.equals("/hot100")) {
                page = chart(q);
            } else if (host.equals("www.bing.com") && path.equals("/news/search") && q.containsKey("q")) {
                page = news(q.get("q"));
            } else if (host.equals("bts.ibighit.com") && path.equals("/loveyourself_answer/twitter.php")) {
                page = posts();
            }
            if (page == null) {
                send(ex, 404, HTML, "<html><body>not found</body></html>".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, HTML, page.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, HTML, ("<html><body>" + esc(String.valueOf(e)) + "</body></html>")
                    .getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    // ---------------------------------------------------------------- data routes

    /** idol-data.example/kpop_idol: members, albums and the top-30 lists. */
    private static String idolData(Map<String, String> q) {
        if (q.containsKey("members")) {
            return table(MEMBER_FIELDS, rows("member", r -> r[1].equalsIgnoreCase(q.get("members"))).stream()
                    .map(r -> { // drop the matching column (group), keep the display group_name
                        String[] out = Arrays.copyOfRange(r, 1, r.length);
                        out[0] = r[0];
                        return out;
                    })
                    .collect(Collectors.toList()));
        }
        if (q.containsKey("album")) {
            return table(ALBUM_FIELDS, rows("album", r -> r[1].equalsIgnoreCase(q.get("album"))).stream()
                    .map(r -> new String[] {r[0], r[2], r[3], r[4], thumb(r[4], "default"),
                            thumb(r[4], "hqdefault"), r[5], r[6], r[7], r[8], r[9]})
                    .collect(Collectors.toList()));
        }
        if (q.containsKey("singleMV")) {
            return music(group("mv", q.get("singleMV")).stream()
                    .max(Comparator.comparing((String[] r) -> r[8])).map(Collections::singletonList).orElse(List.of()));
        }
        String[][] tops = {{"song30", "song"}, {"mv30", "mv"}, {"choreography30", "choreography"},
                {"tv30", "tv"}, {"show30", "show"}};
        for (String[] t : tops) {
            if (q.containsKey(t[0])) {
                List<String[]> rows = group(t[1], q.get(t[0]));
                if (t[1].equals("show")) {
                    rows = localeFilter(rows, q.get("show30Locale"));
                }
                return music(top(rows, 30));
            }
        }
        return null;
    }

    /** cloud-server.example/kpop_idol: full lists, a play list, similar videos and search. */
    private static String cloud(Map<String, String> q) {
        String[][] alls = {{"songAll", "song"}, {"mvAll", "mv"}, {"showAll", "show"}, {"tvAll", "tv"},
                {"choreographyAll", "choreography"}};
        for (String[] a : alls) {
            if (q.containsKey(a[0])) {
                List<String[]> rows = group(a[1], q.get(a[0]));
                if (a[1].equals("show")) {
                    rows = localeFilter(rows, q.get("showAllLocale"));
                }
                return music(top(rows, Integer.MAX_VALUE));
            }
        }
        if (q.containsKey("list")) {
            return music(videos(r -> r[3].equals(q.get("list"))));
        }
        if (q.containsKey("similar")) {
            String id = q.get("similar");
            for (String kind : VIDEO_KINDS) {
                List<String[]> self = rows(kind, r -> r[2].equals(id));
                if (!self.isEmpty()) {
                    String artist = self.get(0)[5];
                    return music(top(rows(kind, r -> !r[2].equals(id) && r[5].equalsIgnoreCase(artist)), 10));
                }
            }
            return music(List.of());
        }
        if (q.containsKey("search")) {
            String text = q.get("search").trim().toLowerCase(Locale.ROOT);
            return music(text.isEmpty() ? List.of() : videos(r ->
                    r[4].toLowerCase(Locale.ROOT).contains(text) || r[5].toLowerCase(Locale.ROOT).contains(text)));
        }
        return null;
    }

    /** api.example/hot100: every song of an artist, or the artist's albums as music rows. */
    private static String chart(Map<String, String> q) {
        if (q.containsKey("artistAllSongName")) {
            String a = q.get("artistAllSongName");
            return music(top(rows("song", r -> r[5].equalsIgnoreCase(a)), Integer.MAX_VALUE));
        }
        if (q.containsKey("artistAllAlbumName")) {
            String a = q.get("artistAllAlbumName");
            return table(MUSIC_FIELDS, rows("album", r -> r[2].equalsIgnoreCase(a)).stream()
                    .map(r -> new String[] {r[0], r[4], r[5], thumb(r[4], "default"), thumb(r[4], "hqdefault"),
                            r[3], r[2], r[3]})
                    .collect(Collectors.toList()));
        }
        return null;
    }

    /** Rows of one kind matching a test. */
    private static List<String[]> rows(String kind, Predicate<String[]> test) {
        return data.getOrDefault(kind, List.of()).stream().filter(test).collect(Collectors.toList());
    }

    /** Video rows (columns: id group videoID listID title artist album views date locale) of a group. */
    private static List<String[]> group(String kind, String group) {
        return rows(kind, r -> r[1].equalsIgnoreCase(group));
    }

    /** Video rows of every kind matching a test, in file order (songs first, then mv, show, tv, choreography). */
    private static List<String[]> videos(Predicate<String[]> test) {
        List<String[]> out = new ArrayList<>();
        for (String k : VIDEO_KINDS) {
            out.addAll(rows(k, test));
        }
        return out;
    }

    /** Keeps shows whose locale is "*" or equals the asked one (or its language part, "en_US" -> "en"). */
    private static List<String[]> localeFilter(List<String[]> rows, String locale) {
        String l = locale == null ? "" : locale.toLowerCase(Locale.ROOT);
        String lang = l.split("[_-]")[0];
        return rows.stream().filter(r -> r[9].equals("*") || r[9].equalsIgnoreCase(l) || r[9].equalsIgnoreCase(lang))
                .collect(Collectors.toList());
    }

    /** The n most viewed rows, most viewed first (ties keep file order). */
    private static List<String[]> top(List<String[]> rows, int n) {
        return rows.stream().sorted(Comparator.comparingLong((String[] r) -> Long.parseLong(r[7])).reversed())
                .limit(n).collect(Collectors.toList());
    }

    private static String music(List<String[]> rows) {
        return table(MUSIC_FIELDS, rows.stream()
                .map(r -> new String[] {r[0], r[2], r[3], thumb(r[2], "default"), thumb(r[2], "hqdefault"),
                        r[4], r[5], r[6]})
                .collect(Collectors.toList()));
    }

    private static String thumb(String videoId, String name) {
        return "https://i.ytimg.com/vi/" + videoId + "/" + name + ".jpg";
    }

    /** The chart_list table: one tr per row, one td per field, classed by field name. */
    private static String table(String[] fields, List<String[]> rows) {
        StringBuilder sb = new StringBuilder("<html><body><table class=\"chart_list\"><tbody>\n");
        for (String[] r : rows) {
            sb.append("<tr>");
            for (int i = 0; i < fields.length; i++) {
                sb.append("<td class=\"").append(fields[i]).append("\">").append(esc(r[i])).append("</td>");
            }
            sb.append("</tr>\n");
        }
        return sb.append("</tbody></table></body></html>\n").toString();
    }

    // ---------------------------------------------------------------- news and posts pages

    /** News search results (columns: id title snippet source age link) containing the text. */
    private static String news(String text) {
        String t = text.trim().toLowerCase(Locale.ROOT);
        StringBuilder sb = new StringBuilder("<html><body><div class=\"news\">\n");
        for (String[] n : rows("news", r -> !t.isEmpty() && (r[1].toLowerCase(Locale.ROOT).contains(t)
                || r[2].toLowerCase(Locale.ROOT).contains(t)))) {
            sb.append("<div class=\"news-card newsitem cardcommon\"><div class=\"caption\">")
                    .append("<div class=\"t_t\"><a href=\"").append(esc(n[5])).append("\">").append(esc(n[1]))
                    .append("</a></div><div class=\"snippet\">").append(esc(n[2])).append("</div>")
                    .append("<div class=\"source\"><span>&#183;</span><a>").append(esc(n[3]))
                    .append("</a><span>&#183;</span><span>").append(esc(n[4])).append("</span></div>")
                    .append("</div></div>\n");
        }
        return sb.append("</div></body></html>\n").toString();
    }

    /** The posts page (columns: id text link image date), one twt_item per post. */
    private static String posts() {
        StringBuilder sb = new StringBuilder("<html><body><div class=\"twt_list\">\n");
        for (String[] p : rows("post", r -> true)) {
            sb.append("<div class=\"module twitter twt_item\"><div class=\"text_wrap display_font\"><a href=\"")
                    .append(esc(p[2])).append("\">").append(esc(p[1])).append("</a></div>")
                    .append("<div class=\"img_wrap\"><img src=\"").append(esc(p[3])).append("\"></div>")
                    .append("<div class=\"date\">").append(esc(p[4])).append("</div></div>\n");
        }
        return sb.append("</div></body></html>\n").toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- images

    /** A 32x18 solid-colour PNG, colour taken from the path's hash. */
    static byte[] png(String path) throws IOException {
        // YouTube's default and hqdefault thumbnails are 120x90 and 480x360. This stub gives every
        // image the same 32x18 size, whatever the name in the path.
        int w = 32;
        int h = 18;
        int rgb = path.hashCode() & 0xFFFFFF;
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        byte[] ihdr = {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0}; // 8-bit RGB
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, body.length);
        out.write(t);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
