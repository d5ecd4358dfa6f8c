// Stand-in for the push server and the app's backend, for this machine only:
//   java stubs/server/PushServer.java PUSH_PORT [HTTP_PORT]
// The push side takes the connections of the CIM stand-in (one JSON object a line), answers a
// bind, and pushes each message typed on standard input, one JSON object a line such as
//   {"action":"sale_ticket","title":"新订单","content":"...","extra":{"orderNo":"A1234567"},"uid":"u1"}
// to the clients bound to that uid (to every bound client without one), numbering them. The HTTP
// side answers POST /app/order/getNotifyOrder with the number of sales it has pushed whose order
// was not refunded since, or an error when the token header is empty.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PushServer {

    /** Each connected client's writer, with the uid it bound ("" until it binds). */
    static final Map<PrintWriter, String> clients = new ConcurrentHashMap<>();
    static final Set<String> openOrders = ConcurrentHashMap.newKeySet();
    /** Message ids start above the app's own notification ids (its service's is 1). */
    static long nextId = 1001;

    public static void main(String[] args) throws Exception {
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("push server on 127.0.0.1:" + args[0]);
        if (args.length > 1) {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                    Integer.parseInt(args[1])), 0);
            http.createContext("/app/order/getNotifyOrder", PushServer::notifyOrder);
            http.start();
            System.out.println("backend on http://127.0.0.1:" + args[1] + "/");
        }
        new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (Exception e) {
                    return;
                }
            }
        }).start();
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = stdin.readLine()) != null; ) {
            if (line.trim().startsWith("{")) {
                push(line.trim());
            }
        }
    }

    static void serve(Socket socket) {
        try (socket) {
            PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
            clients.put(out, "");
            System.out.println("client connected from " + socket.getRemoteSocketAddress());
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                if ("bind".equals(field(line, "type"))) {
                    clients.put(out, field(line, "uid"));
                    System.out.println("bound uid " + field(line, "uid"));
                    out.println("{\"type\":\"reply\",\"key\":\"client_bind\",\"code\":\"200\"}");
                }
            }
            clients.remove(out);
            System.out.println("client closed");
        } catch (Exception e) {
            System.out.println("client lost: " + e);
        }
    }

    static synchronized void push(String message) {
        String action = field(message, "action");
        String orderNo = field(message, "orderNo");
        if ("sale_ticket".equals(action)) {
            openOrders.add(orderNo);
        } else if ("refund_ticket".equals(action)) {
            openOrders.remove(orderNo);
        }
        String uid = field(message, "uid");
        long id = nextId++;
        int sent = 0;
        for (Map.Entry<PrintWriter, String> client : clients.entrySet()) {
            if (!client.getValue().isEmpty() && (uid == null || uid.equals(client.getValue()))) {
                client.getKey().println("{\"type\":\"message\",\"id\":" + id + "," + message.substring(1));
                sent++;
            }
        }
        System.out.println("pushed #" + id + " " + action + " to " + sent + " client(s)");
    }

    static void notifyOrder(HttpExchange exchange) throws java.io.IOException {
        for (String name : new String[]{"token", "appVersion", "clientType", "osVersion", "timestamp"}) {
            System.out.println("  " + name + ": " + exchange.getRequestHeaders().getFirst(name));
        }
        String token = exchange.getRequestHeaders().getFirst("token");
        String body = token == null || token.isEmpty()
                ? "{\"code\":\"401\",\"msg\":\"token is empty, please log in\",\"data\":null,\"page\":null}"
                : "{\"code\":\"200\",\"msg\":\"success\",\"data\":" + openOrders.size() + ",\"page\":null}";
        System.out.println("getNotifyOrder -> " + body);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** The string value of a key, also inside a JSON string such as extra; null when absent. */
    static String field(String json, String key) {
        Matcher m = Pattern.compile("\\\\?\"" + key + "\\\\?\"\\s*:\\s*\\\\?\"([^\"\\\\]*)").matcher(json);
        return m.find() ? m.group(1) : null;
    }
}
