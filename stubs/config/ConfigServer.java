/*
 * Stand-in for the game's config server, which can't be had here. Run it with
 *     java stubs/config/ConfigServer.java PORT
 * from the project's root. It listens on 127.0.0.1:PORT. A POST to a path ending in /exec with the
 * form fields pak (a package name in Base64), req and neo is answered, for req=config, with the JSON
 * config stored for that package in stubs/config/PACKAGE.json; another req, or a package with no
 * config, gets an error status. A GET serves a file of stubs/config. Each POST prints: package req neo.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class ConfigServer {
    private static final Path FOLDER = Path.of("stubs", "config");

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", ConfigServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod()) && path.endsWith("/exec")) {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length == 2) {
                    form.put(keyValue[0], URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
                }
            }
            String pkg = new String(Base64.getDecoder().decode(form.getOrDefault("pak", "")), StandardCharsets.UTF_8);
            String req = form.get("req");
            System.out.println(pkg + " " + req + " " + form.get("neo"));
            Path config = FOLDER.resolve(pkg + ".json");
            if ("config".equals(req) && Files.isRegularFile(config)) {
                send(exchange, 200, Files.readAllBytes(config));
            } else {
                send(exchange, 404, "{\"error\":\"no config\"}".getBytes(StandardCharsets.UTF_8));
            }
        } else {
            Path file = FOLDER.resolve(path.substring(1));
            if (Files.isRegularFile(file)) {
                send(exchange, 200, Files.readAllBytes(file));
            } else {
                send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
