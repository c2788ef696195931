/*
 * Sends the config request and the A/B event reports through one Volley queue. requestOnlineConfig
 * runs a blocking fetch inside a RetryTask: parameters are serialized, encrypted and signed into
 * the URL, and the decrypted reply goes to ResponseParser. The task listener reports start,
 * success or abort to OnlineConfigManager and marks the cache as loaded. Event reports begin in
 * notifyEventMatch, which marks the event in flight with a counter in ConfigCache. A failed report
 * is retried on the main looper after 10 seconds, at most three times; success or giving up
 * removes the event.
 */
package app.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RequestQueueConfig;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.common.common.HostConstants;
import com.common.common.utils.ConfigDecryptor;
import com.google.gson.Gson;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import crypto.StringDecryptor;
import tracing.Tracer;

class OnlineConfigFetcher {
    private static final String reportPath = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
    private static final String configPath = StringDecryptor.decrypt(new byte[]{},
            new byte[]{});

    private final Context context;

    private final ConfigCache cache;

    /**
     * Shared by the config fetch, file downloads and event reports; built with a thread pool size
     * of 1.
     */
    private final RequestQueue requestQueue;

    private RequestParamsBuilder requestBuilder;

    private final ResponseParser responseParser;

    private final OnlineConfigManager reporter;

    /**
     * Created on the first requestOnlineConfig and reused afterwards, so its listener is attached
     * only once.
     */
    private RetryTask retryTask;

    public OnlineConfigFetcher(Context context, ConfigCache cache, OnlineConfigManager reporter) {
        this.context = context;
        this.cache = cache;
        this.reporter = reporter;

        requestBuilder = new RequestParamsBuilder();
        responseParser = new ResponseParser(this, cache, reporter);

        RequestQueueConfig queueConfig = new RequestQueueConfig();
        queueConfig.setThreadPoolSize(1);

        requestQueue = queueConfig.newRequestQueue(context);
    }

    /**
     * Counts 0, 1 and 2 each schedule one more attempt; at 3 the event is dropped without saving,
     * so the fourth failure of one event removes it.
     */
    private void scheduleRetry(String key, String value) {
        OnlineConfigUtils.print("【callback】" + key + " 10s 后重试上报。");
        int currentCount = cache.getRetryCount(key);
        if (currentCount < 3) {
            cache.plusRetryCount(key, String.valueOf(++currentCount));
            // The delayed retry calls reportEvent on the main thread; the request itself still
            // runs through the queue.
            new Handler(Looper.getMainLooper()).postDelayed(() -> retryReport(key, value), 10000);
        } else {
            cache.removeEvent(key, false);
        }
    }

    /**
     * Every request path is appended to one fixed base address and port.
     */
    private String buildUrl(String format) {
        String url = "https://settings.example:8608" + format;
        OnlineConfigUtils.print("getFullUrl  curBaseUrl:" + url);

        return url;
    }

    /**
     * Blocks the calling thread until the reply arrives or the 10-second wait runs out.
     */
    private ConfigFetchResult fetchOnlineConfig() throws Exception {
        String response = sendOnlineRequest(requestQueue);
        return responseParser.parse(context, response);
    }

    private String sendOnlineRequest(RequestQueue requestQueue) throws Exception {
        RequestFuture<String> future = RequestFuture.newFuture();

        // The cached request hash goes into the body built by RequestParamsBuilder.
        Map<String, Object> requestBean = requestBuilder.createRequestBean(context, cache.getOnlineParamHashCode());
        String requestData = new Gson().toJson(requestBean);
        OnlineConfigUtils.print("" + requestData);
        String encoded = ConfigDecryptor.EasyEncrypt(requestData);

        // The signature is an MD5 of the plain JSON, not of the encrypted text.
        String signature = ConfigDecryptor.getMD5String(requestData);
        String params = String.format(Locale.ENGLISH, "?ENCODE_DATA=%s&sign=%s&scVer=%s", encoded, signature,
                                      "1.1");
        // The future is both listener and error listener, so future.get below either returns the
        // body or throws the Volley error.
        Request<String> request = new StringRequest(Request.Method.POST, buildUrl(configPath + params), future,
                                                    future) {
            public String getBizName() {
                return HostConstants.REMOTECFG.getBizName();
            }

            protected boolean useFrameworkEncryption() {
                return true;
            }
        };
        // A new UUID is set on the manager for each attempt, retries included.
        reporter.setRequestUUID(UUID.randomUUID().toString());
        request.setTag("OnlineConfigNewThread");
        request.setShouldCache(false);
        // 5-second timeout and no Volley retries; retrying is left to RetryTask.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0));
        requestQueue.add(request);
        // The 10-second wait is longer than the 5-second request timeout, so a timeout normally
        // arrives as a Volley error; the reply is decrypted before parsing.
        String result = OnlineConfigUtils.decrypt(future.get(10000, TimeUnit.MILLISECONDS));
        OnlineConfigUtils.print("" + result);
        return result;
    }

    private void retryReport(String key, String value) {
        reportEvent(key, value);
    }

