/*
 * A single in-memory queue of JSON orders for the whole process. trackOrder builds one object per
 * ticket and appends it; doSynchronize posts them one at a time from the head and removes each
 * only after a 2xx reply. Both methods lock the instance, so while doSynchronize waits on the
 * network, trackOrder waits too.
 */
package com.telvozo.keen;

import com.telvozo.dao.DataLogicItems;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The online statistics of the till: each paid order is tracked as a JSON object and kept until
 * doSynchronize() has sent it (an HTTP POST) to the address of the "stats.url" setting.
 */
public class OKeenProject {

    private static OKeenProject instance;

    private final List<JSONObject> notSent = new ArrayList<>();

    private OKeenProject() {
    }

    /**
     * Synchronized, so even two threads that call first at the same time get the same instance.
     */
    public static synchronized OKeenProject getInstance() {
        if (instance == null) {
            instance = new OKeenProject();
        }
        return instance;
    }

    public void setDlItems(DataLogicItems dlItems) {
    }

    /** Keeps the order (number, date, type, table, total, lines, payments) until it is sent. */
    public synchronized void trackOrder(TicketInfo ticket) {
        JSONObject order = new JSONObject();
        order.put("id", ticket.getId());
        order.put("numero_order", ticket.getNumero_order());
        // Formatted in local time with no zone.
        order.put("date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(ticket.getDate()));
        order.put("type", ticket.getType() == null ? "" : ticket.getType());
        // Orders with no table are recorded with table 0.
        order.put("table", ticket.getTable() == null ? 0 : ticket.getTable().getNumber());
        order.put("total", ticket.getTotal());
        JSONArray lines = new JSONArray();
        for (TicketLineInfo line : ticket.getLines()) {
            // Lines flagged isNext are left out of the order's lines.
            if (!line.isNext()) {
                lines.put(new JSONObject().put("product_id", line.getProductID()).put("name", line.printName())
                        .put("quantity", line.getMultiply()).put("price", line.getPrice())
                        .put("value", line.getPriceAfterDiscount()));
            }
        }
        order.put("lines", lines);
        JSONArray payments = new JSONArray();
        for (PaymentInfo payment : ticket.getPayments()) {
            payments.put(new JSONObject().put("name", payment.getName()).put("total", payment.getTotal()));
        }
        order.put("payments", payments);
        notSent.add(order);
    }

    /** Sends the orders not sent yet, oldest first; those that could not be sent are kept for the next time. */
    public synchronized void doSynchronize() {
        // With no stats URL set, nothing is sent and the orders stay queued.
        while (!notSent.isEmpty() && AppLocal.statsUrl != null && !AppLocal.statsUrl.isEmpty()) {
            try {
                // A new connection per order, with connect and read each limited to 5 seconds.
                HttpURLConnection connection = (HttpURLConnection) new URL(AppLocal.statsUrl).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(notSent.get(0).toString().getBytes(StandardCharsets.UTF_8));
                }
                // getResponseCode waits for the reply. A code of 201 gives 201/100 = 2, a success;
                // 500 gives 5, which stops the loop.
                int code = connection.getResponseCode();
                connection.disconnect();
                if (code / 100 != 2) {
                    Logger.getLogger(OKeenProject.class.getName()).log(Level.WARNING,
                            "Statistiques refus\u00e9es (" + code + ") par " + AppLocal.statsUrl);
                    return;
                }
                // The head is removed only after success, so a failed order is the first one
                // retried on the next call and the sending order is kept.
                notSent.remove(0);
            } catch (IOException e) {
                Logger.getLogger(OKeenProject.class.getName()).log(Level.WARNING,
                        "Statistiques non envoy\u00e9es \u00e0 " + AppLocal.statsUrl + " : " + e.getMessage());
                // An unreachable server or a timeout ends this round; the head order and the rest
                // stay queued.
                return;
            }
        }
    }
}
