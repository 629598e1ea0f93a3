/*
 * Plain stand-in for the pay endpoints of the nosdk SDK server (part of the backend stand-in, see
 * NosdkRoutes for the signing and the envelope): goods lists, orders (store, subscription and
 * third-party web orders), their verification and status. Goods are added with goods(...) and
 * subscription(...). An order starts in status 1 (created); verification completes it (7) when the
 * channel's receipt names the order's product. Nothing is paid here: a web order stays created
 * unless a test sets its status (order(sn).put("status", 5)).
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class NosdkPayRoutes {
    private static final String SDK = NosdkRoutes.SDK;
    private static final Map<String, JSONObject> ORDERS = new ConcurrentHashMap<>();

    private NosdkPayRoutes() {
    }

    static void register() {
        NosdkRoutes.api(SDK, "payment/product/list", true, r -> goods(r, false));
        NosdkRoutes.api(SDK, "payment/subProduct/list", true, r -> goods(r, true));
        NosdkRoutes.api(SDK, "payment/sdkproduct/info", true, r -> {
            JSONArray goods = goods(r, false).getJSONArray("data");
            for (int i = 0; i < goods.length(); i++) goods.getJSONObject(i).put("country", r.p.optString("country"));
            return new JSONObject().put("data", goods);
        });
        NosdkRoutes.api(SDK, "payment/create/order", true, r -> {
            JSONObject order = create(r, false);
            return new JSONObject().put("sn", order.get("sn")).put("productID", order.get("productID"));
        });
        NosdkRoutes.api(SDK, "payment/create/subOrder", true, r -> {
            JSONObject order = create(r, true);
            return new JSONObject().put("sn", order.get("sn")).put("productID", order.get("productID"))
                    .put("groupID", order.get("groupID")).put("payMode", 0)
                    .put("productIDs", new JSONArray().put(order.get("productID")));
        });
        NosdkRoutes.api(SDK, "payment/sdkcreate/orderweb", true, r -> {
            JSONObject order = create(r, false).put("channelID", 11).put("accessToken", NosdkRoutes.token(r.account));
            return new JSONObject().put("sn", order.get("sn")).put("accessToken", order.get("accessToken"));
        });
        NosdkRoutes.api(SDK, "login/webpay/check", true, r -> new JSONObject().put("isOpen",
                r.game.config.getJSONObject("webPay").optBoolean("isOpen") && !r.p.optString("currency").isEmpty()));
        NosdkRoutes.api(SDK, "payment/verify/order", true, NosdkPayRoutes::verify);
        NosdkRoutes.api(SDK, "payment/verify/subOrder", true, NosdkPayRoutes::verify);
        NosdkRoutes.api(SDK, "payment/sdkget/orderstatus", true, r -> {
            JSONObject order = own(r);
            return new JSONObject(order, new String[]{"sn", "status", "productID", "extInfo", "price", "currency"});
        });
        NosdkRoutes.api(SDK, "payment/last/order", true, r -> {
            JSONObject last = null;
            for (JSONObject order : ORDERS.values()) {
                if (order.getString("aid").equals(r.account.aid) && order.getInt("goodsID") == r.p.optInt("goodsID")
                        && order.getInt("channelID") == r.p.optInt("channelID")
                        && (last == null || order.getLong("time") > last.getLong("time"))) last = order;
            }
            JSONArray list = new JSONArray();
            if (last != null) list.put(new JSONObject(last, new String[]{"sn", "status", "productID"}));
            return new JSONObject().put("order", list);
        });
    }

    /** Adds a one-time goods item of a game: its store product, price and currency. */
    public static void goods(int gameId, int goodsId, String productId, String price, String currency) throws Exception {
        NosdkRoutes.game(gameId).goods.put(goodsId, new JSONObject().put("goodsID", goodsId).put("productID", productId)
                .put("payment", price).put("price", price).put("currency", currency).put("sub", false));
    }

    /** Adds a subscription of a game: its group, store product, price and currency. */
    public static void subscription(int gameId, int goodsId, String groupId, String productId, String price,
                                    String currency) throws Exception {
        goods(gameId, goodsId, productId, price, currency);
        NosdkRoutes.game(gameId).goods.get(goodsId).put("groupID", groupId).put("sub", true);
    }

    /** An order by its number (the stored record: tests may change its status), or null. */
    public static JSONObject order(String sn) {
        return ORDERS.get(sn);
    }

    /** The asked goods (all when none is asked) of the kind asked, as {data: [...]}. */
    private static JSONObject goods(NosdkRoutes.Req r, boolean sub) throws Exception {
        JSONArray asked = r.p.optJSONArray("goodsID");
        JSONArray data = new JSONArray();
        for (JSONObject item : r.game.goods.values()) {
            boolean wanted = asked == null || asked.length() == 0;
            for (int i = 0; asked != null && i < asked.length(); i++) wanted |= asked.optInt(i) == item.getInt("goodsID");
            if (wanted && item.getBoolean("sub") == sub) {
                data.put(new JSONObject(item, new String[]{"goodsID", "productID", "payment", "price", "currency", "groupID"}));
            }
        }
        return new JSONObject().put("data", data);
    }

    private static JSONObject create(NosdkRoutes.Req r, boolean sub) throws Exception {
        if (r.p.has("aid") && !r.account.aid.equals(r.p.optString("aid"))) throw new NosdkRoutes.Refusal(100004, "aid is not the session's");
        JSONObject item = r.game.goods.get(r.p.optInt("goodsID"));
        if (item == null || item.getBoolean("sub") != sub) throw new NosdkRoutes.Refusal(310010, "Unknown goods " + r.p.opt("goodsID"));
        String sn = "SN" + System.currentTimeMillis() + UUID.randomUUID().toString().substring(0, 6);
        JSONObject order = new JSONObject(item, new String[]{"goodsID", "productID", "price", "currency", "groupID"})
                .put("sn", sn).put("aid", r.account.aid).put("status", 1).put("time", System.nanoTime())
                .put("channelID", r.p.optInt("channelID")).put("extInfo", r.p.optString("extInfo"))
                .put("goodsCount", r.p.optInt("goodsCount", 1)).put("serverID", r.p.optString("serverID"))
                .put("rechargeID", r.p.optString("rechargeID"));
        ORDERS.put(sn, order);
        return order;
    }

    private static JSONObject own(NosdkRoutes.Req r) throws Exception {
        JSONObject order = ORDERS.get(NosdkRoutes.required(r, "sn"));
        if (order == null || !order.getString("aid").equals(r.account.aid)) throw new NosdkRoutes.Refusal(310003, "Unknown order");
        return order;
    }

    /** Completes an order whose receipt (the base64 "token") names its product; once only. */
    private static Object verify(NosdkRoutes.Req r) throws Exception {
        JSONObject order = own(r);
        if (order.getInt("status") == 7) throw new NosdkRoutes.Refusal(310001, "Order already shipped");
        String receipt;
        try {
            receipt = new String(Base64.getMimeDecoder().decode(r.p.optString("token")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            receipt = "";
        }
        if (!receipt.contains(order.getString("productID"))) {
            order.put("status", 3);
            throw new NosdkRoutes.Refusal(310002, "Receipt does not match the order");
        }
        order.put("status", 7).put("channelOrderID", r.p.optString("channelOrderID")).put("code", r.p.optString("code"));
        return new JSONObject().put("sn", order.get("sn")).put("status", 7);
    }
}
