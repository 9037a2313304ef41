/*
 * Keeps pictures in memory under one lock shared by handle and picture; any method other than PUT
 * reads without a password.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the profile picture server, which can't be had: plain HTTP on 127.0.0.1. PUT
 * /pictures/USER with the user's name and password (basic auth) stores the body as the user's
 * picture; GET /pictures/USER serves it back. Point SIPProvider.profilePictureBaseUrl at
 * baseUrl().
 */
public class ProfilePictureServer {
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final HttpServer server;

    public ProfilePictureServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pictures/", this::handle);
        server.start();
    }

    public void addAccount(String user, String password) {
        passwords.put(user, password);
    }

    public synchronized byte[] picture(String user) {
        return pictures.get(user);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/pictures/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String user = exchange.getRequestURI().getPath().substring("/pictures/".length());
        byte[] answer = new byte[0];
        int status;
        if (exchange.getRequestMethod().equals("PUT")) {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + passwords.get(user)).getBytes(StandardCharsets.UTF_8));
            if (passwords.containsKey(user) && expected.equals(auth)) {
                try (InputStream in = exchange.getRequestBody()) {
                    pictures.put(user, in.readAllBytes());
                }
                status = 200;
            } else {
                status = 401;
            }
        } else if (pictures.containsKey(user)) {
            answer = pictures.get(user);
            status = 200;
        } else {
            status = 404;
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
