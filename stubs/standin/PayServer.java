/*
 * start creates two instances on two ports, but both share the static grants and queriedOn lists.
 * A gift acknowledged through one port therefore stops appearing in queries on the other. A
 * request gets code 1002 when its decrypted body is null or its MD5 differs from the sign
 * parameter.
 */
package standin;

import com.common.common.utils.CipherUtils;
import com.common.common.utils.ConfigDecryptor;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the pay server's given-gift service (https://pay.gamepay.example:8609 and
 * https://payverify.gamepay.example:8640), which can't be had. It keeps the gifts granted to an
 * app (and to one device, or to every device of the app when the device is ""), answers the gift
 * query with the ones not yet received by that device, and records what devices acknowledge.
 */
public class PayServer extends StandinServer {
    public static final int PORT = 8609;
    public static final int VERIFY_PORT = 8640;
    // the client's keys are hidden strings, the same here
    private static final String KEY = crypto.StringDecryptor.decrypt(new byte[]{}, new byte[]{});

    public static class Grant {
        public final String appKey;
        public final String deviceId;
        public final String orderNo;
        public final String prodId;
        public final int quantity;
        public final List<String> receivedBy = new CopyOnWriteArrayList<>();

        Grant(String appKey, String deviceId, String orderNo, String prodId, int quantity) {
            this.appKey = appKey;
            this.deviceId = deviceId;
            this.orderNo = orderNo;
            this.prodId = prodId;
            this.quantity = quantity;
        }
    }

    public static final List<Grant> grants = new CopyOnWriteArrayList<>();
    public static final List<String> queriedOn = new CopyOnWriteArrayList<>();

    public static void start() {
        startOnce(PORT, new PayServer());
        startOnce(VERIFY_PORT, new PayServer());
    }

    public static void grant(String appKey, String deviceId, String orderNo, String prodId, int quantity) {
        grants.add(new Grant(appKey, deviceId, orderNo, prodId, quantity));
    }

    @Override
    protected void handle(HttpExchange exchange) throws Exception {
        Map<String, String> form = params(exchange);
        String json = CipherUtils.decrypt(form.get("ENCODE_DATA"), KEY, null);
        JsonObject answer = new JsonObject();
        if (json == null || !ConfigDecryptor.getMD5String(json).equals(form.get("sign"))) {
            answer.addProperty("code", "1002");
            answer.addProperty("msg", "bad request");
        } else {
            JsonObject request = JsonParser.parseString(json).getAsJsonObject();
            // the app key travels under a hidden name: the entry that is not the device id
            String device = request.get("deviceId").getAsString();
            String app = "";
            for (Map.Entry<String, JsonElement> entry : request.entrySet()) {
                // When several primitive entries other than deviceId are present, the last one
                // iterated becomes the app key.
                if (!entry.getKey().equals("deviceId") && entry.getValue().isJsonPrimitive()) {
                    app = entry.getValue().getAsString();
                }
            }
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/qryGivenGift")) {
                queriedOn.add(exchange.getLocalAddress().getPort() + "");
                JsonArray list = new JsonArray();
                for (Grant grant : grants) {
                    if (grant.appKey.equals(app) && (grant.deviceId.isEmpty() || grant.deviceId.equals(device))
                            && !grant.receivedBy.contains(device)) {
                        JsonObject gift = new JsonObject();
                        gift.addProperty("id", grant.orderNo);
                        gift.addProperty("prodId", grant.prodId);
                        gift.addProperty("prodNum", grant.quantity);
                        list.add(gift);
                    }
                }
                JsonObject data = new JsonObject();
                data.add("giftList", list);
                answer.addProperty("code", "0");
                answer.addProperty("msg", "ok");
                answer.add("data", data);
            } else if (path.endsWith("/upSendGivenGiftResult")) {
                for (JsonElement item : request.getAsJsonArray("upSendGiftResList")) {
                    String orderNo = item.getAsJsonObject().get("id").getAsString();
                    for (Grant grant : grants) {
                        if (grant.orderNo.equals(orderNo) && grant.appKey.equals(app)) {
                            grant.receivedBy.add(device);
                        }
                    }
                }
                answer.addProperty("code", "0");
                answer.addProperty("msg", "ok");
            } else {
                respond(exchange, 404, "");
                return;
            }
        }
        respond(exchange, 200, CipherUtils.encrypt(answer.toString(), KEY));
    }
}
