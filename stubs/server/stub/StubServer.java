package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend (the real server can't be had): one in-memory server answering every
 * http(s)://<name>.example URL that the app names. The hosts file given by -Djdk.net.hosts.file maps those
 * names to this machine; the server binds the address written there, on ports 80 and 443.
 * Scripts are routed by the last path segment; images under /administrar/application/admin/<folder>/<file>.
 */
public final class StubServer {
    private static final String IMAGES = "/administrar/application/admin/";
    private static final Map<String, Endpoint> ROUTES = new HashMap<>();
    private static Store store;
    private static int uploads;

    private StubServer() {
    }

    public static synchronized void start() {
        if (store != null) return;
        try {
            File dir = new File(System.getProperty("stub.dir", "stubs"));
            store = new Store(dir);
            AccountApi.register(ROUTES);
            ListingsApi.register(ROUTES);
            CatalogApi.register(ROUTES);
            PublishApi.register(ROUTES);
            AlarmsApi.register(ROUTES);
            PurchasesApi.register(ROUTES);
            ProfileApi.register(ROUTES);
            TicketsApi.register(ROUTES);
            IncidentsApi.register(ROUTES);
            ChatApi.register(ROUTES);
            ROUTES.put("upload.php", StubServer::upload);
            InetAddress address = InetAddress.getByName(Files.readAllLines(
                    new File(System.getProperty("jdk.net.hosts.file")).toPath()).get(0).split("\\s+")[0]);
            HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 50);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer server : new HttpServer[]{http, https}) {
                server.createContext("/", StubServer::serve);
                server.setExecutor(Executors.newFixedThreadPool(4));
                server.start();
            }
        } catch (BindException alreadyServed) {
            // Another Robolectric sandbox of this JVM started it: that one answers.
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    public static synchronized Store store() {
        start();
        return store;
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        char[] password = "stubpass".toCharArray();
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void serve(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            int status = 200;
            String type = "application/json; charset=utf-8";
            byte[] answer;
            if (path.startsWith(IMAGES)) {
                String[] parts = path.substring(IMAGES.length()).split("/", 2);
                answer = parts.length < 2 ? null : store.file(parts[0], parts[1]);
                type = path.endsWith(".png") ? "image/png" : "image/jpeg";
            } else {
                Endpoint endpoint = ROUTES.get(path.substring(path.lastIndexOf('/') + 1));
                Object result = endpoint == null ? null : endpoint.handle(new Call(path,
                        exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders().getFirst("Content-Type"), body));
                if (result instanceof String) type = "text/plain; charset=utf-8";
                answer = result == null ? null : result.toString().getBytes(StandardCharsets.UTF_8);
            }
            if (answer == null) {
                status = 404;
                answer = ("not found: " + path).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
                // the answer has started already
            }
        } finally {
            exchange.close();
        }
    }

    /** upload.php: multipart carpeta, usuario, file part imagen; a user's photo becomes its foto_usuario. */
    private static Object upload(Call c) throws Exception {
        byte[] data = c.file("imagen");
        if (data == null) return new JSONObject().put("error", true).put("error_msg", "Sin imagen");
        String nombre;
        synchronized (StubServer.class) {
            nombre = c.param("carpeta") + "_" + (++uploads) + ".png";
        }
        store.saveFile(c.param("carpeta"), nombre, data);
        JSONObject usuario = store.first("usuarios", "id", String.valueOf(c.param("usuario")));
        if ("usuarios".equals(c.param("carpeta")) && usuario != null) usuario.put("foto_usuario", nombre);
        return new JSONObject().put("error", false).put("nombre", nombre);
    }

    /** Rows as a JSON array. */
    public static JSONArray array(Iterable<JSONObject> rows) {
        JSONArray array = new JSONArray();
        for (JSONObject row : rows) array.put(row);
        return array;
    }
}
