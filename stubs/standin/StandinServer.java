package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

/**
 * Stand-in base for the app's servers, which can't be had here: an HTTPS server on this machine.
 * The host names point here through stubs/hosts and the client trusts stubs/standin.jks (both set
 * in pom.xml). Each server is started once per process, on its own port.
 */
public abstract class StandinServer {
    private static final Map<Integer, StandinServer> running = new HashMap<>();

    /**
     * Starts the server on its port unless it runs already; returns the running one.
     */
    @SuppressWarnings("unchecked")
    protected static synchronized <T extends StandinServer> T startOnce(int port, T server) {
        StandinServer current = running.get(port);
        if (current != null) {
            return (T) current;
        }
        // the JDK's TLS sets itself up once per process and fails under the host's Conscrypt
        // provider, which the host puts first: set it aside meanwhile
        Provider conscrypt = Security.getProvider("Conscrypt");
        if (conscrypt != null) {
            Security.removeProvider("Conscrypt");
        }
        try {
            KeyStore keyStore = KeyStore.getInstance("JKS");
            char[] password = "changeit".toCharArray();
            try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "stubs/standin.jks"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            // set the TLS engine up now, while the JDK's providers come first
            SSLEngine engine = ssl.createSSLEngine();
            engine.setUseClientMode(false);
            engine.beginHandshake();
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", exchange -> {
                try {
                    server.handle(exchange);
                } catch (Exception e) {
                    respond(exchange, 500, String.valueOf(e));
                } finally {
                    exchange.close();
                }
            });
            https.start();
            running.put(port, server);
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server on port " + port + " did not start", e);
        } finally {
            if (conscrypt != null) {
                Security.insertProviderAt(conscrypt, 1);
            }
        }
    }

    protected abstract void handle(HttpExchange exchange) throws Exception;

    /**
     * The query's and the form body's parameters, decoded.
     */
    protected static Map<String, String> params(HttpExchange exchange) throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            parse(body.toString(StandardCharsets.UTF_8.name()), params);
        }
        return params;
    }

    private static void parse(String text, Map<String, String> into) throws Exception {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    protected static void respond(HttpExchange exchange, int code, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
