/*
 * Serializes request objects with Gson, encrypts them into form parameters and sends them as
 * Volley POST requests on the shared queue. Each post or postEcode call builds the parameter map,
 * wraps it with a response listener and an error listener, and adds the request to the queue.
 * buildParams sends a query-string body with pver=2.1, while the pData variants send raw JSON with
 * a caller-given pair. The response listener decrypts the body, parses it into the caller's
 * NetResultBean type and routes it to onSuccess or onFailed by its code. post uses ParamRequest
 * and postEcode uses EncryptedRequest, which adds useFrameworkEncryption returning true.
 */
package announcement.net;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.common.common.HostConstants;
import com.common.common.AppContext;
import com.common.common.announcement.net.ErrorCode;
import com.common.common.announcement.net.NetResultBean;
import com.common.common.utils.Logger2;
import com.common.common.utils.ConfigDecryptor;
import com.common.common.utils.CipherUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import crypto.StringDecryptor;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class AnnouncementRequests {
    private static final String decryptedValue = StringDecryptor.decrypt(new byte[]{}, new byte[]{});

    private static String logTag = "NetUtil";

    private static void log(String log) {
        Logger2.LogD("COM-AnnouncementProvider", logTag + "-" + log);
    }

    /**
     * Used by the overloads without pData: the body becomes key=value pairs and "pver" is set to
     * "2.1" beside ENCODE_DATA.
     */
    private static HashMap<String, String> buildParams(Object object) {
        return buildRequestParams(true, object, "2.1", "pver");
    }

    /**
     * Carries a prebuilt parameter map that Volley form-encodes as the POST body through
     * getParams.
     */
    public static class ParamRequest extends StringRequest {

        public ParamRequest(int method, String url, HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            this.params = params;
            // Sets a 10 000 ms timeout, zero retries and a backoff multiplier of 1, so a slow or
            // failed request reports one error and is not resent.
            this.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        }

        private HashMap<String, String> params;

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            // A null map falls back to StringRequest's own getParams.
            if (params != null) {
                return params;
            }
            return super.getParams();
        }

        public String getBizName() {
            return HostConstants.ANNOUNCEMENT.getBizName();
        }
    }

    /**
     * Parsing happens only after decryption. An empty decrypted text, or a reply that Gson maps to
     * null, gives SERVER_ERR. A bean whose code is "200", "0" or "0000" goes to onSuccess; any
     * other code goes to onFailed with the server's own code and message. With a null callback the
     * reply is only logged.
     */
    private static <T extends NetResultBean> Response.Listener<String> responseListener(Type typeResultBean, ResultCallback<T> callback, String url) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                logInfo(" 出参response:" + response);
                String result = CipherUtils.decrypt(response, StringDecryptor.decrypt(new byte[]{}, new byte[]{}), "0000000000000000");
                logInfo("" + url);
                logInfo("" + result);
                if (callback != null) {
                    if (!TextUtils.isEmpty(result)) {
                        T resultBean = new Gson().fromJson(result, typeResultBean);
                        if (resultBean != null && (("200".equals(resultBean.getCode()) || "0".equals(resultBean.getCode())) || "0000".equals(resultBean.getCode()))) {
                            callback.onSuccess(resultBean);
                        } else if (resultBean != null) {
                            callback.onFailed(resultBean.getCode(), resultBean.getMsg());
                        } else {
                            callback.onFailed(ErrorCode.SERVER_ERR.code, ErrorCode.SERVER_ERR.msg);
                        }
                    } else {
                        callback.onFailed(ErrorCode.SERVER_ERR.code, ErrorCode.SERVER_ERR.msg);
                    }
                }
            }
        };
    }

    /**
     * Any Volley failure, such as a timeout or connection error, reaches the callback as NET_ERR.
     * The VolleyError itself is only logged, and only when it is non-null.
     */
    private static <T extends NetResultBean> Response.ErrorListener errorListener(final ResultCallback<T> callback, final String url) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onFailed(ErrorCode.NET_ERR.code, ErrorCode.NET_ERR.msg);
                }
                if (error != null) {
                    logInfo("" + url);
                    logInfo("" + error.toString());
                }
            }
        };
    }

    private static <T extends NetResultBean> ParamRequest createRequest(Object object, String host, String url, int method, Type typeResultBean, String pData, String pName, ResultCallback<T> callback) {
        // The pData/pName pair is passed on to buildEncryptedMap, and the body is sent as plain
        // JSON, not as a query string.
        return new ParamRequest(method, joinUrl(host, url), buildRequestParams(false, object, pData, pName), responseListener(typeResultBean, callback, joinUrl(host, url)), errorListener(callback, joinUrl(host, url)));
    }

    private static void enqueue(ParamRequest paramRequest) {
        getRequestQueue().add(paramRequest);
    }

    /**
     * With asQueryString, the object's JSON is reread as a flat string map and joined:
     * {"a":"1","b":"2"} becomes "a=1&b=2" once the trailing '&' is cut. A '&' anywhere in the JSON
     * throws IllegalArgumentException, because it would split a value into extra pairs. Without
     * asQueryString, the JSON text is encrypted as is.
     */
    private static HashMap<String, String> buildRequestParams(boolean asQueryString, Object object, String standardParamValue, String standardParamKey) {
        String body = new Gson().toJson(object);
        log("getParams---str:" + body);
        if (asQueryString) {
            if (body.contains("&")) {
                throw new IllegalArgumentException("请求测试不能包含&字符");
            }
            StringBuffer sb = new StringBuffer();
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            Map<String, String> map = new Gson().fromJson(body, type);
            for (String key : map.keySet()) {
                sb.append(key).append("=").append(map.get(key)).append("&");
            }
            body = sb.toString();
            if (!body.isEmpty() && body.endsWith("&")) {
                body = body.substring(0, body.length() - 1);
            }
        }
        log("" + body);
        return buildEncryptedMap(body, standardParamValue, standardParamKey);
    }

    /**
     * The standard pair is added only when both key and value are non-empty. The encrypted body
     * always travels under "ENCODE_DATA".
     */
    private static HashMap<String, String> buildEncryptedMap(String param, String standardParamValue, String standardParamKey) {
        HashMap<String, String> paramMap = new HashMap<>();
        if (!TextUtils.isEmpty(standardParamValue) && !TextUtils.isEmpty(standardParamKey)) {
            paramMap.put(standardParamKey, standardParamValue);
        }
        paramMap.put("ENCODE_DATA", ConfigDecryptor.EasyEncrypt(param));//encode
        log("" + paramMap.toString());
        return paramMap;
    }

    static void logInfo(String info) {
        log(info);
    }

    /**
     * Every request goes to the one queue held by VolleySingleton for the current application.
     */
    private static RequestQueue getRequestQueue() {
        return VolleySingleton.getInstance(AppContext.curApp()).getRequestQueue();
    }

    /**
     * This is plain concatenation, so the path must carry its own leading '/', as the getInfo path
     * does.
     */
    private static String joinUrl(String host, String url) {
        return host + url;
    }

    public static <T extends NetResultBean> void post(Object object, String host, String url, Type typeResultBean, ResultCallback<T> callback) {
        // Query-string body with pver=2.1, sent as a ParamRequest.
        enqueue(createRequest(object, host, url, Request.Method.POST, typeResultBean, callback));
    }

    private static <T extends NetResultBean> ParamRequest createRequest(Object object, String host, String url, int method, Type typeResultBean, ResultCallback<T> callback) {
        return new ParamRequest(method, joinUrl(host, url), buildParams(object), responseListener(typeResultBean, callback, joinUrl(host, url)), errorListener(callback, joinUrl(host, url)));
    }

    /**
     * Same as ParamRequest except for useFrameworkEncryption; both postEcode overloads send
     * through this class.
     */
    public static class EncryptedRequest extends StringRequest {

        public EncryptedRequest(int method, String url, HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            this.params = params;
            this.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        }

        private HashMap<String, String> params;

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            if (params != null) {
                return params;
            }
            return super.getParams();
        }

        public String getBizName() {
            return HostConstants.ANNOUNCEMENT.getBizName();
        }

        protected boolean useFrameworkEncryption() {
            return true;
        }
    }

    private static <T extends NetResultBean> EncryptedRequest createEncryptedParamRequest(Object object, String host, String url, int method, Type typeResultBean, String pData, String pName, ResultCallback<T> callback) {
        return new EncryptedRequest(method, joinUrl(host, url), buildRequestParams(false, object, pData, pName), responseListener(typeResultBean, callback, joinUrl(host, url)), errorListener(callback, joinUrl(host, url)));
    }

    private static void enqueueEncrypted(EncryptedRequest encryptedRequest) {
        getRequestQueue().add(encryptedRequest);
    }

    /**
     * Unlike the other post, this sends the object as raw JSON with the caller's pData/pName pair.
     */
    public static <T extends NetResultBean> void post(Object object, String host, String url, Type typeResultBean, String pData, String pName, ResultCallback<T> callback) {
        enqueue(createRequest(object, host, url, Request.Method.POST, typeResultBean, pData, pName, callback));
    }

    private static <T extends NetResultBean> EncryptedRequest createEncryptedRequest(Object object, String host, String url, int method, Type typeResultBean, ResultCallback<T> callback) {
        return new EncryptedRequest(method, joinUrl(host, url), buildParams(object), responseListener(typeResultBean, callback, joinUrl(host, url)), errorListener(callback, joinUrl(host, url)));
    }

    /**
     * Query-string body with pver=2.1, sent as an EncryptedRequest.
     */
    public static <T extends NetResultBean> void postEcode(Object object, String host, String url, Type typeResultBean, ResultCallback<T> callback) {
        enqueueEncrypted(createEncryptedRequest(object, host, url, Request.Method.POST, typeResultBean, callback));
    }

    /**
     * JSON body with the caller's pair, sent as an EncryptedRequest. getInfo uses this overload
     * with both values empty.
     */
    public static <T extends NetResultBean> void postEcode(Object object, String host, String url, Type typeResultBean, String pData, String pName, ResultCallback<T> callback) {
        enqueueEncrypted(createEncryptedParamRequest(object, host, url, Request.Method.POST, typeResultBean, pData, pName, callback));
    }
}
