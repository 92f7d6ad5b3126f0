/*
 * STAND-IN for the app's servers, which can't be had here: the content API (content.example), the web API
 * (webapi.example), the daily hadith (api.example), the update server (apps-api.example), the notification
 * click report (gateway.example), the sign-in service (login.example, accounts.service.example), the avatar
 * CDN (cdn.service.example) and the web pages the app's links open (verses.example, app.example). Not the real
 * servers: it answers the calls the app makes, with the JSON shapes the app's models read, from the small data
 * file stubs/server/hadiths.json; what a signed-in user sets (bookmarks, tags, shelves) is kept per user in memory.
 *
 * Requests arrive as http://127.0.0.1:PORT/<host>/<path> (org.valrito.hadith.BuildConfig.url). A path with no
 * host segment (an absolute path of a Retrofit call, e.g. /api/v1/notif/click or /core/connect/token) is routed
 * by the path itself.
 *
 * In a test: StubServer server = StubServer.start(); BuildConfig.server = server.url(); ... server.stop().
 * The stand-ins of one JVM share one port (see start()). Tests may set rate limits and an outage, publish a
 * release, read the reported clicks, and sign a user in directly (signIn) to act as another client (request).
 * By hand (from the project directory; prints its URL and keeps running):
 *   java -cp ~/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar stubs/server/org/valrito/stubs/StubServer.java [port]
 */
