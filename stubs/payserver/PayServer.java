/*
 * Stand-in for the game's pay server, which is not part of this project: a small HTTP server on
 * 127.0.0.1:PORT, where assets/gamepayConf.json points both pay plug-ins. It reads the form field
 * `params` (Base64 of a JSON object) and answers both plug-ins' protocols from the request:
 * - a purchase ("purchaseid"): a new trade number, and an order for the chosen paymethod (an
 *   Alipay order string, or WeChat's prepay fields as JSON) at the item's price from the price
 *   list it was started with; an item not on it answers 404;
 * - a restore ("restoretrades"): "purchaseid=tradeNo," for each of those trade numbers it made.
 * GameworkPaymentMgr sends "state" and gets a JSON envelope (state, value in Base64, out_trade_no,
 * paymethod, price); AliPayPlugin sends no state and gets the order string, or the Base64 restore
 * answer, as it is. A request it can't read answers 400.
 */
package payserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class PayServer {
    public static final int PORT = 18765;
    private static final String PARTNER_ID = "dev_partner";

    private final Gson gson = new Gson();
    private final Map<String, String> prices;
    private final Map<String, String> trades = new ConcurrentHashMap<String, String>();
    private final AtomicLong nextTrade = new AtomicLong(System.currentTimeMillis());
    private final HttpServer server;

    public PayServer(Map<String, String> prices) throws IOException {
        this.prices = prices;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/payment/unifiedpay/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Map<String, String> request = readParams(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            body = request.containsKey("restoretrades") ? restore(request) : purchase(request);
            if (body == null) {
                status = 404;
                body = "unknown purchaseid";
            }
        } catch (RuntimeException e) {
            status = 400;
            body = "bad request: " + e;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> readParams(String form) {
        for (String pair : form.split("&")) {
            if (pair.startsWith("params=")) {
                String json = new String(Base64.getMimeDecoder().decode(URLDecoder.decode(pair.substring(7), StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
                return gson.fromJson(json, Map.class);
            }
        }
        throw new IllegalArgumentException("no params");
    }

    private String purchase(Map<String, String> request) {
        String purchaseId = request.get("purchaseid");
        String price = prices.get(purchaseId);
        if (price == null) {
            return null;
        }
        String tradeNo = Long.toString(nextTrade.incrementAndGet());
        trades.put(tradeNo, purchaseId);
        String paymethod = request.get("paymethod");
        String order = "wxpay".equals(paymethod) ? wxpayOrder(request, tradeNo) : alipayOrder(request, tradeNo, price);
        if (!request.containsKey("state")) {
            return order;
        }
        Map<String, String> answer = new HashMap<String, String>();
        answer.put("state", request.get("state"));
        answer.put("value", base64(order));
        answer.put("out_trade_no", tradeNo);
        answer.put("paymethod", paymethod);
        answer.put("price", price);
        return gson.toJson(answer);
    }

    private String alipayOrder(Map<String, String> request, String tradeNo, String price) {
        Map<String, String> biz = new LinkedHashMap<String, String>();
        biz.put("out_trade_no", tradeNo);
        biz.put("total_amount", price);
        biz.put("subject", request.get("subject"));
        biz.put("product_code", "QUICK_MSECURITY_PAY");
        return "app_id=" + urlEncode(request.get("appid")) + "&biz_content=" + urlEncode(gson.toJson(biz))
                + "&charset=utf-8&method=alipay.trade.app.pay&version=1.0";
    }

    private String wxpayOrder(Map<String, String> request, String tradeNo) {
        Map<String, String> prepay = new TreeMap<String, String>();
        prepay.put("appid", request.get("appid"));
        prepay.put("partnerid", PARTNER_ID);
        prepay.put("prepayid", "wx" + tradeNo);
        prepay.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        prepay.put("timestamp", Long.toString(System.currentTimeMillis() / 1000));
        prepay.put("package", "Sign=WXPay");
        prepay.put("sign", md5(prepay.toString()));
        return gson.toJson(prepay);
    }

    private String restore(Map<String, String> request) {
        StringBuilder restored = new StringBuilder();
        for (String tradeNo : request.get("restoretrades").split(",")) {
            if (trades.containsKey(tradeNo)) {
                restored.append(trades.get(tradeNo)).append('=').append(tradeNo).append(',');
            }
        }
        Map<String, String> answer = new HashMap<String, String>();
        answer.put("restorepurchase", restored.toString());
        String value = base64(gson.toJson(answer));
        if (!request.containsKey("state")) {
            return value;
        }
        answer.clear();
        answer.put("state", request.get("state"));
        answer.put("value", value);
        return gson.toJson(answer);
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String urlEncode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
