/*
 * Back-end stand-in for the game's Pelradex server, which cannot be had here. A small HTTPS server on
 * 127.0.0.1:443: each event the SDK posts is answered by the handler registered for its name, from the
 * plain JSON files in stubs/server/data and from the event's own data, with each user's state in memory.
 * GET /files/<path> serves stubs/server/data/files/<path> (images, pages).
 * The SDK reaches it through its own hosts, mapped to this machine by stubs/server/hosts.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {

    public interface Handler {
        JsonObject handle(Request request) throws Exception;
    }

    private static final Map<String, Handler> handlers = new HashMap<>();
    private static final Map<String, JsonObject> users = new HashMap<>();
    private static final List<Request> received = Collections.synchronizedList(new ArrayList<>());
    private static HttpsServer server;

    private BackendServer() {
    }

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        CoreHandlers.register();
        ConsentHandlers.register();
        GameDataHandlers.register();
        UserDataHandlers.register();
        MissionHandlers.register();
        FeatureHandlers.register();
        AccountHandlers.register();
        NotificationHandlers.register();

        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubserver.keystore", "target/stub-server.jks"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(System.getProperty("stubserver.ip", "127.0.0.1"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", BackendServer::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    public static void on(String eventName, Handler handler) {
        handlers.put(eventName, handler);
    }

    public static JsonObject reply(String name, String type, String action, JsonObject data) {
        JsonObject response = new JsonObject();
        response.addProperty("name", name);
        response.addProperty("type", type);
        response.addProperty("action", action);
        response.add("data", data == null ? new JsonObject() : data);
        return response;
    }

    /** The parsed data file stubs/server/data/NAME, a fresh copy on each call. */
    public static JsonElement data(String fileName) throws IOException {
        Path path = dataDir().resolve(fileName);
        return JsonParser.parseString(new String(Files.readAllBytes(path), StandardCharsets.UTF_8));
    }

    /** The in-memory state of one user, created empty on first use. */
    public static synchronized JsonObject user(String uid) {
        return users.computeIfAbsent(uid == null ? "" : uid, k -> new JsonObject());
    }

    public static List<Request> received() {
        return received;
    }

    private static Path dataDir() {
        return Paths.get(System.getProperty("stubserver.data", "stubs/server/data"));
    }

    private static void serve(HttpExchange exchange) throws IOException {
        byte[] body;
        int status = 200;
        String contentType = "application/json";
        try {
            String path = exchange.getRequestURI().getPath();
            if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/files/")) {
                Path file = dataDir().resolve("files").resolve(path.substring("/files/".length())).normalize();
                if (file.startsWith(dataDir().resolve("files").normalize()) && Files.isRegularFile(file)) {
                    body = Files.readAllBytes(file);
                    contentType = file.toString().endsWith(".png") ? "image/png" : "text/html";
                } else {
                    status = 404;
                    body = new byte[0];
                }
            } else {
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Request request = Request.parse(text);
                received.add(request);
                JsonObject response;
                synchronized (BackendServer.class) {
                    Handler handler = handlers.get(request.name);
                    response = handler != null ? handler.handle(request)
                            : reply(request.name, "event", "ack", new JsonObject());
                }
                body = response == null ? new byte[0] : response.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
