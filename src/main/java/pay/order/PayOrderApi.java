package pay.order;

import android.content.Context;

import com.common.pay.NetResultBean;
import com.common.pay.PayCallback;
import com.common.pay.PayQryFixOrderOut;
import com.common.pay.PayResponseCallback;
import com.common.pay.PayVerifyOrderNoResponse;
import com.common.pay.bean.PayQryPendingOrderOutV3;
import com.common.pay.response.PayQryRefundProductOut;

/**
 * All methods return void, so each call's outcome reaches the caller only through the callback
 * passed in.
 */
public interface PayOrderApi {
    /**
     * 创建新订单
     * @param pubkey cp接入时的商户标识
     * @param orderno  游戏内部订单号
     * @param productid sdk商品id
     * @param amount 充值金额
     * @param currency 金额单位
     * @param verifyUrl  cp服务端验证接口
     * @param cb 回调
     */
    void newOrder(Context context, String pubkey,String orderno, String productid, float amount,
                  String currency, String callbackInfo, String verifyUrl, PayCallback cb);

    /**
     * 查询支付状态
     */
    void qryPayStatus(String orderno, int status, PayCallback cb);

    /**
     * 向服务器上传当前订单的支付状态
     * @param orderno  游戏内部订单号
     * @param pubkey cp接入时的商户标识
     * @param productid sdk商品id
     * @param channelId 渠道id
     * @param payStatus 支付状态
     */
    void upPayStatus(String orderno, String pubkey,String productid,
                     String channelId, int payStatus, String checkdata,String callbackInfo,
                     float amount,String loginuid,String token,int triggerType, PayCallback<NetResultBean> cb);

    //h5 创建订单
    void verifyOrder(String payNo, String productId, String channelId, String callbackInfo, int number,
                     String verifyUrl, int is_create, String productName,  PayResponseCallback<PayVerifyOrderNoResponse> callback);


    /**
     * 查询当前待支付订单
     */
    void queryPendingOrder(Context context, PayCallback<PayQryPendingOrderOutV3> cb);

    /**
     * 向服务器上报重发结果
     *
     * @param orderno 游戏定单号
     * @param productid sdk商品id
     * @param channelid 渠道id
     */
    void upResendResult(String orderno, String productid, String channelid, PayCallback<NetResultBean> cb);

    /**
     * Reports a send status for one order. statusType and remark are free strings, and no fixed
     * set of values is defined here.
     */
    void upSendStatus(String statusType, String orderNo, String productId, String channelId, String remark,
                      PayCallback<NetResultBean> cb);

    /**
     * Like queryPendingOrder, this takes a Context, and the typed callback is the only way the
     * result comes back.
     */
    void queryFixOrder(Context context, PayCallback<PayQryFixOrderOut> cb);

    //获取退款商品
    void queryRefundProduct(Context context, PayCallback<PayQryRefundProductOut> cb);

    /**
     * Reports a refund product result by order number alone, and the reply is a plain
     * NetResultBean.
     */
    void upyRefundProductResult(String orderNo, PayCallback<NetResultBean> cb);
}
