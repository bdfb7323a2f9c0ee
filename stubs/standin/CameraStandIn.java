// Stand-in for the Wi-Fi camera (a device): HTTP on <address>:80 and the notification socket on
// <address>:3333. It answers each /?custom=1&cmd=N with the reply its caller set for N, else with
// Status 0; any other path is a file from the folder its caller names. It never answers the
// verification challenge.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CameraStandIn {

    private static final Pattern COMMAND = Pattern.compile("custom=1&cmd=(\\d+)");

    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final File folder;
    private final HttpServer http;
    private final ServerSocket notifications;
    private volatile Socket listener;

    public CameraStandIn(String address, File folder) throws IOException {
        this.folder = folder;
        http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        http.createContext("/", this::answer);
        http.start();
        notifications = new ServerSocket(3333, 1, InetAddress.getByName(address));
        Thread accepter = new Thread(this::accept);
        accepter.setDaemon(true);
        accepter.start();
    }

    /** The reply to /?custom=1&cmd=N from now on. */
    public void reply(int cmd, String xml) {
        replies.put(String.valueOf(cmd), xml);
    }

    /** The request lines that came since the last call, in order. */
    public synchronized List<String> takeRequests() {
        List<String> taken = new ArrayList<>(requests);
        requests.clear();
        return taken;
    }

    /** Sends a message to the connected listener, waiting up to 5 s for one to connect. */
    public void push(String message) throws IOException, InterruptedException {
        for (int i = 0; listener == null && i < 50; i++) {
            Thread.sleep(100);
        }
        if (listener == null) {
            throw new IOException("no listener connected on port 3333");
        }
        listener.getOutputStream().write(message.getBytes(StandardCharsets.UTF_8));
        listener.getOutputStream().flush();
    }

    public void stop() throws IOException {
        http.stop(0);
        notifications.close();
    }

    private void accept() {
        try {
            while (true) {
                listener = notifications.accept();
            }
        } catch (IOException closed) {
            // the stand-in was stopped
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        String target = exchange.getRequestURI().toString();
        synchronized (this) {
            requests.add(exchange.getRequestMethod() + " " + target);
        }
        byte[] body;
        int code = 200;
        Matcher command = COMMAND.matcher(target);
        if (exchange.getRequestURI().getPath().equals("/") && command.find()) {
            String cmd = command.group(1);
            String xml = replies.getOrDefault(cmd, "<Function><Cmd>" + cmd + "</Cmd><Status>0</Status></Function>");
            body = xml.getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(folder, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else {
                code = 404;
                body = new byte[0];
            }
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
