/*
 * Stand-in for the app's web API server (CallAPI.strURL), which can't be had here. It answers the
 * requests that CallWebServices sends, on 127.0.0.1 at a free port, from the offers, states and
 * providers in catalogue.json beside it and from the accounts, rewards, recharges and feedback it
 * keeps in memory for its life. app_icon points at icon.png beside it, served from this server.
 */
package earnapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EarnApiServer {
    private static final String API_PATH = "/project/earn_money/api/v1";

    private final HttpServer server;
    private final JSONObject catalogue;
    private final byte[] icon;
    private final Map<String, Integer> credits = new HashMap<>();
    private final Map<String, Set<String>> rewarded = new HashMap<>();
    private final Map<String, List<JSONObject>> recharges = new HashMap<>();
    /** Each feedback form received, as its form fields. */
    public final List<Map<String, String>> feedback = new ArrayList<>();

    public EarnApiServer() throws IOException, JSONException {
        catalogue = new JSONObject(new String(read(EarnApiServer.class.getResourceAsStream("catalogue.json")), StandardCharsets.UTF_8));
        icon = read(EarnApiServer.class.getResourceAsStream("icon.png"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(API_PATH + "/", this::handle);
        server.createContext("/icon.png", exchange -> send(exchange, "image/png", icon));
        server.start();
    }

    /** The address to give CallAPI.strURL. */
    public String apiUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + API_PATH;
    }

    /** The address of icon.png, which every offer gives as its app_icon. */
    public String iconUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestURI().getPath().substring(API_PATH.length() + 1);
        Map<String, String> form = parseForm(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8));
        JSONObject answer;
        try {
            synchronized (this) {
                answer = answer(method, form);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        } else {
            send(exchange, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(String method, Map<String, String> form) throws JSONException {
        String device = form.get("device_token");
        switch (method) {
            case "login":
                credits.putIfAbsent(device, 0);
                return new JSONObject().put("credits", String.valueOf(credits.get(device)));
            case "applicationList":
                JSONArray list = new JSONArray();
                JSONArray offers = catalogue.getJSONArray("offers");
                for (int i = 0; i < offers.length(); i++) {
                    JSONObject offer = new JSONObject(offers.getJSONObject(i).toString());
                    offer.put("total_credits", String.valueOf(offer.getInt("install_credits") + offer.getInt("days_credits")));
                    offer.put("app_icon", iconUrl());
                    list.put(offer);
                }
                return new JSONObject().put("application_list", list);
            case "states":
                return new JSONObject().put("cities", catalogue.getJSONArray("states"));
            case "providers":
                return new JSONObject().put("providers", catalogue.getJSONArray("providers"));
            case "downloadApp":
                return downloadApp(device, form.get("package_name"));
            case "requestWithdraw":
                return requestWithdraw(device, form);
            case "rechargeHistory":
                List<JSONObject> done = recharges.get(device);
                if (done == null) {
                    return status(false, "No recharge yet");
                }
                JSONArray newestFirst = new JSONArray();
                for (int i = done.size() - 1; i >= 0; i--) {
                    newestFirst.put(done.get(i));
                }
                return status(true, null).put("response", newestFirst);
            case "feedback":
                feedback.add(form);
                return status(true, "Thanks for your feedback");
            default:
                return null;
        }
    }

    private JSONObject downloadApp(String device, String packageName) throws JSONException {
        if (!credits.containsKey(device)) {
            return status(false, "Unknown device");
        }
        JSONArray offers = catalogue.getJSONArray("offers");
        for (int i = 0; i < offers.length(); i++) {
            JSONObject offer = offers.getJSONObject(i);
            if (offer.getString("package_name").equals(packageName)) {
                if (!rewarded.computeIfAbsent(device, d -> new HashSet<>()).add(packageName)) {
                    return status(false, "Already rewarded for " + offer.getString("app_name"));
                }
                credits.put(device, credits.get(device) + offer.getInt("install_credits"));
                return status(true, offer.getInt("install_credits") + " credits added for " + offer.getString("app_name"));
            }
        }
        return status(false, "Not an offer: " + packageName);
    }

    private JSONObject requestWithdraw(String device, Map<String, String> form) throws JSONException {
        int amount;
        try {
            amount = Integer.parseInt(form.get("withdrawCredit").trim());
        } catch (RuntimeException e) {
            return status(false, "Invalid amount");
        }
        Integer have = credits.get(device);
        int cost = amount / 10;
        if (have == null || amount <= 0 || cost > have) {
            return status(false, "Not enough credits for a recharge of " + amount);
        }
        credits.put(device, have - cost);
        JSONObject recharge = new JSONObject()
                .put("mobile_no", form.get("mobile_no"))
                .put("money", String.valueOf(amount))
                .put("provider", form.get("provider").trim())
                .put("city", form.get("city").trim())
                .put("updated_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        recharges.computeIfAbsent(device, d -> new ArrayList<>()).add(recharge);
        return status(true, "Recharge of " + amount + " for " + form.get("mobile_no") + " requested");
    }

    private static JSONObject status(boolean status, String message) throws JSONException {
        return new JSONObject().put("status", status).putOpt("message", message);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        }
    }
}
