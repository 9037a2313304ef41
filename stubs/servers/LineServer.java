package servers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The plumbing of the stand-in servers: TCP on 127.0.0.1, one request per line with tab-separated
 * fields, each answered with the one line that the subclass gives.
 */
abstract class LineServer {
    private final ServerSocket server;
    private final List<Socket> clients = new ArrayList<>();

    LineServer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    synchronized (clients) {
                        clients.add(client);
                    }
                    Thread serving = new Thread(() -> serve(client));
                    serving.setDaemon(true);
                    serving.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    abstract String answer(String[] request);

    /** The address for the app's setting. */
    public String address() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    /** Stops, closing the connections the app holds. */
    public void stop() throws IOException {
        server.close();
        synchronized (clients) {
            for (Socket client : clients)
                client.close();
        }
    }

    private void serve(Socket client) {
        try (Socket socket = client;
             BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(socket.getOutputStream(), true)) {
            for (String line; (line = in.readLine()) != null;)
                out.println(answer(line.split("\t", -1)));
        } catch (IOException e) {
            // The connection is closed.
        }
    }
}
