// Stands in for the app's backend hosts: HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443, routing by path.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    /** The loopback address the hosts file points at (the address of this machine). */
    static final String ADDRESS = System.getProperty("stub.address", "127.0.0.1");
    /** The seed data, with the pictures and pages it names under static/. */
    private static final File DATA = new File(System.getProperty("stub.data", "stubs/server/data"));
    private static final Map<String, Handler> ROUTES = new ConcurrentHashMap<>();
    private static volatile State state;
    private static boolean started;
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });

    private StubServer() {
    }

    public static synchronized void start() {
        if (started) return;
        try {
            reset();
            AccountApi.register();
            CommunityApi.register();
            ServiceApi.register();
            LegacyApi.register();
            ShopApi.register();
            PayApi.register();
            MallApi.register();
            // HttpServer refuses request targets starting with "//", which the app's literal URLs send:
            // port 80 is a small front that rewrites the request line and relays to it.
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
            serve(http);
            front(new ServerSocket(80, 50, InetAddress.getByName(ADDRESS)), http.getAddress().getPort());
            File ks = new File(System.getProperty("stub.keystore", "target/stub-server.jks"));
            if (ks.isFile()) {
                char[] pw = "changeit".toCharArray();
                KeyStore store = KeyStore.getInstance("JKS");
                try (InputStream in = Files.newInputStream(ks.toPath())) {
                    store.load(in, pw);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(store, pw);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                HttpsServer https = HttpsServer.create(new InetSocketAddress(ADDRESS, 443), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                serve(https);
            }
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("stub server failed to start: " + e, e);
        }
    }

    public static synchronized void reset() {
        try {
            state = State.load(DATA);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next reply to the path is cut short, as a failing network cuts it. */
    public static void drop(String path) {
        state.dropped.add(Request.normalise(path));
    }

    /** Routes the path to the handler; returns the handler it had, if any. */
    public static Handler route(String path, Handler h) {
        return ROUTES.put(path.toLowerCase(), h);
    }

    public static State state() {
        return state;
    }

    private static void serve(HttpServer server) {
        server.createContext("/", StubServer::exchange);
        server.setExecutor(POOL);
        server.start();
    }

    private static void front(ServerSocket socket, int inner) {
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket client = socket.accept();
                    POOL.execute(() -> relay(client, inner));
                } catch (IOException e) {
                    return;
                }
            }
        }, "stub-server-front");
        t.setDaemon(true);
        t.start();
    }

    /** One request per connection: the target's leading slashes collapsed and spaces encoded, then "Connection: close" both ways. */
    private static void relay(Socket client, int inner) {
        try (Socket c = client; Socket s = new Socket(InetAddress.getLoopbackAddress(), inner)) {
            String head = head(c.getInputStream());
            if (head.isEmpty()) return;
            String line = head.substring(0, head.indexOf("\r\n"));
            int a = line.indexOf(' '), b = line.lastIndexOf(' ');
            if (a > 0 && b > a) {
                String target = line.substring(a + 1, b).trim().replaceFirst("^/+", "/").replace(" ", "%20");
                line = line.substring(0, a + 1) + target + line.substring(b);
            }
            OutputStream up = s.getOutputStream();
            up.write(close(line + head.substring(head.indexOf("\r\n"))).getBytes(StandardCharsets.ISO_8859_1));
            POOL.execute(() -> pipe(c, s));
            InputStream down = s.getInputStream();
            OutputStream out = c.getOutputStream();
            String reply = head(down);
            while (reply.startsWith("HTTP/1.1 1")) {
                out.write(reply.getBytes(StandardCharsets.ISO_8859_1));
                reply = head(down);
            }
            out.write(close(reply).getBytes(StandardCharsets.ISO_8859_1));
            byte[] buf = new byte[8192];
            for (int n; (n = down.read(buf)) > 0; ) out.write(buf, 0, n);
            out.flush();
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } catch (IOException ignored) {
            // either side closed
        }
    }

    /** The head of a message up to and including the blank line (ISO-8859-1), or "" at end of stream. */
    private static String head(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int ch; (ch = in.read()) >= 0; ) {
            sb.append((char) ch);
            if (sb.length() >= 4 && sb.lastIndexOf("\r\n\r\n") == sb.length() - 4) break;
        }
        return sb.toString();
    }

    private static String close(String head) {
        StringBuilder sb = new StringBuilder();
        for (String l : head.split("\r\n")) {
            if (!l.isEmpty() && !l.toLowerCase().startsWith("connection:")) sb.append(l).append("\r\n");
        }
        return sb.append("Connection: close\r\n\r\n").toString();
    }

    private static void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request r = new Request(ex);
            if (state().dropped.remove(r.path)) {
                // a reply cut short: the head promises a body, then the connection closes
                ex.sendResponseHeaders(200, 1);
                ex.close();
                return;
            }
            Handler h = ROUTES.get(r.path.toLowerCase());
            byte[] upload = state().upload(r.path);
            File file = new File(DATA, r.path);
            if (h != null) {
                synchronized (StubServer.class) {
                    reply = h.handle(r);
                }
            } else if (upload != null) {
                reply = Reply.bytes("image/jpeg", upload);
            } else if (r.path.startsWith("static/") && file.isFile()) {
                String type = URLConnection.guessContentTypeFromName(file.getName());
                reply = Reply.bytes(type.startsWith("text/") ? type + "; charset=utf-8" : type, Files.readAllBytes(file.toPath()));
            } else {
                reply = Reply.fail("no such api");
                reply.status = 404;
            }
        } catch (Exception e) {
            reply = Reply.fail(e.getMessage() != null ? e.getMessage() : e.toString());
            reply.status = 500;
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> e : reply.headers.entrySet()) ex.getResponseHeaders().add(e.getKey(), e.getValue());
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }
}
