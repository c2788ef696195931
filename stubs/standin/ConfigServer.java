package standin;

import com.common.common.utils.CipherUtils;
import com.common.common.utils.ConfigDecryptor;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the online config server (https://settings.example:8608), which can't be had.
 * It decodes each request with the app's own cipher code and answers from its own data: the
 * params (defaults, with overrides by the request's _region), whether the client's params are
 * current (its cache_code), the server time, the A/B values and the OSS files it serves itself.
 * A/B reports are checked against the values it gave out and recorded.
 */
public class ConfigServer extends StandinServer {
    public static final int PORT = 8608;
    private static final String HOST = "https://settings.example:" + PORT;
    // the client's keys are hidden strings, the same here
    private static final String KEY = crypto.StringDecryptor.decrypt(new byte[]{}, new byte[]{});

    public final Map<String, String> params = new ConcurrentHashMap<>();
    public final Map<String, Map<String, String>> regionParams = new ConcurrentHashMap<>();
    public final Map<String, String> abValues = new ConcurrentHashMap<>();
    /** OSS param -> file content; encrypted on the way when the param is in ossEncrypted */
    public final Map<String, String> ossFiles = new ConcurrentHashMap<>();
    public final List<String> ossEncrypted = new CopyOnWriteArrayList<>();
    public final String ossSecretKey = "oss-file-key";
    public final List<String> reported = new CopyOnWriteArrayList<>();
    public final List<JsonObject> requests = new CopyOnWriteArrayList<>();
    /** config requests still to be answered with a server error */
    public volatile int failures;

    public ConfigServer() {
        params.put("GDPRCustom", "0");
        params.put("ForceUpgrade", "0");
        params.put("age_control", "0");
        params.put("enable_pay_performance", "1");
        Map<String, String> brazil = new ConcurrentHashMap<>();
        brazil.put("GDPRCustom", "2");
        regionParams.put("BR", brazil);
    }

    public static ConfigServer start() {
        return startOnce(PORT, new ConfigServer());
    }

    @Override
    protected void handle(HttpExchange exchange) throws Exception {
        if (exchange.getRequestURI().getPath().startsWith("/oss/")) {
            String name = exchange.getRequestURI().getPath().substring(5);
            String content = ossFiles.get(name);
            if (content == null) {
                respond(exchange, 404, "");
            } else {
                respond(exchange, 200, ossEncrypted.contains(name) ? CipherUtils.encrypt(content, ossSecretKey) : content);
            }
            return;
        }
        Map<String, String> query = params(exchange);
        String data = CipherUtils.decrypt(query.get("ENCODE_DATA"), KEY, null);
        JsonObject answer = new JsonObject();
        if (data == null || !ConfigDecryptor.getMD5String(data).equals(query.get("sign"))) {
            answer.addProperty("code", "1002");
        } else if (!query.containsKey("scVer")) {
            reported.add(data);
            answer.addProperty("code", abValues.containsValue(data) ? "0000" : "1001");
        } else if (failures > 0) {
            failures--;
            answer.addProperty("code", "5000");
        } else {
            answer = configAnswer(JsonParser.parseString(data).getAsJsonObject());
        }
        respond(exchange, 200, CipherUtils.encrypt(answer.toString(), KEY));
    }

    private JsonObject configAnswer(JsonObject request) throws Exception {
        requests.add(request);
        Map<String, String> values = new java.util.TreeMap<>(params);
        Map<String, String> region = regionParams.get(request.has("_region") ? request.get("_region").getAsString() : "");
        if (region != null) {
            values.putAll(region);
        }
        String paramsJson = new Gson().toJson(values);
        String hash = ConfigDecryptor.getMD5String(paramsJson + new Gson().toJson(new java.util.TreeMap<>(ossFiles)) + ossEncrypted);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "0000");
        answer.addProperty("server_time", System.currentTimeMillis());
        answer.addProperty("server_tz", "Asia/Shanghai");
        answer.addProperty("cache_code", hash);
        answer.add("ab", new Gson().toJsonTree(abValues));
        if (request.has("cache_code") && hash.equals(request.get("cache_code").getAsString())) {
            answer.addProperty("use_cache", true);
            return answer;
        }
        answer.add("params", JsonParser.parseString(paramsJson));
        if (!ossFiles.isEmpty()) {
            JsonArray names = new JsonArray();
            JsonObject urls = new JsonObject();
            JsonObject encrypted = new JsonObject();
            for (String name : ossFiles.keySet()) {
                names.add(name);
                urls.addProperty(name, HOST + "/oss/" + name);
                encrypted.addProperty(name, ossEncrypted.contains(name));
            }
            answer.add("ossUrlParam", names);
            answer.add("paramValueMap", urls);
            answer.add("ossUrlEncryption", encrypted);
            answer.addProperty("remoteOssSecretKey", ossSecretKey);
        }
        return answer;
    }
}
