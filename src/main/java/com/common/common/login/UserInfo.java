/*
 * Holds a user's profile as public fields with empty or zero defaults, and builds a map-style text
 * of them plus app and device data. @Keep keeps the class and its member names through code
 * shrinking.
 */
package com.common.common.login;

import android.content.Context;

import androidx.annotation.Keep;

import com.common.common.utils.DevicesUtils;
import com.common.common.AppContext;

import java.util.HashMap;
import java.util.Map;

@Keep
public class UserInfo {
    public String userId = "";
    public String userName = "";
    public String password = "";
    public String nickName = "";
    public String icon = "";
    public String phone = "";
    public String email = "";
    public int age = 0;
    public int gender = 0;
    public enum UserType
    {
        TOURIST, //!< 游客登陆
        QQ, //!< QQ登陆
        WECHAT, //!< 微信登陆
        SINA, //!< 新浪登陆
        SDK, //!< 第三方登陆
        PHONE, //!< 手机登陆
        APP, //!< 应用内登陆
        FACEBOOK, //!< facebook 登陆
        GOOGLE, //!< google+ 登陆
        LINE,
        ALIPAY,
        GOOGLE_GAME_SERVICE,
        EMAIL
    }
    /**
     * Defaults to QQ; the SDK login path in LoginCallbackWrapper sets SDK before passing the user
     * on.
     */
    public UserType type = UserType.QQ;
    public String openId = "";
    public String unionId = "";//unionId

    public int qq_vipLevel = 0;//qq vip信息
    public int qq_yellowVipLevel = 0;//qq yellow vip level
    //以下为位置信息
    public String city = "";
    public String province = "";
    public String country = "CN";
    public Double lon = 0.0;//经度
    public Double lat = 0.0;//维度
    public String ext = "";//扩展字段
    /**
     * This overload is separate from Object.toString; it takes a Context to read the app version
     * and package name.
     */
    public String toString(Context context)
    {
        // A HashMap, so the key order in the returned text does not follow insertion order and
        // can't be relied on.
        Map<String, Object> datas = new HashMap<String, Object>();
        datas.put("userId", userId);
        datas.put("userName", userName);
        datas.put("password", password);
        datas.put("nickName", nickName);
        datas.put("icon", icon);
        datas.put("phone", phone);
        datas.put("age", age);
        datas.put("gender", gender);
        datas.put("email", email);
        // Stored as the ordinal, e.g. SDK gives 4, so reordering or inserting enum constants
        // changes the numbers produced.
        datas.put("type", type.ordinal());
        datas.put("openId", openId);
        datas.put("unionId", unionId);
        datas.put("qq_vipLevel", qq_vipLevel);
        datas.put("qq_yellowVipLevel", qq_yellowVipLevel);
        datas.put("city", city);
        datas.put("province", province);
        datas.put("country", country);
        datas.put("lon", lon);
        datas.put("lat", lat);
        datas.put("app_version", AppContext.getVersionName(context));
        datas.put("app_name", "");
        datas.put("pkg_name", AppContext.getAppPkgName(context));
        datas.put("plat", "A");
        datas.put("ext", ext);
        String deviceID = DevicesUtils.getDeviceId(false);
        // A null device id becomes an empty string, so the deviceId key is always present.
        if (deviceID == null) deviceID = "";
        datas.put("deviceId", deviceID);

        return datas.toString();
    };

}
