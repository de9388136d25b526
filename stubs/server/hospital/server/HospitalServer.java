package hospital.server;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the hospital's servers, which cannot be had here: one small server that answers
 * on every host and port the app names, from its own data store ({@link Store}). The setting
 * (stubs/server/setting.sh) maps those host names to this machine in a hosts file
 * (-Djdk.net.hosts.file) and trusts this server's certificate (-Djavax.net.ssl.trustStore).
 *
 * Requests are routed by path, whatever the host: each area (sign-in, registration, ...) has its
 * own class in this package whose static routes() method adds its routes; the static block below
 * calls them, one line per area.
 */
public final class HospitalServer {
    /** Plain HTTP ports and HTTPS ports that the app's URLs use. */
    private static final int[] HTTP_PORTS = {80, 8080};
    private static final int[] HTTPS_PORTS = {443, 6443, 8443, 9000};
    private static final String PASSWORD = "changeit";

    /** A handler answers one request; see {@link Exchange}. */
    public interface Handler {
        void handle(Exchange exchange) throws Exception;
    }

    private static final Map<Pattern, Handler> ROUTES = new LinkedHashMap<>();
    private static final List<HttpServer> servers = new ArrayList<>();
    private static volatile Store store = new Store();

    static {
        SignIn.routes();
        Progress.routes();
        Registration.routes();
        Member.routes();
        Guide.routes();
        Push.routes();
        Referral.routes();
        Appointments.routes();
        Consent.routes();
        Finance.routes();
        Exams.routes();
        Surgeries.routes();
        CardPayment.routes();
        FiscTcbPayment.routes();
    }

    private HospitalServer() {
    }

    /** Adds a route: the handler answers requests whose whole path matches the pattern. First match wins. */
    public static void route(String pathPattern, Handler handler) {
        ROUTES.put(Pattern.compile(pathPattern), handler);
    }

    /** The data store the answers are computed from; tests read and change it directly. */
    public static Store store() {
        return store;
    }

    /** Puts back the seed data (the test runner does this before each test). */
    public static void reset() {
        store = new Store();
    }

    /** Starts the server once; later calls do nothing. It stops when the JVM exits. */
    public static synchronized void start() throws IOException {
        if (!servers.isEmpty()) return;
        InetAddress address = InetAddress.getByName("m.hospital.example"); // where the hosts file points
        ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "hospital-server");
            thread.setDaemon(true);
            return thread;
        });
        SSLContext tls = tls();
        // Sets up the JDK's TLS tables now, with the JDK's own providers: Robolectric puts Conscrypt
        // first for the whole JVM, and the JDK's tables cannot be built from Conscrypt's.
        Provider conscrypt = Security.getProvider("Conscrypt");
        Security.removeProvider("Conscrypt");
        try {
            tls.createSSLEngine();
        } finally {
            if (conscrypt != null) Security.insertProviderAt(conscrypt, 1);
        }
        List<HttpServer> bound = new ArrayList<>();
        for (int port : HTTP_PORTS) bound.add(HttpServer.create(new InetSocketAddress(address, port), 0));
        for (int port : HTTPS_PORTS) {
            HttpsServer server = HttpsServer.create(new InetSocketAddress(address, port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            bound.add(server);
        }
        for (HttpServer server : bound) {
            server.createContext("/", http -> {
                try {
                    Exchange exchange = new Exchange(http);
                    Handler handler = ROUTES.entrySet().stream()
                            .filter(route -> route.getKey().matcher(exchange.path).matches())
                            .map(Map.Entry::getValue).findFirst().orElse(null);
                    if (handler == null) {
                        System.err.println("hospital server: no route for " + exchange.method + " " + exchange.url());
                        exchange.send(404, "text/plain", "Not Found");
                    } else {
                        handler.handle(exchange);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    http.sendResponseHeaders(500, -1);
                } finally {
                    http.close();
                }
            });
            server.setExecutor(executor);
            server.start();
            servers.add(server);
        }
        FiscTcbPayment.answerTime(address);
        Runtime.getRuntime().addShutdownHook(new Thread(HospitalServer::stop));
    }

    public static synchronized void stop() {
        for (HttpServer server : servers) server.stop(0);
        servers.clear();
    }

    /** The server's own key and certificate, written by the setting beside the trust store. */
    private static SSLContext tls() throws IOException {
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            Path file = Path.of(System.getProperty("javax.net.ssl.trustStore")).resolveSibling("server.p12");
            try (InputStream in = Files.newInputStream(file)) {
                keys.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            factory.init(keys, PASSWORD.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE"); // not a provider that a test sandbox put first
            tls.init(factory.getKeyManagers(), null, null);
            return tls;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Runs the server alone until it is stopped (see README). */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("hospital server listening on " + InetAddress.getByName("m.hospital.example").getHostAddress()
                + " ports 80 443 6443 8080 8443 9000");
        Thread.currentThread().join();
    }
}
