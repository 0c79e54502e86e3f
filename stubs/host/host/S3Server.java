// Stand-in for Amazon S3 (not the project's own code): a small HTTP server on 127.0.0.1 that keeps
// objects path-style. PUT /<bucket>/<key> stores the body when the request is signed with the access
// key it was given (403 otherwise); GET returns the object (404 when absent). Prints "s3:" lines.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class S3Server {
    public static final String ACCESS_KEY = "AKIAHOSTSTANDIN00001";
    public static final String SECRET_KEY = "host-stand-in-secret-key";

    private final String accessKey;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();
    private final HttpServer server;

    public S3Server(String accessKey) throws IOException {
        this.accessKey = accessKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public byte[] get(String path) {
        return objects.get(path);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath().replaceFirst("^/", "");
        String method = x.getRequestMethod();
        byte[] body = x.getRequestBody().readAllBytes();
        int code;
        byte[] reply = new byte[0];
        if (method.equals("PUT")) {
            String auth = String.valueOf(x.getRequestHeaders().getFirst("Authorization"));
            // Only the access key in the Authorization header is checked, while Amazon S3 also
            // verifies the request signature.
            if (!auth.contains("Credential=" + accessKey + "/")) {
                code = 403;
                reply = error("AccessDenied", "unknown access key");
            } else {
                String sha = x.getRequestHeaders().getFirst("x-amz-content-sha256");
                // Chunk signatures are skipped without being checked, unlike Amazon S3, which
                // verifies each one.
                if (sha != null && sha.startsWith("STREAMING-")) body = unchunk(body);
                objects.put(path, body);
                String type = x.getRequestHeaders().getFirst("Content-Type");
                types.put(path, type == null ? "application/octet-stream" : type);
                x.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
                code = 200;
            }
            System.out.println("s3: PUT " + path + " (" + body.length + " bytes)" + (code == 200 ? "" : " refused"));
        } else {
            // Any method but PUT, DELETE included, is served as an unsigned read, unlike Amazon
            // S3, where DELETE removes the object and reading a private object needs a signature.
            byte[] object = objects.get(path);
            code = object == null ? 404 : 200;
            if (object == null) reply = error("NoSuchKey", "no such key");
            else {
                reply = object;
                x.getResponseHeaders().set("Content-Type", types.get(path));
                x.getResponseHeaders().set("ETag", "\"" + md5(object) + "\"");
            }
            System.out.println("s3: " + method + " " + path + (object == null ? " (none)" : " (" + object.length + " bytes)"));
        }
        boolean head = method.equals("HEAD");
        x.sendResponseHeaders(code, head ? -1 : reply.length == 0 ? -1 : reply.length);
        if (!head && reply.length > 0) x.getResponseBody().write(reply);
        x.close();
    }

    /** The aws-chunked body of a streaming-signed PUT: "<hex size>;chunk-signature=...\r\n<data>\r\n", ending with size 0. */
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < body.length) {
            int eol = i;
            while (eol + 1 < body.length && !(body[eol] == '\r' && body[eol + 1] == '\n')) eol++;
            String head = new String(body, i, eol - i);
            int size = Integer.parseInt(head.split(";")[0].trim(), 16);
            if (size == 0) break;
            out.write(body, eol + 2, size);
            i = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static byte[] error(String code, String message) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + message
                + "</Message></Error>").getBytes();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
