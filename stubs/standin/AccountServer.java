/* Stand-in for the account server (the real one can't be had here): a small HTTP server on
 * loopback. GET /addDev?devId=UID&devName=NAME&shared=BOOL binds a stand-in camera's uid (see
 * Cameras) and answers {"resultCode":0}; an unknown uid gets 13, a uid already bound 15.
 * Start: java -cp target/classes standin.AccountServer [port], from the project's folder. */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

public class AccountServer implements HttpHandler {
    public static final int PORT = 18631;
    public static final int RESULT_OK = 0;
    public static final int RESULT_DEVICE_NOT_FOUND = 13;
    public static final int RESULT_ALREADY_BOUND = 15;

    private final Set<String> mBound = new HashSet<>();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/addDev", new AccountServer());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("account server on 127.0.0.1:" + (args.length > 0 ? args[0] : PORT));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String uid = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String param : query == null ? new String[0] : query.split("&")) {
            if (param.startsWith("devId=")) {
                uid = URLDecoder.decode(param.substring(6), "UTF-8");
            }
        }
        int result;
        synchronized (mBound) {
            if (uid == null || Cameras.get(uid) == null) {
                result = RESULT_DEVICE_NOT_FOUND;
            } else {
                result = mBound.add(uid) ? RESULT_OK : RESULT_ALREADY_BOUND;
            }
        }
        byte[] body = ("{\"resultCode\":" + result + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