    /**
     * A null payload sends nothing and schedules no retry, so the counter set by notifyEventMatch
     * stays and the event remains marked in flight.
     */
    private void reportEvent(String key, String value) {
        if (value != null) {
            String fullUrl = buildUrl(reportPath);

            String encryptData = ConfigDecryptor.EasyEncrypt(value);

            // If hashing throws, String.format writes "null" into the sign parameter and the
            // report is still sent.
            String signature = null;
            try {
                signature = ConfigDecryptor.getMD5String(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String url = fullUrl + String.format(Locale.ENGLISH, "?ENCODE_DATA=%s&sign=%s", encryptData, signature);
            OnlineConfigUtils.print("【callback】上报事件名称 = " + key + "" + value + "" + url);

            Response.Listener<String> listener = new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    String result = OnlineConfigUtils.decrypt(s);
                    OnlineConfigUtils.print("【callback】json解密成功：" + result);
                    if (result != null) {
                        try {
                            JSONObject responseJsonObject = new JSONObject(result);
                            String resultCode = responseJsonObject.getString("code");
                            // Only code "0000" counts as success; any other code, unparseable JSON
                            // or a null decrypt result goes to scheduleRetry.
                            if ("0000".equals(resultCode)) {
                                cache.removeEvent(key, true);
                                OnlineConfigUtils.print("【callback】" + key + " 上报成功，移除缓存。");
                            } else {
                                scheduleRetry(key, value);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            scheduleRetry(key, value);
                        }
                    } else {
                        scheduleRetry(key, value);
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    scheduleRetry(key, value);
                }
            };

            Request<String> request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
                public String getBizName() {
                    return HostConstants.REMOTECFG.getBizName();
                }

                protected boolean useFrameworkEncryption() {
                    return true;
                }
            };
            request.setTag("OnlineConfigNewCallbackThread");
            requestQueue.add(request);
        }
    }

    /**
     * Blocks the caller for up to 10 seconds and returns the body as is, without the decrypt
     * applied to config replies.
     */
    public String downloadFileContent(String url) throws Exception{
        RequestFuture<String> future = RequestFuture.newFuture();
        Request<String> request = new StringRequest(Request.Method.GET, url, future, future) {
            public String getBizName() {
                return HostConstants.CDN.getBizName();
            }

            protected boolean useFrameworkEncryption() {
                return false;
            }
        };
        request.setTag("OnlineConfigNewThread");
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0));
        requestQueue.add(request);
        return future.get(10000, TimeUnit.MILLISECONDS);
    }

    /**
     * Tries to report each A/B event; notifyEventMatch(key) skips any that already have a counter.
     */
    public void notifyEventMatch() {
        List<String> abKeyList = cache.getAbKeyList();
        if (abKeyList != null) {
            for (String key : abKeyList) {
                notifyEventMatch(key);
            }
        }
    }

    /**
     * The trace starts on every call but is stopped only in onTaskSuccess.
     */
    public void requestOnlineConfig() {
        Tracer.startTrace(Tracer.onlineConfigRequest);
        if (retryTask == null) {
            retryTask = new RetryTask(() -> fetchOnlineConfig());
            retryTask.setListener(new RetryTask.Listener() {
                @Override
                public void onTaskAborted() {
                    OnlineConfigUtils.print("同步失败，重复" + retryTask.getRetryCount() + "");
                    reporter.callbackResult(0);

                    reporter.reportFailed();
                }

                @Override
                public void onTaskFailed(int retryCount) {
                    OnlineConfigUtils.print("同步失败，重试runCount:" + retryCount + "" + System.currentTimeMillis());
                }

                @Override
                public void onTaskStarted() {
                    OnlineConfigUtils.print("在线参数请求任务开始执行~");
                    reporter.reportStart();
                }

                @Override
                public void onTaskSuccess(ConfigFetchResult fetchResult) {
                    int retryCount = retryTask.getRetryCount();
                    OnlineConfigUtils.print("" + retryCount + "");
                    reporter.reportSuccess(retryCount);
                    // Result 2 when a refresh is needed, 1 otherwise; an aborted task sends 0.
                    reporter.callbackResult(fetchResult.needsRefresh ? 2 : 1);
                    Tracer.stopTrace(Tracer.onlineConfigRequest);
                    // Sets the flag behind getHasLoadedOnlineConfigAtLaunch only after the success
                    // report and callback.
                    cache.notifyLoadedOnlineConfigAtLaunch();
                }
            });
        }
        retryTask.start();
    }

    /**
     * Restarts only when a task exists and is not mid-request; returns false otherwise, including
     * before the first requestOnlineConfig.
     */
    public boolean resetOnlineConfigRequestImmediately() {
        OnlineConfigUtils.print("重置在线参数请求");
        if (retryTask != null && !retryTask.isRequestIng()) {
            retryTask.stop();
            retryTask.start();
            return true;
        }
        return false;
    }

    public void notifyEventMatch(String key) {
        Map<String, String> abValueMap = cache.getAbValueMap();
        if (abValueMap != null && abValueMap.containsKey(key)) {
            OnlineConfigUtils.print("【callback】匹配到事件名称 = " + key);
            String countKey = key + "_RETRY_COUNT";
            if (abValueMap.containsKey(countKey)) { // 已有重试计数，说明已在上报中
                String countStr = abValueMap.get(countKey);
                OnlineConfigUtils.print("匹配到事件名称 = " + key + " 当前重试次数 = " + countStr);
                return;
            }
            OnlineConfigUtils.print("【callback】上报事件名称 = " + key);
            // "0" is written into the cache's own map before sending, so a second match during the
            // report returns early and getRetryCount starts from 0.
            abValueMap.put(countKey, "0");
            reportEvent(key, abValueMap.get(key));
        }
    }
}
