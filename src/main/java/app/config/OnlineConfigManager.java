/*
 * Tracks the outcome of an online-parameter fetch, passes it to the game route and to registered
 * listeners, and sends analytics events about the fetch and about OSS file downloads. A result
 * that arrives before onGameFirstSceneLoad is held in pendingResultCode and delivered when that
 * method runs. After that method runs, results go straight to UserGameHelperRoute. Listener add,
 * remove and the snapshot taken in callbackResult share this object's monitor. setRequestUUID
 * should run before notifyOssDownloadEvent so relation_id carries the current request id.
 */
package app.config;

import com.common.common.AdsConfig;
import com.common.route.UserGameHelperRoute;
import config.online.ConfigSuccessListener;
import crypto.StringDecryptor;
import com.common.common.AppEventManager;
import statistics.RequestEventManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class OnlineConfigManager {
    /**
     * Set only by onGameFirstSceneLoad and never cleared. It decides whether callbackResult
     * forwards a code at once or holds it.
     */
    private boolean gameReady = false;
    private List<ConfigSuccessListener> listeners;
    /**
     * -1 means no result is waiting. Any other value is the last code callbackResult received
     * before the game was ready, so only the newest early result is kept.
     */
    private int pendingResultCode = -1;
    /**
     * Sent as relation_id in each OSS download event, so the events from one config request can be
     * linked.
     */
    private String requestUuid = "";

    /**
     * 统一回调在线参数拉取结果
     */
    public synchronized void addConfigSuccessListener(ConfigSuccessListener configSuccessListener) {
        if (configSuccessListener == null) {
            return;
        }
        // Created on first registration, so an instance with no listeners never allocates the
        // list.
        if (listeners == null) {
            listeners = new ArrayList<>(2);
        }
        listeners.add(configSuccessListener);
    }

    /**
     * Example: code 3 before the first scene loads is stored and later replayed by
     * onGameFirstSceneLoad, while code 3 after that is sent to the route immediately. In both
     * cases the listeners then run.
     */
    public void callbackResult(int resultCode) {
        if (gameReady) {
            OnlineConfigUtils.printGame("游戏已初始化，直接上报事件，code = " + resultCode);
            UserGameHelperRoute.getInstance().onlineParamLoadStateCallBack(resultCode);
        } else {
            OnlineConfigUtils.printGame("游戏还未初始化，添加事件，code = " + resultCode);
            pendingResultCode = resultCode;
        }
        if (listeners != null && !listeners.isEmpty()) {
            // Listeners are called only for a nonzero code; with code 0 none of them runs.
            if (resultCode != 0) {
                ArrayList<ConfigSuccessListener> listenerCopy;
                // The list is copied under the same lock that add and remove use, then iterated
                // without the lock. A listener can therefore unregister itself inside
                // onConfigSuccess without disturbing the loop, and a slow listener does not block
                // registration.
                synchronized (this) {
                    listenerCopy = new ArrayList<>(listeners);
                }
                for (ConfigSuccessListener successListener : listenerCopy) {
                    successListener.onConfigSuccess();
                }
            }
        }
    }


    public boolean isReport() {
        // Reads a boolean ads-config switch that defaults to false when absent. The three report
        // methods below are gated on it.
        return AdsConfig.getAdsContantValueBool(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), false);
    }

    public void notifyOssDownloadEvent(boolean isSuccess, String downloadUrl, String uuid, int downloadCount, int takeTime) {
        // The whole event is dropped when the statistics layer does not allow uploads for the
        // remotecfg business id.
        if (!RequestEventManager.getInstance().canBizIdUpload("remotecfg")) {
            OnlineConfigUtils.print("OSS EVENT BLOCKED");
            return;
        }

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("host", downloadUrl);
        hashMap.put("bizid", "remotecfg_oss");
        hashMap.put("uuid", uuid);
        hashMap.put("count", downloadCount);
        hashMap.put("relation_id", requestUuid);
        hashMap.put("request_status", isSuccess ? "success" : "fail");
        hashMap.put("_duration_ms", takeTime);
        RequestEventManager.getInstance().sendRequestEventToServerByMap(hashMap);
    }

    public void onGameFirstSceneLoad() {
        gameReady = true;
        // Replays the code that callbackResult held while the game was not ready.
        if (pendingResultCode != -1) {
            OnlineConfigUtils.printGame("" + pendingResultCode);
            UserGameHelperRoute.getInstance().onlineParamLoadStateCallBack(pendingResultCode);
        }
    }

    public synchronized void removeConfigSuccessListener(ConfigSuccessListener configSuccessListener) {
        // Removing a listener that was never added, or removing before any listener exists, does
        // nothing.
        if (configSuccessListener == null || listeners == null) {
            return;
        }
        listeners.remove(configSuccessListener);
    }

    public void reportFailed() {
        if (!isReport()) {
            return;
        }
        OnlineConfigUtils.printGame("在线参数拉取失败，上报打点OnlineConfig2");
        HashMap<String, Object> map = new HashMap<>();
        map.put("result", "failed");
        // The event name comes from StringDecryptor, and the int array is passed to
        // AppEventManager as given.
        AppEventManager.onNewEvent(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), map,
                new int[]{0x1});
    }

    public void reportStart() {
        if (!isReport()) {
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("name", "start");
        AppEventManager.onNewEvent(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), map,
                new int[]{0x1});
    }

    public void reportSuccess(int retryCount) {
        if (!isReport()) {
            return;
        }
        OnlineConfigUtils.printGame("在线参数拉取成功，上报打点OnlineConfig2");
        // Same gate and event-name source as reportFailed, with the caller's retryCount added
        // under count.
        HashMap<String, Object> map = new HashMap<>();
        map.put("result", "success");
        map.put("count", retryCount);
        AppEventManager.onNewEvent(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), map,
                new int[]{0x1});
    }

    public void setRequestUUID(String s) {
        requestUuid = s;
    }

}
