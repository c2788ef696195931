/*
 * Static facade that forwards AppsFlyer reporting calls to a provider found through
 * ProviderManager. initSDK must run first, because it sets the initialized flag and every other
 * public call logs and returns without reporting until then. Each call also does nothing when no
 * provider is registered.
 */
package statistics;

import android.app.Application;
import android.content.Context;

import com.common.common.AppContext;
import com.common.common.utils.Logger2;
import com.common.route.statistic.af.AppsFlyerProvider;

import java.util.Map;

import router.ProviderManager;

public class AppsFlyerHelper {
    /**
     * Looked up lazily and cached; a null result is not cached, so the lookup is retried on every
     * call until a provider is found.
     */
    private static AppsFlyerProvider provider;
    /**
     * Set by initSDK even when no provider exists, so later calls pass the check and then skip
     * reporting at the null-provider test.
     */
    private static boolean initialized;

    protected static void log(String msg) {
        Logger2.LogD("COM-AppsFlyerProvider", msg);
    }

    private static boolean isInitialized() {
        return initialized;
    }

    public static void initSDK(Application application, boolean delayReport) {
        log("initSDK");
        AppsFlyerProvider provider = getProvider();
        if(provider != null){
            provider.initSDK(application, delayReport);
        }
        initialized = true;
    }

    public static void manualStartLogSession(){
        if(!isInitialized()){
            log("Appsflyer 未初始化，manualStartLogSession事件不通知");
            return;
        }
        AppsFlyerProvider provider = getProvider();
        if(provider != null){
            provider.manualStartLogSession();
        }
    }

    private static AppsFlyerProvider getProvider(){
        if(provider == null){
            provider = ProviderManager.getInstance().getSingleProvider(AppsFlyerProvider.class);
        }
        return provider;
    }

    /**
     * 自定义事件接口
     */
    public static void onEvent(String pEventName){
        if(!isInitialized()){
            log("Appsflyer 未初始化，不入库事件");
            return;
        }
        log(pEventName + "");
        AppsFlyerProvider provider = getProvider();
        if(provider != null){
            // Events are sent with the current application from AppContext rather than with a
            // caller's context.
            provider.onEvent(AppContext.curApp(), pEventName);
        }
    }


    public static void onEventByAdsClickNum(Context pContext, String pEventChildName, int pLevel) {
        if(!isInitialized()){
            log("Appsflyer 未初始化，不入库事件");
            return;
        }
        log("上报广告点击次数事件集 eventName:"+pEventChildName + " pLevel:" + pLevel);
        // The child name and level are joined with an underscore, so "ad_click" and 3 give
        // "ad_click_3". The result goes through onEvent, which checks the flag again.
        onEvent(pEventChildName+"_"+pLevel);
    }
    public static void onEventNextDayStart(Context pContext) {
        if(!isInitialized()){
            log("Appsflyer 未初始化，不入库事件");
            return;
        }
        log("");
        AppsFlyerProvider provider = getProvider();
        if(provider != null){
            provider.onEventNextDayStart(pContext);
        }
    }

    public static void onEventOnLineTime(Long liveTims, int DTIME) {
        if(!isInitialized()){
            log("Appsflyer 未初始化，不入库事件");
            return;
        }
        log("获取在线时长 liveTims:"+liveTims +" DTIME:" + DTIME);
        AppsFlyerProvider provider = getProvider();
        if(provider != null){
            provider.onEventOnLineTime(liveTims, DTIME);
        }
    }
    public static void onEventOnLineTimeNum(int level) {
        if(!isInitialized()){
            log("Appsflyer 未初始化，不入库事件");
            return;
        }
        log("上报在线时长等级 level:"+level);
        AppsFlyerProvider provider = getProvider();
        if(provider != null){
            provider.onEventOnLineTimeNum(level);
        }
    }
    public static void onEventRevenue(Float amount, String contentType,String contentId,String currency) {
        if(!isInitialized()){
            log("Appsflyer 未初始化，不入库事件");
            return;
        }
        log("上报订单信息 amount:"+amount +" contentType:"+contentType+" contentId:"+contentId+" currency:" + currency);
        AppsFlyerProvider provider = getProvider();
        if(provider != null){
            // Revenue is also sent with the current application as context, and the amount is
            // passed through unchanged as a boxed Float.
            provider.onEventRevenue(AppContext.curApp(), amount, contentType, contentId, currency);
        }
    }

    public static void updateServerUninstallToken(String token) {
        // Before init, the token is dropped rather than kept, so it must be sent again after
        // initSDK.
        if(!isInitialized()){
            log("Appsflyer 未初始化，updateServerUninstallToken 方法被调用");
            return;
        }
        AppsFlyerProvider provider = getProvider();
        if(provider != null){
            provider.updateServerUninstallToken(token);
        }
    }

    public static void onEvent(String pEventName,Map<String, Object> map){
        if(!isInitialized()){
            log("Appsflyer 未初始化，不入库事件");
            return;
        }
        // The map must be non-null, because it is turned into a string for the log before the
        // provider call.
        log(pEventName +" map:" + map.toString());
        AppsFlyerProvider provider = getProvider();
        if(provider != null){
            provider.onEvent(AppContext.curApp(), pEventName, map);
        }
    }
}
