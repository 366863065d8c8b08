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
 * data-folder; defaults 8080, the app's account, stubs/syncserver):
 *   java -cp target/classes:$HOME/.m2/repository/com/google/code/gson/gson/2.8.5/gson-2.8.5.jar syncserver.SyncServer 8080
 * and point the app at it with -Dliquorcabinet.server=http://127.0.0.1:8080.
 * In a test: SyncServer.startShared() before the first sync; it starts one server per JVM on a
 * free local port and sets the system property liquorcabinet.server to it.
 */
package syncserver;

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
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SyncServer {

    /** The account CabinetActivity signs in with. */
    public static final String DEFAULT_EMAIL = "sync-user@example.com";
    public static final String DEFAULT_PASSWORD = "YOUR_API_PASSWORD";
    /** Relative to the working directory, which is the project folder under Maven. */
    public static final String DEFAULT_DATA_DIR = "stubs/syncserver";
    /** Read by cr.liquorcabinet.SyncAPI.RestConnection.BASE_URL. */
    public static final String SERVER_PROPERTY = "liquorcabinet.server";
    /** Set together with SERVER_PROPERTY by startShared: the URL of this JVM's shared server. */
    public static final String SHARED_PROPERTY = "liquorcabinet.server.shared";

    private final int port;
    private final String email, password;
    private final File dataDir;
    /** client id -> access token of each login. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private HttpServer server;

    /**
     * @param port 0 for a free port
     * @param dataDir the folder holding changes.json and system/
     */
    public SyncServer(int port, String email, String password, File dataDir) {
        this.port = port;
        this.email = email;
        this.password = password;
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws IOException {
        SyncServer s = new SyncServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : DEFAULT_EMAIL, args.length > 2 ? args[2] : DEFAULT_PASSWORD,
                new File(args.length > 3 ? args[3] : DEFAULT_DATA_DIR));
        s.start();
        System.out.println("Stand-in sync server on " + s.url() + "; start the app with -D"
                + SERVER_PROPERTY + "=" + s.url());
    }

    /**
     * Starts one stand-in per JVM (default account and data folder, free local port) and points
     * liquorcabinet.server at it; later calls, from any Robolectric sandbox, return the same URL,
     * so RestConnection.BASE_URL, read once per sandbox, never goes stale. The server is never
     * stopped; it runs on daemon threads, so it does not keep the JVM alive.
     */
    public static String startShared() throws IOException {
        synchronized (System.getProperties()) {
            String url = System.getProperty(SHARED_PROPERTY);
            if (url == null) {
                SyncServer s = new SyncServer(0, DEFAULT_EMAIL, DEFAULT_PASSWORD, new File(DEFAULT_DATA_DIR));
                s.start();
                url = s.url();
                System.setProperty(SHARED_PROPERTY, url);
            }
            System.setProperty(SERVER_PROPERTY, url);
            return url;
        }
    }

    /** Binds to the loopback address and starts serving, on daemon threads. */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v1/auth/sign_in", this::handleLogin);
        server.createContext("/api/v1/sync", this::handleSync);
        server.createContext("/system/", this::handleFile);
        server.setExecutor(task -> {
            Thread t = new Thread(task, "stand-in-sync-server");
            t.setDaemon(true);
            t.start();
        });
        server.start();
    }

    /** The base URL the app needs (RestConnection.BASE_URL: no trailing slash). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handleLogin(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        if (!email.equals(form.get("email")) || !password.equals(form.get("password"))) {
            send(exchange, 401, "{\"errors\":[\"Invalid login credentials.\"]}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String token = UUID.randomUUID().toString();
        String client = UUID.randomUUID().toString();
        sessions.put(client, token);
        exchange.getResponseHeaders().add("access-token", token);
        exchange.getResponseHeaders().add("client", client);
        exchange.getResponseHeaders().add("expiry", String.valueOf(System.currentTimeMillis() / 1000 + 14 * 24 * 3600));
        send(exchange, 200, ("{\"data\":{\"email\":\"" + email + "\"}}").getBytes(StandardCharsets.UTF_8));
    }

    private void handleSync(HttpExchange exchange) throws IOException {
        JsonObject access = new JsonParser().parse(parseForm(exchange.getRequestURI().getRawQuery())
                .get("sync_access")).getAsJsonObject();
        String client = access.get("client").getAsString();
        if (!access.get("token").getAsString().equals(sessions.get(client))) {
            send(exchange, 401, "{\"errors\":[\"Authorized users only.\"]}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long version = Long.parseLong(access.get("version").getAsString());
        JsonArray due = new JsonArray();
        for (JsonElement change : loadChanges()) {
            if (change.getAsJsonObject().get("id").getAsLong() > version) {
                due.add(change);
            }
        }
        send(exchange, 200, due.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void handleFile(HttpExchange exchange) throws IOException {
        File file = new File(dataDir, exchange.getRequestURI().getPath());
        if (!file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    /** The changes of the data file, kept in id order there; read on each call, so edits apply at once. */
    private JsonArray loadChanges() throws IOException {
        try (Reader reader = Files.newBufferedReader(new File(dataDir, "changes.json").toPath(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonArray();
        }
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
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

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

}
