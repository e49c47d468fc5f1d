// Stand-in for the Aliyun OSS storage server, which can't be had here: a local HTTP server on 127.0.0.1 that
// stores what the OSS client PUTs (path-style, /bucket/key, as the client sends for an IP endpoint) and serves it
// back on GET. Requests not signed with the access key id it was started with are refused (403 AccessDenied), and a
// missing object answers 404 NoSuchKey, both as the XML error OSS sends.
// Run beside the start: java -cp app/target/classes standin.OssServer <port> <accessKeyId>
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OssServer {
    private final HttpServer server;
    private final String accessKeyId;
    /** Objects by "bucket/key". */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    public OssServer(int port, String accessKeyId) throws IOException {
        this.accessKeyId = accessKeyId;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The endpoint to hand the OSS client. */
    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8.name()).substring(1);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        byte[] body = exchange.getRequestBody().readAllBytes();
        String requestId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        exchange.getResponseHeaders().add("x-oss-request-id", requestId);
        if (auth == null || !auth.startsWith("OSS " + accessKeyId + ":")) {
            error(exchange, 403, "AccessDenied", "The OSS Access Key Id you provided is not accepted.", requestId);
        } else if (path.indexOf('/') < 1) {
            error(exchange, 400, "InvalidArgument", "Only /bucket/key objects are served.", requestId);
        } else if (exchange.getRequestMethod().equals("PUT")) {
            objects.put(path, body);
            exchange.getResponseHeaders().add("ETag", "\"" + md5(body) + "\"");
            exchange.sendResponseHeaders(200, -1);
        } else if (exchange.getRequestMethod().equals("GET") && objects.containsKey(path)) {
            byte[] data = objects.get(path);
            exchange.getResponseHeaders().add("ETag", "\"" + md5(data) + "\"");
            exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        } else if (exchange.getRequestMethod().equals("GET")) {
            error(exchange, 404, "NoSuchKey", "The specified key does not exist.", requestId);
        } else {
            error(exchange, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.", requestId);
        }
        exchange.close();
    }

    private static void error(HttpExchange exchange, int status, String code, String message, String requestId) throws IOException {
        byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>"
                + message + "</Message>\n  <RequestId>" + requestId + "</RequestId>\n  <HostId>127.0.0.1</HostId>\n</Error>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/xml");
        exchange.sendResponseHeaders(status, xml.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(xml);
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        OssServer server = new OssServer(Integer.parseInt(args[0]), args[1]);
        System.out.println("OSS stand-in at " + server.endpoint() + " for access key id " + args[1]);
    }
}
