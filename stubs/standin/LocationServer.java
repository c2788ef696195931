package standin;

import com.common.common.utils.CipherUtils;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the location service (https://location-service.example:8612/LocationServ/getLocation),
 * which can't be had: tells the caller's country from its address, by its own table of address
 * prefixes, answered as cipher text under the client's (hidden) key.
 */
public class LocationServer extends StandinServer {
    public static final int PORT = 8612;

    /** address prefix -> country */
    public final Map<String, String> countries = new LinkedHashMap<>();

    public LocationServer() {
        countries.put("127.", "US");
        countries.put("10.", "BR");
    }

    public static LocationServer start() {
        return startOnce(PORT, new LocationServer());
    }

    @Override
    protected void handle(HttpExchange exchange) throws Exception {
        if (!"/LocationServ/getLocation".equals(exchange.getRequestURI().getPath())) {
            respond(exchange, 404, "");
            return;
        }
        String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
        String country = "";
        for (Map.Entry<String, String> entry : countries.entrySet()) {
            if (ip.startsWith(entry.getKey())) {
                country = entry.getValue();
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("ip", ip);
        answer.addProperty("country", country);
        respond(exchange, 200, CipherUtils.encrypt(answer.toString(), crypto.StringDecryptor.decrypt(new byte[]{}, new byte[]{})));
    }
}
