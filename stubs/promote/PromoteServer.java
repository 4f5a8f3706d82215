// Stand-in for the app's promote server (which can't be had here): a small HTTP server on
// 127.0.0.1 that answers a POST with the promotions in promotions.json beside it, where
// "{server}" stands for its own address, and serves the placeholder image promote.png.
// Run it alone with: java stubs/promote/PromoteServer.java [port]
package promote;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class PromoteServer {
    public static final String PATH = "/api/promote/json/json_promote.php";

    /** Starts the server on the port (0 for any free one); its folder is stubs/promote. */
    public static HttpServer start(int port) throws IOException {
        final Path folder = Paths.get("stubs", "promote");
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final String address = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    send(exchange, 405, "text/plain", new byte[0]);
                    return;
                }
                String promotions = new String(Files.readAllBytes(folder.resolve("promotions.json")),
                        StandardCharsets.UTF_8);
                send(exchange, 200, "application/json",
                        promotions.replace("{server}", address).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/promote.png", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, 200, "image/png", Files.readAllBytes(folder.resolve("promote.png")));
            }
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Promote stand-in: http://127.0.0.1:" + server.getAddress().getPort() + PATH);
    }
}
