/*
 * Stand-in for the servers the project talks to and that can't be had here: the stats server
 * (com.nl.lib) and the app's backend. JDK http server only. It keeps what it is sent in memory and
 * computes each answer from the request.
 *
 * Run alone: java -cp target/test-classes backend.StandInServer [port]   (default 8390)
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class StandInServer {
    public static final int DEFAULT_PORT = 8390;
    /** The path the stats library's ApiServices posts to. */
    public static final String STAT_PATH = "/common/app-real!receiveAndroidInfo.action";

    private static StandInServer shared;

    private final HttpServer server;
    /** Every stats report body received, oldest first. */
    public final List<String> statReports = new CopyOnWriteArrayList<>();

    public StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * One server for this class loader, on a free port; the settings the clients read
     * ("nl.stat.url") are pointed at it.
     */
    public static synchronized StandInServer shared() throws IOException {
        if (shared == null) {
            shared = new StandInServer(0);
            System.setProperty("nl.stat.url", shared.url());
        }
        return shared;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://localhost:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        try {
            if (STAT_PATH.equals(path) && "POST".equals(exchange.getRequestMethod())) {
                statReports.add(body);
                reply(exchange, 200, "{\"recode\":\"10000\"}");
            } else {
                reply(exchange, 404, "{\"code\":\"error\",\"message\":\"no such path: " + path + "\"}");
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "{\"code\":\"error\",\"message\":\"" + e + "\"}");
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StandInServer server = new StandInServer(port);
        System.out.println("stand-in server on " + server.url());
    }
}
