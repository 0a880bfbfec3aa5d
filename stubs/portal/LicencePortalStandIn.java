package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the licence portal (not the real service): an HTTPS server on this machine that
 * takes the AuthenticateMobileDevice and AddDevice posts and always refuses them. Its key pair is
 * made by the build (target/portal, property portal.keystore); the test runs resolve the portal's
 * host name to 127.0.0.1 and trust that certificate through JVM settings in pom.xml.
 */
public class LicencePortalStandIn {
    public static final String PASSWORD = "changeit";

    private final HttpsServer server;
    /** Each request as "path?form", in the order they came. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private LicencePortalStandIn(HttpsServer server) {
        this.server = server;
    }

    public static LicencePortalStandIn start() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("portal.keystore"))) {
            keys.load(in, PASSWORD.toCharArray());
        }
        // Robolectric puts Conscrypt first among the security providers; the JDK's own TLS server
        // fails beside it, so the server's TLS comes from Conscrypt too.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("PKIX", "Conscrypt");
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS", "Conscrypt");
        tls.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        LicencePortalStandIn portal = new LicencePortalStandIn(server);
        server.createContext("/SaaS/Mobile/", portal::handle);
        server.start();
        return portal;
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        requests.add(path + "?" + form);
        String answer;
        int status = 200;
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer = "Method Not Allowed";
            status = 405;
        } else if (path.endsWith("/AuthenticateMobileDevice.aspx")) {
            answer = "NO";
        } else if (path.endsWith("/AddDevice.aspx")) {
            answer = form.contains("email=") ? "Login Failed" : "Missing Email";
        } else {
            answer = "Not Found";
            status = 404;
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
