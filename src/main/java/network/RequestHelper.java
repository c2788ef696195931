/*
 * Sends a params map through the shared Volley queue and maps the reply onto a NetCallback. The
 * params' JSON is built once and reused by getParams, which Volley calls when it builds the form
 * body. The reply is decrypted with responseKey and parsed into the given type as a
 * ResponseResult. Its code then decides between success and failure.
 */
package network;

import com.android.volley.Request;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.common.common.AppContext;
import com.common.common.net.NetCallback;
import com.common.common.utils.CipherUtils;
import com.common.common.utils.ConfigDecryptor;
import com.common.common.utils.Logger2;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import crypto.StringDecryptor;
import net.elrarix.ResponseResult;

/**
 * Requests to the pay server: the params as JSON, encoded into the form field ENCODE_DATA with
 * its sign; the answer is cipher text of a JSON result whose code 0, 0000 or 200 means success.
 */
public class RequestHelper {
    private static final String TAG = "COM-RequestHelper";
    // the answer key is a hidden string
    private static final String responseKey = StringDecryptor.decrypt(new byte[]{}, new byte[]{});

    /**
     * @param method 1 for POST, else GET
     */
    public static <T> void requestData(Map<String, Object> params, String url, int method, Type type, NetCallback<T> callback) {
        String json = new Gson().toJson(params);
        Logger2.LogD(TAG, url + " " + json);
        StringRequest request = new StringRequest(method == 1 ? Request.Method.POST : Request.Method.GET, url, response -> {
            String plain = CipherUtils.decrypt(response, responseKey, null);
            ResponseResult result = null;
            try {
                result = plain == null ? null : new Gson().fromJson(plain, type);
            } catch (Exception e) {
                Logger2.LogE(TAG, "unreadable answer: " + plain);
            }
            // Failure codes: "-100" when the reply can't be decrypted or parsed; the server's own
            // code and msg when the code isn't 0, 0000 or 200; and "-1" with the error's text when
            // the request itself fails.
            if (result == null) {
                callback.onFailed("-100", "bad answer");
            } else if ("0".equals(result.getCode()) || "0000".equals(result.getCode()) || "200".equals(result.getCode())) {
                // The cast is unchecked, so type must describe a ResponseResult subclass that
                // matches T, or the callback gets the wrong object.
                callback.onSuccess((T) result);
            } else {
                callback.onFailed(result.getCode(), result.getMsg());
            }
        }, error -> callback.onFailed("-1", String.valueOf(error))) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> form = new HashMap<>();
                form.put("ENCODE_DATA", ConfigDecryptor.EasyEncrypt(json));
                try {
                    // If computing the hash throws, the form goes out with ENCODE_DATA alone.
                    form.put("sign", ConfigDecryptor.getMD5String(json));
                } catch (Exception e) {
                    Logger2.LogE(TAG, "no sign: " + e.getMessage());
                }
                return form;
            }
        };
        VolleySingleton.getInstance(AppContext.curApp()).getRequestQueue().add(request);
    }
}
