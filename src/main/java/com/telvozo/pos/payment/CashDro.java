package com.telvozo.pos.payment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * Client of the CashDro cash machine, through its web service (HTTP, JSON replies
 * {"code": 1 when done (-2 busy, other values errors), "data": ...}).
 *
 * An operation is started (startOperation: type 4 a cash-in, type 3 a pay-out, amount in cents), acknowledged,
 * followed (askOperation: its state, "F" once finished, and totals "total", "totalin", "totalout" in cents),
 * possibly ended early (finishOperation: type 1 keeps what was inserted, type 2 cancels and gives it back),
 * and finally marked as imported into the till (setOperationImported).
 */
public class CashDro {

    private static final Logger LOG = Logger.getLogger(CashDro.class.getName());
    private static CashDro instance;

    private final String user;
    private final String password;
    private final String url;
    /** Set to 1 by the payment pop-up while it follows an operation; the client doesn't read it. */
    public int test;

    private CashDro(String user, String password, String host) {
        this.user = user == null ? "" : user;
        this.password = password == null ? "" : password;
        this.url = "http://" + host + "/Cashdro3WS/index.php";
    }

    /** The client of the machine at host ("address" or "address:port"), made again when a setting changed. */
    public static synchronized CashDro getInstance(String user, String password, String host) {
        CashDro c = new CashDro(user, password, host);
        if (instance == null || !(instance.url.equals(c.url) && instance.user.equals(c.user)
                && instance.password.equals(c.password))) {
            instance = c;
        }
        return instance;
    }

    /** 1 when the machine answers and takes the login. */
    public int doTest() {
        return call("operation=login").optInt("code") == 1 ? 1 : 0;
    }

    /** Starts a cash-in of the amount; the reply's "data" is the operation id. */
    public JSONObject doSale(String userName, double amount) {
        return start(4, userName, amount);
    }

    /** Starts a pay-out (refund) of the amount; the reply's "data" is the operation id. */
    public JSONObject doPayment(String userName, double amount) {
        return start(3, userName, amount);
    }

    private JSONObject start(int type, String userName, double amount) {
        JSONObject reply = call("operation=startOperation&type=" + type + "&posid=till&posuser=" + enc(userName)
                + "&parameters=" + enc(new JSONObject().put("amount", Math.round(amount * 100)).toString()));
        if (reply.optInt("code") == 1) {
            reply.put("data", String.valueOf(reply.get("data")));
            call("operation=acknowledgeOperationId&operationId=" + enc(reply.getString("data")));
        }
        return reply;
    }

    /** The operation (state and totals in cents), or null when it can't be read. */
    public JSONObject checkOperationStatus(String operationId) {
        JSONObject reply = call("operation=askOperation&operationId=" + enc(operationId));
        if (reply.optInt("code") != 1) {
            return null;
        }
        return new JSONObject(reply.getString("data")).optJSONObject("operation");
    }

    /** Ends the operation now, keeping what was inserted. */
    public void doEndFinish(String operationId) {
        call("operation=finishOperation&type=1&operationId=" + enc(operationId));
    }

    /** Cancels the operation: what was inserted is given back. */
    public void doEndCancel(String operationId) {
        call("operation=finishOperation&type=2&operationId=" + enc(operationId));
    }

    /** Marks the operation as taken into the till. */
    public void setOperationImported(String operationId) {
        call("operation=setOperationImported&operationId=" + enc(operationId));
    }

    private JSONObject call(String query) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url + "?" + query + "&name=" + enc(user)
                    + "&password=" + enc(password)).openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(10000);
            try (InputStream in = c.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException | RuntimeException e) {
            LOG.log(Level.WARNING, "CashDro " + url + ": " + e);
            return new JSONObject().put("code", 0).put("data", e.toString());
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }
}