package org.valrito.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public final class StubServer {

    // ---- the data file (read once) ----
    static class Facet { long id, facetId; String title; int maxLength; }
    static class Source { long id; String mainTitle, shortTitle, groupTitle, sampleWord, authorTitle; int orderNum; long centuryId; }
    static class PublicShelf { long id; String title, insertDate; List<Long> sourceIds; }
    static class Toc { long id, parentId, sourceId; int levelNum; String title; }
    static class Info { String title, text; }
    static class Narrator { int id; String title; List<Info> info; }
    static class Text { long id; int sourceId, languageId, vol, pageNum; String sourceShortTitle, authorTitle, text; }
    static class Hadith { long id, sourceId, tocId, group; int vol, pageNum, qael; List<Integer> chain, formats; String matn; List<Text> translations, explanations; }
    static class Release { int code, minSdk; String name, releaseNote, downloadPage, website; boolean isForce; List<String> markets; }
    static class App { String appId; List<Release> releases; }
    static class Data {
        List<Source> sources; List<PublicShelf> shelves; List<Toc> toc; List<Narrator> narrators; List<Hadith> hadiths;
        List<Facet> centuries, qaels, sizes, formats; List<JsonObject> library, magazines; List<App> apps;
    }

    // ---- what users do (in memory) ----
    static class User { String sub, name; }
    static class Grant { User user; String redirectUri, nonce, challenge, method, clientId, scope; long expires; }
    static class Session { User user; long expires; }
    static class Change { boolean on; long time; Change(boolean on, long time) { this.on = on; this.time = time; } }
    static class Tag { long id; String title; }
    static class Shelf { long id; String title, insertDate; List<Long> sourceIds; }
    static class UserData {
        final Map<Long, Change> stars = new LinkedHashMap<>();
        final Map<Long, Tag> tags = new LinkedHashMap<>();
        final Map<List<Long>, Change> hadithTags = new LinkedHashMap<>(); // [tagId, hadithId]
        final Map<Long, Shelf> shelves = new LinkedHashMap<>();
    }

    /** Thrown by a handler to answer with an error status. */
    static class Failure extends RuntimeException {
        final int code;
        Failure(int code, String message) { super(message); this.code = code; }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** System properties (seen by every class loader of the JVM): the port and HttpServer of the last start(). */
    private static final String PORT = "org.valrito.stubs.port", RUNNING = "org.valrito.stubs.running";
    private static final List<String> HOSTS = List.of("content.example", "webapi.example", "api.example",
            "apps-api.example", "gateway.example", "login.example", "accounts.service.example", "cdn.service.example",
            "verses.example", "app.example");

    private HttpServer http;
    private String base;
    private volatile boolean shared, stopped;
    private final Data data;
    private final Map<Long, Hadith> hadiths = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final byte[] signingKey = new byte[32];
    private final AtomicLong clock = new AtomicLong();
    private final AtomicLong ids = new AtomicLong(100);
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, Grant> codes = new ConcurrentHashMap<>();
    private final Map<String, Session> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, User> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, UserData> userData = new ConcurrentHashMap<>();
    private final List<Integer> clicks = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, long[]> counters = new HashMap<>();

    /** Rate limits of the content and web API hosts (0 = none): requests per second from one client (429),
     *  per hour from one address without sign-in (430), per hour of one signed-in user (431). */
    public volatile int perSecondLimit, anonymousPerHourLimit, userPerHourLimit;
    /** While true the content and web API hosts fail with 500, as when their back end is down. */
    public volatile boolean outage;
    /** Lifetime of an access token, in seconds. */
    public volatile int tokenLifetime = 3600;

    private StubServer() throws IOException {
        data = GSON.fromJson(Files.readString(dataFile().toPath()), Data.class);
        for (Hadith h : data.hadiths) hadiths.put(h.id, h);
        random.nextBytes(signingKey);
    }

    private void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; }));
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /**
     * Starts the stand-in on 127.0.0.1, fresh from the data file. Tests run one after another in one JVM while
     * the app's API clients keep the address they were first built with: so the stand-ins of a JVM share one
     * port, and the one that last started (or whose url() was last asked) answers on it.
     */
    public static StubServer start() {
        try {
            StubServer server = new StubServer();
            server.takePort();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts a stand-in on the given port (0: a free one), apart from the shared one. */
    public static StubServer start(int port) {
        try {
            StubServer server = new StubServer();
            server.listen(port);
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stops the stand-in that answers on the JVM's port, if another, and answers there itself. */
    private void takePort() throws IOException {
        synchronized (System.getProperties()) { // seen by every class loader of the JVM
            Object running = System.getProperties().get(RUNNING);
            if (http != null && running == http) return;
            if (running instanceof HttpServer) stop((HttpServer) running);
            try {
                listen(Integer.parseInt(System.getProperty(PORT, "0")));
            } catch (IOException busy) {
                listen(0);
            }
            System.setProperty(PORT, String.valueOf(http.getAddress().getPort()));
            System.getProperties().put(RUNNING, http);
            shared = true;
        }
    }

    /** "http://127.0.0.1:PORT". A stand-in that a later start() replaced (and that was not stopped) takes the
     *  port back here: tests may keep one stand-in across test classes. */
    public String url() {
        if (shared && !stopped && System.getProperties().get(RUNNING) != http) {
            try {
                takePort();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return base;
    }

    /** Stops answering: calls then fail as with an unreachable host. */
    public void stop() {
        stopped = true;
        System.getProperties().remove(RUNNING, http);
        stop(http);
    }

    private static void stop(HttpServer http) {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    /** The notification ids whose click was reported, in order. */
    public List<Integer> clicks() { synchronized (clicks) { return new ArrayList<>(clicks); } }

    /** Publishes a release of an app on the update server (as its publisher would). */
    public synchronized StubServer release(String appId, int code, String name, String releaseNote, boolean isForce) {
        App app = data.apps.stream().filter(a -> a.appId.equals(appId)).findFirst().orElse(null);
        if (app == null) { app = new App(); app.appId = appId; app.releases = new ArrayList<>(); data.apps.add(app); }
        Release r = new Release();
        r.code = code; r.name = name; r.releaseNote = releaseNote; r.isForce = isForce; r.minSdk = 1;
        r.markets = List.of("google_play", "bazaar", "myket");
        app.releases.add(r);
        return this;
    }

    /** Signs a user in without the browser part (as another client of the same user would):
     *  {access token, refresh token}. */
    public String[] signIn(String username) {
        Map<String, Object> tokens = issueTokens(user(username), "test", null);
        return new String[]{(String) tokens.get("access_token"), (String) tokens.get("refresh_token")};
    }

    /** Makes a call on this server as another client would: path is "host/path?query"; body is JSON or null.
     *  Returns the response body. */
    public String request(String method, String path, String token, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url() + "/" + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer server = args.length > 0 ? start(Integer.parseInt(args[0])) : start();
        System.out.println("Stand-in servers at " + server.url());
        System.out.println("Point the app at them with -Dnoorhadith.server=" + server.url());
        Thread.currentThread().join();
    }

    /** stubs/server/hadiths.json: from the working directory (the project's) or above the compiled class. */
    private static File dataFile() {
        String path = System.getProperty("stubs.data");
        if (path != null) return new File(path);
        File here = new File("stubs/server/hadiths.json");
        try {
            File dir = new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; !here.exists() && dir != null; dir = dir.getParentFile()) here = new File(dir, "stubs/server/hadiths.json");
        } catch (Exception ignored) { // run as a source file: no location
        }
        return here.exists() ? here : new File("stubs/server/hadiths.json");
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
            int slash = path.indexOf('/');
            String first = slash < 0 ? path : path.substring(0, slash);
            String host = HOSTS.contains(first) ? first : null;
            String rest = (host == null ? path : slash < 0 ? "" : path.substring(slash + 1)).toLowerCase(Locale.ROOT);
            if (host == null) host = rest.startsWith("api/v1/notif/") ? "gateway.example" : rest.startsWith("core/") ? "login.example" : "";
            switch (host) {
                case "content.example": case "webapi.example": case "api.example":
                    if (rest.startsWith("api/v1/notif/")) { click(ex); break; }
                    content(ex, rest);
                    break;
                case "apps-api.example": version(ex, rest); break;
                case "gateway.example": click(ex); break;
                case "login.example": case "accounts.service.example": signInService(ex, rest); break;
                case "cdn.service.example": avatar(ex, rest); break;
                case "verses.example": case "app.example": webPage(ex, host, rest); break;
                default: throw new Failure(404, "No such host: " + first);
            }
        } catch (Failure f) {
            envelope(ex, f.code, null, 0, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            envelope(ex, 500, null, 0, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void content(HttpExchange ex, String rest) throws IOException {
        User user = bearer(ex, false);
        limit(ex, user);
        if (outage) throw new Failure(500, "The service is down");
        Map<String, String> q = query(ex);
        switch (rest) {
            case "api/elastic/elastichadithlist": case "api/elastic/v2/elastichadithlist": {
                Map<String, Object> result = search(body(ex), user, rest.contains("/v2/"));
                envelope(ex, 200, result, ((Number) result.getOrDefault("count", result.get("hadithCount"))).longValue(), "");
                break;
            }
            case "api/elastic/elastichadithbyid": {
                JsonObject in = body(ex);
                String phrase = in.has("searchPhrase") && !in.get("searchPhrase").isJsonNull() ? in.get("searchPhrase").getAsString() : null;
                List<Object> list = new ArrayList<>();
                if (in.has("hadithId") && in.get("hadithId").isJsonArray())
                    in.getAsJsonArray("hadithId").forEach(id -> { Hadith h = hadiths.get(id.getAsLong()); if (h != null) list.add(fullHadith(h, phrase)); });
                ok(ex, list);
                break;
            }
            case "api/hadith/facetlist": ok(ex, facetLists()); break;
            case "api/hadith/explanationlist": ok(ex, texts(hadith(q, "hadithid"), false)); break;
            case "api/hadith/translatelist": ok(ex, texts(hadith(q, "hadithid"), true)); break;
            case "api/hadith/hadithsimilarlist": {
                Hadith h = hadith(q, "hadithid");
                okPage(ex, q, data.hadiths.stream().filter(o -> o.group == h.group && o.id != h.id).map(o -> item(o, null)).collect(Collectors.toList()));
                break;
            }
            case "api/hadith/hadithrejallist": ok(ex, rejal(hadith(q, "hadithid"))); break;
            case "api/hadith/dailyhadith": ok(ex, daily()); break;
            case "api/foreign/noorlibservice": {
                long id = longParam(q, "id");
                List<Object> list = data.library.stream().filter(o -> o.get("hadithId").getAsLong() == id).collect(Collectors.toList());
                ok(ex, page(list, intParam(q, "start", 0) / Math.max(1, intParam(q, "size", 10)) + 1, intParam(q, "size", 10)));
                break;
            }
            case "api/foreign/noormagsservice": {
                long id = longParam(q, "hadithid");
                List<Object> list = data.magazines.stream().filter(o -> o.get("hadithId").getAsLong() == id).collect(Collectors.toList());
                int count = intParam(q, "count", 10);
                ok(ex, page(list, intParam(q, "offset", 0) / Math.max(1, count) + 1, count));
                break;
            }
            case "api/user/shelflist": okPage(ex, q, shelves(user)); break;
            case "api/user/shelfsourcelist": {
                long shelfId = longParam(q, "shelfid");
                Object shelf = shelfSources(user, shelfId);
                if (shelf == null) throw new Failure(404, "No shelf " + shelfId);
                okPage(ex, q, ((List<?>) shelf).stream().map(id -> source(data.sources.stream().filter(s -> s.id == (Long) id).findFirst().get())).collect(Collectors.toList()));
                break;
            }
            default:
                if (rest.startsWith("api/user/")) user(ex, rest, q, bearer(ex, true));
                else throw new Failure(404, "No such call: " + rest);
        }
    }

    // ---------------------------------------------------------------- search

    private Map<String, Object> search(JsonObject in, User user, boolean v2) {
        String text = string(in, "text", "").trim();
        boolean erab = in.has("isErab") && in.get("isErab").getAsBoolean();
        boolean fullText = !in.has("isFullText") || in.get("isFullText").getAsBoolean();
        String type = string(in, "searchType", "exact");
        List<Predicate<Hadith>> filters = new ArrayList<>();
        Set<Long> books = ids(in, "bookList"), tocs = ids(in, "tocInfo"), centuries = ids(in, "centuryList"),
                formats = ids(in, "formatList"), sizes = ids(in, "sizeList"), props = ids(in, "propList"), qaels = new LinkedHashSet<>();
        if (in.has("qaelList") && in.get("qaelList").isJsonArray())
            in.getAsJsonArray("qaelList").forEach(e -> qaels.add(e.getAsJsonObject().get("qaelId").getAsLong()));
        if (!books.isEmpty()) filters.add(h -> books.contains(h.sourceId));
        if (!tocs.isEmpty()) filters.add(h -> tocPath(h.tocId).stream().anyMatch(t -> tocs.contains(t.id)));
        if (!centuries.isEmpty()) filters.add(h -> centuries.contains(sourceOf(h).centuryId));
        if (!formats.isEmpty()) filters.add(h -> h.formats.stream().anyMatch(f -> formats.contains((long) f)));
        if (!sizes.isEmpty()) filters.add(h -> sizes.contains(size(h).facetId));
        if (!qaels.isEmpty()) filters.add(h -> qaels.contains((long) h.qael));
        if (props.contains(1L)) filters.add(h -> !h.translations.isEmpty());
        if (props.contains(2L)) filters.add(h -> !h.explanations.isEmpty());
        if (in.has("shelfId") && !in.get("shelfId").isJsonNull()) {
            List<?> shelf = shelfSources(user, in.get("shelfId").getAsLong());
            filters.add(h -> shelf != null && shelf.contains(h.sourceId));
        }
        if (!text.isEmpty()) filters.add(h -> {
            String where = plain(fullText ? xml(h, null) : h.matn);
            return type.equalsIgnoreCase("exact") ? !find(where, text, erab).isEmpty()
                    : List.of(text.split("\\s+")).stream().allMatch(w -> !find(where, w, erab).isEmpty());
        });
        List<Hadith> found = data.hadiths.stream().filter(h -> filters.stream().allMatch(f -> f.test(h))).collect(Collectors.toList());
        if ("desc".equalsIgnoreCase(string(in, "sortDirection", ""))) Collections.reverse(found);
        Map<Long, Integer> groupCounts = new HashMap<>();
        found.forEach(h -> groupCounts.merge(h.group, 1, Integer::sum));
        List<Hadith> shown = found;
        if (in.has("isGroup") && in.get("isGroup").getAsBoolean()) {
            Set<Long> seen = new LinkedHashSet<>();
            shown = found.stream().filter(h -> seen.add(h.group)).collect(Collectors.toList());
        }
        int pageSize = in.has("pageSize") && in.get("pageSize").getAsInt() > 0 ? in.get("pageSize").getAsInt() : 20;
        int pageNumber = in.has("pageNumber") ? in.get("pageNumber").getAsInt() : 1;
        List<Object> results = new ArrayList<>();
        for (Object o : page(new ArrayList<>(shown), pageNumber, pageSize)) {
            Hadith h = (Hadith) o;
            Map<String, Object> item = item(h, text.isEmpty() ? null : text);
            if (shown != found) item.put("groupHadithCount", groupCounts.get(h.group));
            results.add(item);
        }
        Map<String, Object> facets = new LinkedHashMap<>();
        facets.put("sourceList", found.stream().map(this::sourceOf).distinct().map(this::source).collect(Collectors.toList()));
        facets.put("qaelList", present(data.qaels, found, h -> List.of((long) h.qael)));
        facets.put("centuryInfo", present(data.centuries, found, h -> List.of(sourceOf(h).centuryId)));
        facets.put("formatList", present(data.formats, found, h -> h.formats.stream().map(Long::valueOf).collect(Collectors.toList())));
        facets.put("sizeInfo", present(data.sizes, found, h -> List.of(size(h).facetId)));
        List<Object> propList = new ArrayList<>();
        if (found.stream().anyMatch(h -> !h.translations.isEmpty())) propList.add(map("id", 1001, "facetId", 1, "title", "ترجمه"));
        if (found.stream().anyMatch(h -> !h.explanations.isEmpty())) propList.add(map("id", 1002, "facetId", 2, "title", "شرح"));
        facets.put("propList", propList);
        facets.put("bookInfo", found.stream().map(this::sourceOf).distinct().map(s -> map("id", 500 + s.id, "facetId", s.id, "title", s.shortTitle)).collect(Collectors.toList()));
        Map<String, Object> result = new LinkedHashMap<>();
        if (v2) {
            result.put("hadithCount", shown.size());
            result.put("translateCount", found.stream().mapToInt(h -> h.translations.size()).sum());
            result.put("explanationCount", found.stream().mapToInt(h -> h.explanations.size()).sum());
        } else {
            result.put("count", shown.size());
        }
        result.put("facetList", facets);
        result.put("resultList", results);
        return result;
    }

    private List<Object> present(List<Facet> all, List<Hadith> found, java.util.function.Function<Hadith, List<Long>> of) {
        Set<Long> seen = found.stream().flatMap(h -> of.apply(h).stream()).collect(Collectors.toSet());
        return all.stream().filter(f -> seen.contains(f.facetId)).map(this::facet).collect(Collectors.toList());
    }

    /** The ranges of text where phrase stands, comparing letters the way a search index does: Persian and
     *  Arabic forms of yeh, kaf, alef and teh marbuta / heh alike, diacritics ignored unless erab (then they must match). */
    static List<int[]> find(String text, String phrase, boolean erab) {
        StringBuilder t = new StringBuilder(), p = new StringBuilder();
        List<Integer> at = new ArrayList<>();
        for (int i = 0; i < text.length(); i++) {
            char c = fold(text.charAt(i), erab);
            if (c != 0) { t.append(c); at.add(i); }
        }
        for (int i = 0; i < phrase.length(); i++) { char c = fold(phrase.charAt(i), erab); if (c != 0) p.append(c); }
        List<int[]> found = new ArrayList<>();
        if (p.length() == 0) return found;
        for (int i = t.indexOf(p.toString()); i >= 0; i = t.indexOf(p.toString(), i + p.length()))
            found.add(new int[]{at.get(i), at.get(i + p.length() - 1) + 1});
        return found;
    }

    private static char fold(char c, boolean erab) {
        if (c == '\u0640' || (!erab && ((c >= '\u064B' && c <= '\u0652') || c == '\u0670'))) return 0;
        switch (c) {
            case '\u06CC': case '\u0649': return '\u064A';
            case '\u06A9': return '\u0643';
            case '\u0629': return '\u0647';
            case '\u0623': case '\u0625': case '\u0622': case '\u0671': return '\u0627';
            default: return Character.toLowerCase(c);
        }
    }

    static String highlight(String text, String phrase) {
        if (phrase == null || phrase.isBlank()) return text;
        StringBuilder out = new StringBuilder();
        for (String part : text.split("(?=<)|(?<=>)")) { // highlight text between tags only
            if (part.startsWith("<")) { out.append(part); continue; }
            int last = 0;
            for (int[] r : find(part, phrase, false)) {
                out.append(part, last, r[0]).append("<em>").append(part, r[0], r[1]).append("</em>");
                last = r[1];
            }
            out.append(part.substring(last));
        }
        return out.toString();
    }

    static String plain(String xml) { return xml.replaceAll("<[^>]*>", ""); }

    // ---------------------------------------------------------------- hadith shapes

    private Source sourceOf(Hadith h) { return data.sources.stream().filter(s -> s.id == h.sourceId).findFirst().get(); }

    private Facet size(Hadith h) {
        int length = plain(h.matn).length();
        return data.sizes.stream().filter(f -> length <= f.maxLength).findFirst().get();
    }

    private Facet qael(Hadith h) { return data.qaels.stream().filter(f -> f.facetId == h.qael).findFirst().get(); }

    private String narrator(int id) { return data.narrators.stream().filter(n -> n.id == id).findFirst().get().title; }

    /** The hadith's text as the app reads it: the chain of narrators (Document) and the saying. */
    private String xml(Hadith h, String phrase) {
        String chain = h.chain.stream().map(n -> "<Narrator>" + narrator(n) + "</Narrator>").collect(Collectors.joining(" عن "));
        return "<Hadith><Document>" + chain + " عن <Innocent>" + qael(h).title + "</Innocent> قال:</Document> "
                + highlight(h.matn, phrase) + "</Hadith>";
    }

    private List<Toc> tocPath(long tocId) {
        List<Toc> path = new ArrayList<>();
        for (long id = tocId; id != 0; ) {
            long at = id;
            Toc t = data.toc.stream().filter(o -> o.id == at).findFirst().orElse(null);
            if (t == null) break;
            path.add(0, t);
            id = t.parentId;
        }
        return path;
    }

    private Map<String, Object> toc(Toc t) {
        List<Toc> all = data.toc;
        long hadithCount = data.hadiths.stream().filter(h -> tocPath(h.tocId).contains(t)).count();
        return map("id", t.id, "parentId", t.parentId, "levelNum", t.levelNum, "sourceId", t.sourceId, "title", t.title,
                "sampleTitle", t.title, "hadithCount", hadithCount, "childCount", all.stream().filter(o -> o.parentId == t.id).count());
    }

    private Map<String, Object> item(Hadith h, String phrase) {
        Source s = sourceOf(h);
        List<Hadith> group = data.hadiths.stream().filter(o -> o.group == h.group).collect(Collectors.toList());
        Map<String, Object> m = map("id", h.id, "hadithId", h.id, "accessLevel", 0,
                "hasTranslate", !h.translations.isEmpty(), "hasExplanation", !h.explanations.isEmpty(),
                "hasSimilar", group.size() > 1, "hasFamily", group.size() > 1,
                "text", xml(h, phrase), "shortText", "<Hadith>" + highlight(h.matn, phrase) + "</Hadith>",
                "noorLibLink", "https://library.example/book/" + h.sourceId + "/" + h.vol + "/" + h.pageNum,
                "groupId", h.group, "groupHadithCount", group.size(),
                "qaelList", List.of(map("id", qael(h).facetId, "order", 1, "title", qael(h).title)), "qaelTitleList", qael(h).title,
                "formatList", data.formats.stream().filter(f -> h.formats.contains((int) f.facetId)).map(this::facet).collect(Collectors.toList()),
                "groupTogetherList", group.stream().map(o -> map("id", o.id, "hadithId", o.id, "sourceId", o.sourceId,
                        "centuryId", sourceOf(o).centuryId, "sourceMainTitle", sourceOf(o).mainTitle, "sourceShortTitle", sourceOf(o).shortTitle,
                        "accessLevel", 0, "groupId", o.group, "groupHadithCount", group.size())).collect(Collectors.toList()),
                "bookTitle", s.mainTitle, "bookTitleShort", s.shortTitle, "pageNum", h.pageNum, "vol", h.vol,
                "translateCount", h.translations.size(), "explanationCount", h.explanations.size());
        if (phrase != null) {
            String matn = plain(h.matn);
            m.put("highLight", find(matn, phrase, false).isEmpty() ? List.of() : List.of(highlight(matn, phrase)));
        }
        return m;
    }

    private Map<String, Object> fullHadith(Hadith h, String phrase) {
        Map<String, Object> m = item(h, phrase);
        m.put("translateList", texts(h, true));
        m.put("explanationList", texts(h, false));
        m.put("tocInfo", tocPath(h.tocId).stream().map(this::toc).collect(Collectors.toList()));
        return m;
    }

    private List<Object> texts(Hadith h, boolean translations) {
        return (translations ? h.translations : h.explanations).stream().map(t -> map("id", t.id, "sourceId", t.sourceId,
                "sourceShortTitle", t.sourceShortTitle, "vol", t.vol, "hadithId", h.id, "isShorted", false,
                "shortText", t.text.length() > 60 ? t.text.substring(0, 60) + "…" : t.text, "languageId", t.languageId,
                "insertDate", "2020-01-01 00:00:00", "text", t.text, "textWithoutFormat", plain(t.text), "pageNum", t.pageNum,
                "commentCount", 0, "authorTitle", t.authorTitle,
                "noorLibLink", "https://library.example/book/" + t.sourceId + "/" + t.vol + "/" + t.pageNum)).collect(Collectors.toList());
    }

    private Object rejal(Hadith h) {
        List<Object> sanad = new ArrayList<>(), ravis = new ArrayList<>();
        for (int i = 0; i < h.chain.size(); i++) {
            int id = h.chain.get(i);
            Narrator n = data.narrators.stream().filter(o -> o.id == id).findFirst().get();
            sanad.add(map("title", n.title, "order", i + 1, "type", 0, "raviList", List.of(map("raviId", n.id, "hint", n.title))));
            ravis.add(map("raviId", n.id, "infoList", n.info.stream().map(f -> map("title", f.title, "text", f.text)).collect(Collectors.toList())));
        }
        sanad.add(map("title", qael(h).title, "order", h.chain.size() + 1, "type", 2, "raviList", List.of()));
        return map("sanadList", List.of(map("sanad", sanad)), "raviList", ravis);
    }

    private Object daily() {
        List<Hadith> translated = data.hadiths.stream().filter(h -> !h.translations.isEmpty()).collect(Collectors.toList());
        long day = LocalDate.now(ZoneOffset.UTC).toEpochDay();
        Hadith h = translated.get((int) Math.floorMod(day, (long) translated.size()));
        Text t = h.translations.get(0);
        return map("hadithId", h.id, "translateId", t.id, "qael", qael(h).title, "hadithShortText", plain(h.matn),
                "translateShortText", t.text, "insertDate", day * 86_400_000L, "bookTitle", sourceOf(h).mainTitle);
    }

    private Map<String, Object> source(Source s) {
        return map("id", s.id, "mainTitle", s.mainTitle, "shortTitle", s.shortTitle, "groupTitle", s.groupTitle,
                "sampleWord", s.sampleWord, "orderNum", s.orderNum, "authorTitle", s.authorTitle,
                "hadithCount", data.hadiths.stream().filter(h -> h.sourceId == s.id).count());
    }

    private Map<String, Object> facet(Facet f) { return map("id", f.id, "facetId", f.facetId, "title", f.title); }

    private Object facetLists() {
        return map("sourceList", data.sources.stream().map(this::source).collect(Collectors.toList()),
                "qaelList", data.qaels.stream().map(this::facet).collect(Collectors.toList()),
                "centuryList", data.centuries.stream().map(this::facet).collect(Collectors.toList()),
                "formatList", data.formats.stream().map(this::facet).collect(Collectors.toList()),
                "sizeList", data.sizes.stream().map(this::facet).collect(Collectors.toList()));
    }

    private Hadith hadith(Map<String, String> q, String name) {
        Hadith h = hadiths.get(longParam(q, name));
        if (h == null) throw new Failure(404, "No hadith " + q.get(name));
        return h;
    }

    // ---------------------------------------------------------------- a user's bookmarks, tags and shelves

    private void user(HttpExchange ex, String rest, Map<String, String> q, User user) throws IOException {
        UserData u = userData.computeIfAbsent(user.sub, k -> new UserData());
        synchronized (u) {
            switch (rest) {
                case "api/user/starset": {
                    Hadith h = hadith(Map.of("id", string(body(ex), "hadithId", "")), "id");
                    Change c = u.stars.get(h.id);
                    boolean on = c == null || !c.on;
                    u.stars.put(h.id, new Change(on, tick()));
                    ok(ex, on ? 1 : 0);
                    break;
                }
                case "api/user/starstate": {
                    Change c = u.stars.get(hadith(q, "hadithid").id);
                    ok(ex, c != null && c.on ? 1 : 0);
                    break;
                }
                case "api/user/starlist": {
                    List<Map.Entry<Long, Change>> changed = changes(u.stars, q);
                    ok(ex, map("serverTime", tick(),
                            "insertedList", page(changed.stream().filter(e -> e.getValue().on).map(e -> fullHadith(hadiths.get(e.getKey()), null)).collect(Collectors.toList()), q),
                            "deletedList", page(changed.stream().filter(e -> !e.getValue().on).map(e -> fullHadith(hadiths.get(e.getKey()), null)).collect(Collectors.toList()), q)));
                    break;
                }
                case "api/user/tagset": {
                    JsonObject in = body(ex);
                    Hadith h = hadith(Map.of("id", string(in, "hadithId", "")), "id");
                    String title = string(in, "title", "").trim();
                    Tag tag = u.tags.get(in.has("tagId") ? in.get("tagId").getAsLong() : -1);
                    if (tag == null) tag = u.tags.values().stream().filter(t -> t.title.equalsIgnoreCase(title)).findFirst().orElse(null);
                    if (tag == null) {
                        if (title.isEmpty()) throw new Failure(400, "A tag needs a title");
                        tag = new Tag();
                        tag.id = ids.incrementAndGet();
                        tag.title = title;
                        u.tags.put(tag.id, tag);
                    }
                    long time = tick();
                    u.hadithTags.put(List.of(tag.id, h.id), new Change(true, time));
                    ok(ex, map("id", tag.id, "title", tag.title, "count", count(u, tag.id), "changeTime", time));
                    break;
                }
                case "api/user/tagremove": {
                    JsonObject in = body(ex);
                    Change c = u.hadithTags.get(List.of(in.get("tagId").getAsLong(), in.get("hadithId").getAsLong()));
                    boolean removed = c != null && c.on;
                    if (removed) { c.on = false; c.time = tick(); }
                    ok(ex, removed);
                    break;
                }
                case "api/user/taglist": {
                    Long hadithId = q.containsKey("hadithid") ? longParam(q, "hadithid") : null;
                    List<Map.Entry<List<Long>, Change>> changed = changes(u.hadithTags, q).stream()
                            .filter(e -> hadithId == null || e.getKey().get(1).equals(hadithId)).collect(Collectors.toList());
                    java.util.function.Function<Map.Entry<List<Long>, Change>, Object> hadithTag = e -> map("hadithId", e.getKey().get(1),
                            "id", e.getKey().get(0), "title", u.tags.get(e.getKey().get(0)).title, "count", count(u, e.getKey().get(0)),
                            "changeTime", e.getValue().time);
                    ok(ex, map("serverTime", tick(),
                            "insertedList", page(changed.stream().filter(e -> e.getValue().on).map(hadithTag).collect(Collectors.toList()), q),
                            "deletedList", page(changed.stream().filter(e -> !e.getValue().on).map(hadithTag).collect(Collectors.toList()), q)));
                    break;
                }
                case "api/user/taghadithlist": {
                    long tagId = longParam(q, "tagid");
                    if (!u.tags.containsKey(tagId)) throw new Failure(404, "No tag " + tagId);
                    okPage(ex, q, u.hadithTags.entrySet().stream().filter(e -> e.getKey().get(0) == tagId && e.getValue().on)
                            .map(e -> item(hadiths.get(e.getKey().get(1)), null)).collect(Collectors.toList()));
                    break;
                }
                case "api/user/shelfsourceset": {
                    JsonObject in = body(ex);
                    String title = string(in, "shelfTitle", "").trim();
                    List<Long> sources = new ArrayList<>(ids(in, "sourceIdList"));
                    if (title.isEmpty()) throw new Failure(400, "A shelf needs a title");
                    if (!sources.stream().allMatch(id -> data.sources.stream().anyMatch(s -> s.id == id))) throw new Failure(400, "No such source");
                    long id = in.has("shelfId") ? in.get("shelfId").getAsLong() : -1;
                    if (data.shelves.stream().anyMatch(s -> s.id == id)) throw new Failure(403, "This shelf can't be changed");
                    Shelf shelf = u.shelves.get(id);
                    if (shelf == null) {
                        shelf = new Shelf();
                        shelf.id = ids.incrementAndGet();
                        shelf.insertDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
                        u.shelves.put(shelf.id, shelf);
                    }
                    shelf.title = title;
                    shelf.sourceIds = sources;
                    ok(ex, shelf.id);
                    break;
                }
                case "api/user/shelfremove": {
                    ok(ex, u.shelves.remove(Long.parseLong(string(body(ex), "id", "-1"))) != null);
                    break;
                }
                default: throw new Failure(404, "No such call: " + rest);
            }
        }
    }

    private static long count(UserData u, long tagId) {
        return u.hadithTags.entrySet().stream().filter(e -> e.getKey().get(0) == tagId && e.getValue().on).count();
    }

    /** Changes after (or before) ClientTime, sorted by SortDirection. */
    private static <K> List<Map.Entry<K, Change>> changes(Map<K, Change> all, Map<String, String> q) {
        long since = q.containsKey("clienttime") ? Long.parseLong(q.get("clienttime")) : 0;
        boolean before = "before".equalsIgnoreCase(q.get("clienttimestate"));
        Comparator<Map.Entry<K, Change>> order = Comparator.comparingLong(e -> e.getValue().time);
        return all.entrySet().stream().filter(e -> before ? e.getValue().time < since : e.getValue().time > since)
                .sorted("desc".equalsIgnoreCase(q.get("sortdirection")) ? order.reversed() : order).collect(Collectors.toList());
    }

    private List<Object> shelves(User user) {
        List<Object> list = new ArrayList<>();
        for (PublicShelf s : data.shelves)
            list.add(map("id", s.id, "title", s.title, "insertDate", s.insertDate, "sourceCount", s.sourceIds.size(), "editable", 0));
        if (user != null)
            for (Shelf s : userData.computeIfAbsent(user.sub, k -> new UserData()).shelves.values())
                list.add(map("id", s.id, "title", s.title, "insertDate", s.insertDate, "sourceCount", s.sourceIds.size(), "editable", 1));
        return list;
    }

    /** The source ids of a shelf that the user may see, or null. */
    private List<Long> shelfSources(User user, long shelfId) {
        for (PublicShelf s : data.shelves) if (s.id == shelfId) return s.sourceIds;
        Shelf shelf = user == null ? null : userData.computeIfAbsent(user.sub, k -> new UserData()).shelves.get(shelfId);
        return shelf == null ? null : shelf.sourceIds;
    }

    /** A time for a change, later than every one before (sync asks for changes after the last server time). */
    private long tick() { return clock.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis())); }

    // ---------------------------------------------------------------- update server and click report

    private void version(HttpExchange ex, String rest) throws IOException {
        if (!rest.equals("api/v1/version")) throw new Failure(404, "No such call: " + rest);
        Map<String, String> q = query(ex);
        int sdk = intParam(q, "sdkversion", 1);
        Release best;
        synchronized (this) {
            App app = data.apps.stream().filter(a -> a.appId.equals(q.get("appid"))).findFirst()
                    .orElseThrow(() -> new Failure(404, "Unknown app " + q.get("appid")));
            best = app.releases.stream().filter(r -> r.minSdk <= sdk).max(Comparator.comparingInt(r -> r.code))
                    .orElseThrow(() -> new Failure(404, "No release for SDK " + sdk));
        }
        send(ex, 200, map("data", map("name", best.name, "code", best.code, "releaseNote", best.releaseNote, "isForce", best.isForce,
                "downloadPage", best.downloadPage, "website", best.website,
                "markets", best.markets.stream().map(m -> map("title", m)).collect(Collectors.toList()))));
    }

    private void click(HttpExchange ex) throws IOException {
        String id = query(ex).get("id");
        if (id == null || !id.matches("-?\\d+")) throw new Failure(400, "id is needed");
        clicks.add(Integer.parseInt(id));
        ok(ex, true);
    }

    // ---------------------------------------------------------------- sign-in (OpenID Connect) and avatars

    private void signInService(HttpExchange ex, String rest) throws IOException {
        String base = this.base;
        switch (rest) {
            case "core/.well-known/openid-configuration":
                send(ex, 200, map("issuer", base + "/login.example/core",
                        "authorization_endpoint", base + "/login.example/core/connect/authorize",
                        "token_endpoint", base + "/accounts.service.example/core/connect/token",
                        "userinfo_endpoint", base + "/accounts.service.example/core/connect/userinfo",
                        "jwks_uri", base + "/login.example/core/.well-known/jwks",
                        "scopes_supported", List.of("openid", "profile", "email", "offline_access", "mobile", "api"),
                        "response_types_supported", List.of("code", "code id_token", "id_token", "token id_token"),
                        "subject_types_supported", List.of("public"), "id_token_signing_alg_values_supported", List.of("HS256"),
                        "grant_types_supported", List.of("authorization_code", "refresh_token"),
                        "token_endpoint_auth_methods_supported", List.of("client_secret_basic", "client_secret_post")));
                break;
            case "core/.well-known/jwks": send(ex, 200, map("keys", List.of())); break;
            // No sign-in page is shown and no password is asked, unlike a real OpenID Connect
            // provider: the code goes at once to the user that login_hint or a username_base64 acr
            // value names, or else to a new "reader" user numbered by how many users there are.
            case "core/connect/authorize": {
                Map<String, String> q = query(ex);
                String redirect = q.get("redirect_uri");
                if (redirect == null || q.get("client_id") == null) throw new Failure(400, "client_id and redirect_uri are needed");
                String type = q.getOrDefault("response_type", "");
                StringBuilder to = new StringBuilder(redirect).append(redirect.contains("?") ? '&' : '?');
                if (!type.contains("code")) {
                    to.append("error=unsupported_response_type");
                } else {
                    String name = q.get("login_hint");
                    String acr = q.getOrDefault("acr_values", "");
                    for (String v : acr.split(" "))
                        if (v.startsWith("username_base64:"))
                            name = new String(Base64.getMimeDecoder().decode(v.substring(16)), StandardCharsets.UTF_8).trim();
                    Grant g = new Grant();
                    g.user = user(name == null || name.isEmpty() ? "reader" + (users.size() + 1) : name);
                    g.redirectUri = redirect; g.nonce = q.get("nonce"); g.clientId = q.get("client_id"); g.scope = q.get("scope");
                    g.challenge = q.get("code_challenge"); g.method = q.getOrDefault("code_challenge_method", "plain");
                    g.expires = System.currentTimeMillis() + 300_000;
                    String code = secret();
                    codes.put(code, g);
                    to.append("code=").append(enc(code));
                    if (type.contains("id_token")) to.append("&id_token=").append(enc(idToken(g.user, g.clientId, g.nonce)));
                    if (g.scope != null) to.append("&scope=").append(enc(g.scope));
                }
                if (q.get("state") != null) to.append("&state=").append(enc(q.get("state")));
                ex.getResponseHeaders().set("Location", to.toString());
                ex.sendResponseHeaders(302, -1);
                break;
            }
            case "core/connect/token": {
                Map<String, String> f = form(ex);
                // No client secret is checked: only the client id is taken, from the form or from
                // the part of a Basic header before the colon. A token endpoint that advertises
                // client_secret_basic and client_secret_post authenticates the client.
                String clientId = f.get("client_id");
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                if (clientId == null && auth != null && auth.startsWith("Basic ")) {
                    String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
                    clientId = URLDecoder.decode(pair.substring(0, Math.max(0, pair.indexOf(':'))), StandardCharsets.UTF_8);
                }
                User user = null;
                if ("authorization_code".equals(f.get("grant_type"))) {
                    Grant g = f.get("code") == null ? null : codes.remove(f.get("code"));
                    if (g != null && g.expires > System.currentTimeMillis()
                            && (f.get("redirect_uri") == null || f.get("redirect_uri").equals(g.redirectUri))
                            && (g.challenge == null || f.get("code_verifier") != null && g.challenge.equals(challenge(f.get("code_verifier"), g.method)))) {
                        user = g.user;
                        if (f.get("scope") == null) f.put("scope", g.scope);
                    }
                } else if ("refresh_token".equals(f.get("grant_type"))) {
                    user = f.get("refresh_token") == null ? null : refreshTokens.remove(f.get("refresh_token"));
                } else {
                    send(ex, 400, map("error", "unsupported_grant_type"));
                    break;
                }
                if (user == null) send(ex, 400, map("error", "invalid_grant"));
                else send(ex, 200, issueTokens(user, clientId, f.get("scope")));
                break;
            }
            case "core/connect/userinfo": {
                User u = bearer(ex, false);
                if (u == null) {
                    ex.getResponseHeaders().set("WWW-Authenticate", "Bearer error=\"invalid_token\"");
                    send(ex, 401, map("error", "invalid_token"));
                    break;
                }
                // When the name has no @, an address under mail.example is made from the name,
                // with runs of spaces turned into dots. A real userinfo endpoint gives the address
                // that the account holds.
                String email = u.name.contains("@") ? u.name : u.name.replaceAll("\\s+", ".") + "@mail.example";
                send(ex, 200, map("sub", u.sub, "name", u.name, "given_name", u.name, "family_name", "",
                        "preferred_username", u.name, "email", email, "picture", "avatar/" + u.sub + ".png",
                        "updated_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())));
                break;
            }
            default: throw new Failure(404, "No such call: " + rest);
        }
    }

    private void avatar(HttpExchange ex, String rest) throws IOException {
        User user = users.values().stream().filter(u -> rest.equals("avatar/" + u.sub + ".png")).findFirst()
                .orElseThrow(() -> new Failure(404, "No such image"));
        // Always a 16×16 square of one colour, with its hue taken from the hash of the name. An
        // avatar CDN serves the picture that belongs to the user.
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((user.name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        ex.getResponseBody().write(png.toByteArray());
    }

    /** The pages the app's links open in a browser: a Qur'an verse (verses.example/fa/ayah/S/A) as the data's
     *  hadiths quote it, and a shared hadith (app.example/hadith/ID). */
    private void webPage(HttpExchange ex, String host, String rest) throws IOException {
        String title = null, body = null;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?:.*/)?(ayah|hadith)/(\\d+)(?:/(\\d+))?/?").matcher(rest);
        if (m.matches() && host.equals("verses.example") && m.group(3) != null) {
            String tag = "<Ayah Soreh=\"" + m.group(2) + "\" Ayah=\"" + m.group(3) + "\">";
            for (Hadith h : data.hadiths)
                if (h.matn.contains(tag)) {
                    title = "Sura " + m.group(2) + ", verse " + m.group(3);
                    body = "<p>" + plain(h.matn.substring(h.matn.indexOf(tag)).replaceFirst("</Ayah>.*", "")) + "</p>";
                }
        } else if (m.matches() && host.equals("app.example") && hadiths.containsKey(Long.parseLong(m.group(2)))) {
            Hadith h = hadiths.get(Long.parseLong(m.group(2)));
            title = sourceOf(h).mainTitle + " " + h.vol + "/" + h.pageNum;
            body = "<p>" + plain(xml(h, null)) + "</p>" + h.translations.stream().map(t -> "<p>" + t.text + "</p>").collect(Collectors.joining());
        }
        if (title == null) throw new Failure(404, "No such page");
        byte[] page = ("<!DOCTYPE html><html dir=\"rtl\"><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, page.length);
        ex.getResponseBody().write(page);
    }

    private User user(String name) {
        return users.computeIfAbsent(name, n -> { User u = new User(); u.name = n; u.sub = "u" + (users.size() + 1); return u; });
    }

    private Map<String, Object> issueTokens(User user, String clientId, String scope) {
        String access = secret(), refresh = secret();
        Session s = new Session();
        s.user = user;
        s.expires = System.currentTimeMillis() + tokenLifetime * 1000L;
        accessTokens.put(access, s);
        refreshTokens.put(refresh, user);
        Map<String, Object> m = map("access_token", access, "token_type", "Bearer", "expires_in", tokenLifetime,
                "refresh_token", refresh, "id_token", idToken(user, clientId, null));
        if (scope != null) m.put("scope", scope);
        return m;
    }

    private String idToken(User user, String clientId, String nonce) {
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> claims = map("iss", base + "/login.example/core", "sub", user.sub, "aud", clientId == null ? "" : clientId,
                "iat", now, "exp", now + tokenLifetime, "name", user.name, "preferred_username", user.name);
        if (nonce != null) claims.put("nonce", nonce);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String unsigned = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(GSON.toJson(claims).getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signingKey, "HmacSHA256"));
            return unsigned + "." + b64.encodeToString(mac.doFinal(unsigned.getBytes(StandardCharsets.US_ASCII)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String challenge(String verifier, String method) {
        if (!"S256".equals(method)) return verifier;
        try {
            return Base64.getUrlEncoder().withoutPadding().encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String secret() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    /** The user of the request's access token ("Bearer t" or bare "t"); a token that is unknown or has
     *  expired is refused with 401, as is a missing one when needed. */
    private User bearer(HttpExchange ex, boolean needed) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || auth.isBlank()) {
            if (needed) throw new Failure(401, "Sign-in is needed");
            return null;
        }
        Session s = accessTokens.get(auth.replaceFirst("^(?i)bearer\\s+", "").trim());
        if (s == null || s.expires < System.currentTimeMillis()) throw new Failure(401, "The access token is not valid");
        return s.user;
    }

    private void limit(HttpExchange ex, User user) {
        String client = user != null ? "user:" + user.sub : "ip:" + ex.getRemoteAddress().getAddress().getHostAddress();
        synchronized (counters) {
            if (over(client + ":s", 1000, perSecondLimit)) throw new Failure(429, "Too many requests in a short time");
            if (user == null && over(client + ":h", 3_600_000, anonymousPerHourLimit)) throw new Failure(430, "Too many requests from this address");
            if (user != null && over(client + ":h", 3_600_000, userPerHourLimit)) throw new Failure(431, "Too many requests from this user");
        }
    }

    private boolean over(String key, long window, int limit) {
        if (limit <= 0) return false;
        long now = System.currentTimeMillis();
        long[] c = counters.computeIfAbsent(key, k -> new long[]{now, 0});
        if (now - c[0] >= window) { c[0] = now; c[1] = 0; }
        return ++c[1] > limit;
    }

    // ---------------------------------------------------------------- HTTP helpers

    private void ok(HttpExchange ex, Object data) throws IOException {
        envelope(ex, 200, data, data instanceof List ? ((List<?>) data).size() : 1, "");
    }

    private void okPage(HttpExchange ex, Map<String, String> q, List<?> all) throws IOException {
        envelope(ex, 200, page(all, q), all.size(), "");
    }

    /** The envelope the app's ApiResponse and DataResult read. */
    private void envelope(HttpExchange ex, int code, Object data, long total, String message) throws IOException {
        Map<String, Object> m = map("statusCode", String.valueOf(code), "isSuccess", code < 300, "message", message, "totalCount", total);
        if (data != null) m.put("data", data);
        send(ex, code, m);
    }

    private void send(HttpExchange ex, int code, Object body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static List<Object> page(List<?> all, Map<String, String> q) {
        return page(all, intParam(q, "pagenum", 1), intParam(q, "pagesize", 20));
    }

    private static List<Object> page(List<?> all, int number, int size) {
        if (size <= 0) size = 20;
        int from = (Math.max(1, number) - 1) * size;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** The JSON body (read once per request). */
    private static JsonObject body(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static Map<String, String> query(HttpExchange ex) { return decode(ex.getRequestURI().getRawQuery()); }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        return decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Query or form parameters; names in lower case (the app's are PascalCase, OpenID's snake_case). */
    private static Map<String, String> decode(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8).toLowerCase(Locale.ROOT);
            m.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

    private static long longParam(Map<String, String> q, String name) {
        try {
            return Long.parseLong(q.get(name));
        } catch (NumberFormatException e) {
            throw new Failure(400, name + " is needed");
        }
    }

    private static int intParam(Map<String, String> q, String name, int otherwise) {
        String v = q.get(name);
        return v == null || v.isEmpty() ? otherwise : Integer.parseInt(v);
    }

    private static String string(JsonObject o, String name, String otherwise) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : otherwise;
    }

    private static Set<Long> ids(JsonObject o, String name) {
        Set<Long> set = new LinkedHashSet<>();
        if (o.has(name) && o.get(name).isJsonArray()) o.getAsJsonArray(name).forEach(e -> set.add(e.getAsLong()));
        return set;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
