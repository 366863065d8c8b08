/*
 * STAND-IN: not the real sync server. A small local replacement, written from the client's calls
 * (cr.liquorcabinet.SyncAPI.SyncAPI and CabinetActivity.executeSync), so the sync can run
 * without the real service. It serves:
 *   POST /api/v1/auth/sign_in   form fields email, password: 200 with the headers access-token,
 *                               client and expiry (a fresh random token); 401 for any other account.
 *   GET  /api/v1/sync           query sync_access = the SyncAccess as JSON
 *                               ({"token","client","expiry","uid","version"}): 200 with the changes
 *                               of <data folder>/changes.json whose id is above version, in id
 *                               order; 401 unless token and client come from a login.
 *   GET  /system/...            the file <data folder>/system/...; 404 when missing.
 *
 * Run it from the project folder, after mvn compile (args, all optional: port email password
 * data-folder bind-address; defaults 8080, the app's account, stubs/syncserver, 127.0.0.1):
 *   java -cp target/classes:$HOME/.m2/repository/com/google/code/gson/gson/2.8.5/gson-2.8.5.jar syncserver.SyncServer 8080
 * or: mvn -q compile exec:java -Dexec.mainClass=syncserver.SyncServer -Dexec.args=8080
 * and point the app at it with -Dliquorcabinet.server=http://127.0.0.1:8080.
 * In a test: SyncServer.startShared() before the first sync; it starts one server per JVM on a
 * free local port and sets the system property liquorcabinet.server to it.
 */
package syncserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SyncServer {

    /** The account CabinetActivity signs in with. */
    public static final String DEFAULT_EMAIL = "sync-user@example.com";
    public static final String DEFAULT_PASSWORD = "YOUR_API_PASSWORD";
    /** Relative to the working directory, which is the project folder under Maven. */
    public static final String DEFAULT_DATA_DIR = "stubs/syncserver";
    /** Read by cr.liquorcabinet.SyncAPI.RestConnection.BASE_URL. */
    public static final String SERVER_PROPERTY = "liquorcabinet.server";
    /** Set together with SERVER_PROPERTY by startShared: the URL of this JVM's shared server. */
    private static final String SHARED_PROPERTY = "liquorcabinet.server.shared";

    private static final long TOKEN_LIFETIME_SECONDS = 14 * 24 * 3600;

    private final int port;
    private final String email, password;
    private final File dataDir;
    private final String bindAddress;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    /** client id -> {token, expiry in epoch seconds} of each login. */
    private final Map<String, String[]> sessions = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    /**
     * @param port 0 for a free port
     * @param dataDir the folder holding changes.json and system/
     */
    public SyncServer(int port, String email, String password, File dataDir) {
        this(port, email, password, dataDir, "127.0.0.1");
    }

    public SyncServer(int port, String email, String password, File dataDir, String bindAddress) {
        this.port = port;
        this.email = email;
        this.password = password;
        this.dataDir = dataDir;
        this.bindAddress = bindAddress;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String email = args.length > 1 ? args[1] : DEFAULT_EMAIL;
        String password = args.length > 2 ? args[2] : DEFAULT_PASSWORD;
        File dataDir = new File(args.length > 3 ? args[3] : DEFAULT_DATA_DIR);
        String bind = args.length > 4 ? args[4] : "127.0.0.1";
        SyncServer s = new SyncServer(port, email, password, dataDir, bind);
        int bound = s.start();
        System.out.println("Stand-in sync server on http://" + bind + ":" + bound
                + " (data " + dataDir.getAbsolutePath() + "); start the app with -D"
                + SERVER_PROPERTY + "=http://" + bind + ":" + bound);
    }

    /**
     * Starts one stand-in per JVM (default account and data folder, free local port) and points
     * liquorcabinet.server at it; later calls, from any Robolectric sandbox, return the same URL,
     * so RestConnection.BASE_URL, read once per sandbox, never goes stale. The server is never
     * stopped and does not keep the JVM alive.
     */
    public static String startShared() throws IOException {
        synchronized (System.getProperties()) {
            String url = System.getProperty(SHARED_PROPERTY);
            if (url == null) {
                final SyncServer s = new SyncServer(0, DEFAULT_EMAIL, DEFAULT_PASSWORD, new File(DEFAULT_DATA_DIR));
                final IOException[] failure = new IOException[1];
                // Started from a daemon thread, so the server's own threads are daemons too.
                Thread starter = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            s.start();
                        } catch (IOException e) {
                            failure[0] = e;
                        }
                    }
                });
                starter.setDaemon(true);
                starter.start();
                try {
                    starter.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IOException(e);
                }
                if (failure[0] != null) {
                    throw failure[0];
                }
                url = s.url();
                System.setProperty(SHARED_PROPERTY, url);
            }
            System.setProperty(SERVER_PROPERTY, url);
            return url;
        }
    }

    /**
     * Binds and starts serving.
     * @return the port bound (the free one chosen when the constructor was given 0)
     */
    public synchronized int start() throws IOException {
        if (server != null) {
            return server.getAddress().getPort();
        }
        File changes = new File(dataDir, "changes.json");
        if (!changes.isFile()) {
            throw new IOException("No data file " + changes.getAbsolutePath());
        }
        loadChanges(); // fails early on a malformed data file
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(bindAddress), port), 0);
        server.createContext("/api/v1/auth/sign_in", this::handleLogin);
        server.createContext("/api/v1/sync", this::handleSync);
        server.createContext("/system/", this::handleFile);
        server.createContext("/", exchange -> send(exchange, 404, "application/json", "{\"errors\":[\"Not found\"]}"));
        final boolean daemon = Thread.currentThread().isDaemon();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-sync-server");
            t.setDaemon(daemon);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        return server.getAddress().getPort();
    }

    /** The base URL the app needs (RestConnection.BASE_URL: no trailing slash). */
    public synchronized String url() {
        String host = bindAddress.equals("0.0.0.0") ? "127.0.0.1" : bindAddress;
        return "http://" + host + ":" + server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    private void handleLogin(HttpExchange exchange) throws IOException {
        if (!isExactly(exchange, "/api/v1/auth/sign_in")) {
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "application/json", "{\"errors\":[\"Use POST\"]}");
            return;
        }
        Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        if (!email.equals(form.get("email")) || !password.equals(form.get("password"))) {
            send(exchange, 401, "application/json", "{\"errors\":[\"Invalid login credentials.\"]}");
            return;
        }
        String token = randomToken();
        String client = randomToken();
        String expiry = String.valueOf(System.currentTimeMillis() / 1000 + TOKEN_LIFETIME_SECONDS);
        sessions.put(client, new String[]{token, expiry});
        exchange.getResponseHeaders().add("access-token", token);
        exchange.getResponseHeaders().add("client", client);
        exchange.getResponseHeaders().add("expiry", expiry);
        JsonObject user = new JsonObject();
        user.addProperty("email", email);
        JsonObject body = new JsonObject();
        body.add("data", user);
        send(exchange, 200, "application/json", gson.toJson(body));
    }

    private void handleSync(HttpExchange exchange) throws IOException {
        if (!isExactly(exchange, "/api/v1/sync")) {
            return;
        }
        if (!"GET".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "application/json", "{\"errors\":[\"Use GET\"]}");
            return;
        }
        String json = parseForm(exchange.getRequestURI().getRawQuery()).get("sync_access");
        JsonObject access;
        try {
            JsonElement e = json == null ? null : new JsonParser().parse(json);
            access = e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            access = null;
        }
        if (access == null) {
            send(exchange, 400, "application/json", "{\"errors\":[\"sync_access missing or not JSON\"]}");
            return;
        }
        String token = string(access, "token");
        String client = string(access, "client");
        String[] session = client == null ? null : sessions.get(client);
        if (session == null || !session[0].equals(token)
                || Long.parseLong(session[1]) < System.currentTimeMillis() / 1000) {
            send(exchange, 401, "application/json", "{\"errors\":[\"Authorized users only.\"]}");
            return;
        }
        String versionText = string(access, "version");
        long version;
        try {
            version = versionText == null || versionText.trim().isEmpty() ? 0 : Long.parseLong(versionText.trim());
        } catch (NumberFormatException e) {
            send(exchange, 400, "application/json", "{\"errors\":[\"version is not a number\"]}");
            return;
        }
        JsonArray due = new JsonArray();
        for (JsonObject change : loadChanges()) {
            if (change.get("id").getAsLong() > version) {
                due.add(change);
            }
        }
        send(exchange, 200, "application/json", gson.toJson(due));
    }

    private void handleFile(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "Use GET");
            return;
        }
        File base = new File(dataDir, "system").getCanonicalFile();
        String path = exchange.getRequestURI().getPath().substring("/system/".length());
        File file = new File(base, path).getCanonicalFile();
        if (!file.getPath().startsWith(base.getPath() + File.separator) || !file.isFile()) {
            send(exchange, 404, "text/plain", "Not found");
            return;
        }
        String type = file.getName().toLowerCase().endsWith(".png") ? "image/png" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    /** The changes of the data file (read on each call, so edits apply at once), sorted by id. */
    private List<JsonObject> loadChanges() throws IOException {
        List<JsonObject> list = new ArrayList<>();
        try (Reader reader = Files.newBufferedReader(new File(dataDir, "changes.json").toPath(), StandardCharsets.UTF_8)) {
            for (JsonElement e : new JsonParser().parse(reader).getAsJsonArray()) {
                JsonObject c = e.getAsJsonObject();
                JsonObject out = new JsonObject();
                out.addProperty("id", c.get("id").getAsInt());
                out.addProperty("table", c.get("table").getAsString());
                out.addProperty("action", c.get("action").getAsString());
                out.add("primary_key", stringValues(c.get("primary_key")));
                out.add("change_fields", stringValues(c.get("change_fields")));
                list.add(out);
            }
        } catch (RuntimeException e) {
            throw new IOException("Malformed data file: " + e.getMessage(), e);
        }
        list.sort(Comparator.comparingInt(c -> c.get("id").getAsInt()));
        return list;
    }

    /** The client reads both maps as HashMap<String, String>: numbers become their text. */
    private static JsonObject stringValues(JsonElement element) {
        JsonObject out = new JsonObject();
        if (element != null && element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonNull()) {
                    out.add(e.getKey(), e.getValue());
                } else {
                    out.addProperty(e.getKey(), e.getValue().getAsString());
                }
            }
        }
        return out;
    }

    /** A context also gets longer paths that start with its own; those are answered 404 here. */
    private static boolean isExactly(HttpExchange exchange, String path) throws IOException {
        String p = exchange.getRequestURI().getPath();
        if (p.equals(path) || p.equals(path + "/")) {
            return true;
        }
        send(exchange, 404, "application/json", "{\"errors\":[\"Not found\"]}");
        return false;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private String randomToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                // a malformed pair is skipped
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        try {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

}
