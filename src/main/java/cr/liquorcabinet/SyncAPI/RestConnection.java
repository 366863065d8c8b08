package cr.liquorcabinet.SyncAPI;

public class RestConnection {

    public static final String REST_USER = "restuser@service.example";
    public static final String REST_PASSWORD = "REST_PASSWORD_PLACEHOLDER";
    public static final String HEADER_KEY_CLIENT = "client";
    public static final String HEADER_KEY_TOKEN = "access-token";
    public static final String HEADER_KEY_EXPIRY = "expiry";

    /**
     * The server, from the system property liquorcabinet.server (no trailing slash), read once when
     * this class is first used; a test sets it before the first sync and keeps it for the JVM.
     */
    public static final String BASE_URL = System.getProperty("liquorcabinet.server", "http://203.0.113.10");
    /**
     * The password of the sync account, from the system property liquorcabinet.password, so the
     * app's code does not hold it; the build sets it for the tests and the start (pom.xml).
     */
    public static final String SYNC_PASSWORD = System.getProperty("liquorcabinet.password");
    /**
     * Ends in a slash, so relative paths appended to it must not start with one.
     */
    public static final String BASE_URL_MULTIMEDIA = BASE_URL+"/api/v1/";

}
