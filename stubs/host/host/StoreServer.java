// Stand-in for the app store's page of an app (not the project's own code): a small HTTP server on
// 127.0.0.1 that answers GET /store/apps/details?id=<package> with the version code the store holds
// for that package as a plain body, 404 when it holds none. Prints "store:" lines.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StoreServer {
    private final Map<String, Integer> codes = new ConcurrentHashMap<>();
    private final HttpServer server;

    public StoreServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/store/apps/details", this::handle);
        server.start();
    }

    /** The address to give MarketVersionChecker.storeUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/store/apps/details";
    }

    /** The version code the store holds for a package; null: none. */
    public void set(String packageName, Integer code) {
        if (code == null) codes.remove(packageName);
        else codes.put(packageName, code);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange x) throws IOException {
        String id = "";
        String query = x.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&"))
            if (pair.startsWith("id=")) id = URLDecoder.decode(pair.substring(3), "UTF-8");
        Integer code = codes.get(id);
        System.out.println("store: asked " + id + " -> " + (code == null ? "none" : code));
        // The body is only the version code as plain text, whereas the store's real details page
        // is an HTML page.
        byte[] body = code == null ? new byte[0] : String.valueOf(code).getBytes();
        x.sendResponseHeaders(code == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        if (body.length > 0) x.getResponseBody().write(body);
        x.close();
    }
}
