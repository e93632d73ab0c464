package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

/**
 * Stands in for the CashDro cash machine: answers its web service (/Cashdro3WS/index.php, the calls of
 * com.telvozo.pos.payment.CashDro) on 127.0.0.1. A cash-in (type 4) or pay-out (type 3) of the amount asked is
 * carried out a 5 € note at a time, one each time the till asks how the operation stands, until it is done
 * (state "F"); finishing it early keeps what was inserted, cancelling it gives that back. One operation at a
 * time: a start while another runs is answered "busy" (code -2). Each operation's end is written on the output.
 */
public class CashDroStandIn {

    public static final int PORT = 80;
    private static final int NOTE = 500;

    private final Map<String, JSONObject> operations = new HashMap<>();
    private int lastId;

    /** Starts the machine on 127.0.0.1:port (0: any free port); server.getAddress().getPort() tells which. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        CashDroStandIn machine = new CashDroStandIn();
        server.createContext("/Cashdro3WS/index.php", machine::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        byte[] body = answer(q).toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject answer(Map<String, String> q) {
        JSONObject op = operations.get(q.getOrDefault("operationId", ""));
        switch (q.getOrDefault("operation", "")) {
            case "login":
                return reply(1, "");
            case "startOperation":
                for (JSONObject o : operations.values()) {
                    if (!"F".equals(o.getString("state"))) {
                        return reply(-2, "busy");
                    }
                }
                String id = String.valueOf(++lastId);
                operations.put(id, new JSONObject().put("operationid", id).put("state", "Q")
                        .put("type", Integer.parseInt(q.get("type"))).put("posuser", q.get("posuser"))
                        .put("total", new JSONObject(q.get("parameters")).getLong("amount"))
                        .put("totalin", 0).put("totalout", 0).put("imported", false));
                return reply(1, id);
            case "acknowledgeOperationId":
                if (op != null && "Q".equals(op.getString("state"))) {
                    op.put("state", "I");
                }
                return reply(op == null ? -1 : 1, "");
            case "askOperation":
                if (op == null) {
                    return reply(-1, "unknown operation");
                }
                if ("I".equals(op.getString("state"))) {
                    String key = op.getInt("type") == 3 ? "totalout" : "totalin";
                    op.put(key, Math.min(op.getLong("total"), op.getLong(key) + NOTE));
                    if (op.getLong(key) == op.getLong("total")) {
                        end(op, "done");
                    }
                }
                return reply(1, new JSONObject().put("operation", op).toString());
            case "finishOperation":
                if (op != null && !"F".equals(op.getString("state"))) {
                    if ("2".equals(q.get("type"))) {
                        op.put("totalout", op.getLong("totalin"));
                    }
                    end(op, "2".equals(q.get("type")) ? "cancelled" : "finished early");
                }
                return reply(op == null ? -1 : 1, "");
            case "setOperationImported":
                if (op != null) {
                    op.put("imported", true);
                }
                return reply(op == null ? -1 : 1, "");
            default:
                return reply(-1, "unknown operation");
        }
    }

    private static void end(JSONObject op, String how) {
        op.put("state", "F");
        System.out.println("CashDro: " + (op.getInt("type") == 3 ? "pay-out" : "cash-in") + " " + op.get("operationid")
                + " of " + op.getLong("total") + " cents " + how + ": in " + op.getLong("totalin") + ", out "
                + op.getLong("totalout"));
    }

    private static JSONObject reply(int code, String data) {
        return new JSONObject().put("code", code).put("data", data);
    }
}
