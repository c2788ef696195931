/*
 * Turns incoming Firebase Cloud Messaging payloads into a small JSON string of the CM_TYPE,
 * CM_ACTION and CM_DATAFEILD fields and hands it to GlobalParams. A payload can arrive either as a
 * launch Bundle or as a RemoteMessage. Both entry points copy those three fields into a map keyed
 * like the FCM data and pass it to handleMessageData. They then raise a cm_message event whose
 * appState tells which path delivered it. handleMessageData drops any message id already in
 * receivedIds, so fcmInit must run first: until it creates that list, no message is forwarded,
 * though the event is still raised.
 */
package app.provider;

import android.os.Bundle;

import com.common.common.AppEventManager;
import com.common.common.utils.GlobalParams;
import com.common.common.utils.Logger2;
import com.common.common.utils.ObjectUtil;
import com.common.route.statistic.firebase.FCMProvider;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmProviderImp implements FCMProvider {
    /**
     * Message ids already seen, created by fcmInit; while it is null, handleMessageData ignores
     * every message.
     */
    private List<String> receivedIds;

    /**
     * Holder for the three CM_ fields of one message; a field absent from the payload stays null.
     */
    static class CmMessage {
        private String type;
        private String action;
        private String dataField;


        public void setAction(String action) {
            this.action = action;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setDataField(String dataField) {
            this.dataField = dataField;
        }


        public String getAction() {
            return action;
        }

        public String getDataField() {
            return dataField;
        }


        public String getType() {
            return type;
        }
    }

    /**
     * Forwards a message once per id. The id is recorded before the CM_TYPE check, so a message
     * without CM_TYPE still uses up its id and sends nothing. CM_ACTION and CM_DATAFEILD are
     * optional; CM_TYPE alone decides whether anything is sent.
     */
    private void handleMessageData(Map<String, String> data) {
        String messageId = data.get("google.message_id");
        if (receivedIds != null && !receivedIds.contains(messageId)) {
            receivedIds.add(messageId);

            if (data.containsKey("CM_TYPE")) {
                CmMessage mCMMessage = new CmMessage();

                // CM_TYPE	推送消息类型
                mCMMessage.setType(data.get("CM_TYPE"));

                /**
                 * CM_ACTION	客户端收到消息后执行动作
                 */
                if (data.containsKey("CM_ACTION")) {
                    mCMMessage.setAction(data.get("CM_ACTION"));
                }

                /**
                 * CM_DATAFEILD	客户端收到消息后，根据CM_ACTION执行动作时使用的数据
                 */
                if (data.containsKey("CM_DATAFEILD")) {
                    mCMMessage.setDataField(data.get("CM_DATAFEILD"));
                }
                sendMessageIntent(mCMMessage);
            }

        }
    }

    /**
     * org.json drops a key whose value is null, so a message with only CM_TYPE set to promo yields
     * {"CM_TYPE":"promo"}; that string is what GlobalParams receives.
     */
    private void sendMessageIntent(CmMessage cmMessage) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("CM_TYPE", cmMessage.getType());
            jsonObject.put("CM_ACTION", cmMessage.getAction());
            jsonObject.put("CM_DATAFEILD", cmMessage.getDataField());

            String jsonS = jsonObject.toString();
            Logger2.LogD("", "==jsonmessage==" + jsonS);

            GlobalParams.getInstance().setGlobeIntent(jsonS);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void fcmInit() {
        // 存储Firebase Cloud Messaging收到的ID，防止多次传递同一条消息
        receivedIds = new ArrayList<String>(8);

        //远程开关为1则不初始FCM，其它都初始FCM
        int disable_fcm = ObjectUtil.ObjectToIntDef(
                AppEventManager.getOnlineConfigParams("disable_fcm"), 0);
        if (disable_fcm != 1) {
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        }
    }

    @Override
    public boolean isValidFCMBundle(Bundle bundle) {
        // Any exception, such as from a null bundle, is swallowed and reported as not an FCM
        // bundle.
        boolean ret = false;
        try {
            ret = bundle.keySet().contains("google.message_id");
        } catch (Exception e) {
        }

        return ret;
    }

    @Override
    public void receiveMessageFromBundle(Bundle extra) {
        Logger2.LogD("", "receiveMessageFromBundle");
        if (isValidFCMBundle(extra)) {
            // Concatenation turns the stored id into a String whatever its type; the key is known
            // to exist here.
            String messageId = "" + extra.get("google.message_id");

            Map<String, String> data = new HashMap<String, String>(8);

            data.put("google.message_id", messageId);
            // Only these three extras are copied; other Bundle entries are ignored.
            String CM_TYPE = (String) extra.get("CM_TYPE");
            String CM_ACTION = (String) extra.get("CM_ACTION");
            String CM_DATAFEILD = (String) extra.get("CM_DATAFEILD");
            if (CM_TYPE != null) {
                data.put("CM_TYPE", CM_TYPE);
            }
            if (CM_ACTION != null) {
                data.put("CM_ACTION", CM_ACTION);
            }
            if (CM_DATAFEILD != null) {
                data.put("CM_DATAFEILD", CM_DATAFEILD);
            }
            handleMessageData(data);


            // The event is raised even when handleMessageData dropped the message as a duplicate
            // or for lacking CM_TYPE; appState inactive marks the Bundle path, while
            // receiveMessageFromRemoteMessage sends active.
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("type", "");
            params.put("appState", "inactive");
            AppEventManager.onNewEvent("cm_message", params, new int[] { 1 });
        }
    }

    @Override
    public void receiveMessageFromRemoteMessage(Object message) {
        Logger2.LogD("", "receiveMessageFromRemoteMessage");
        // The argument must be a RemoteMessage or the cast fails; a message without an id is
        // ignored entirely, with no event raised.
        RemoteMessage remoteMessage = (RemoteMessage) message;
        String messageId = remoteMessage.getMessageId();
        if (messageId == null) {
            return;
        }
        Map<String, String> messageData = remoteMessage.getData();

        Map<String, String> data = new HashMap<String, String>();
        data.put("google.message_id", messageId);
        // Same copying as the Bundle path, so both paths hand handleMessageData the same map shape
        // and share one duplicate list.
        String CM_TYPE = messageData.get("CM_TYPE");
        String CM_ACTION = messageData.get("CM_ACTION");
        String CM_DATAFEILD = messageData.get("CM_DATAFEILD");
        if (CM_TYPE != null) {
            data.put("CM_TYPE", CM_TYPE);
        }
        if (CM_ACTION != null) {
            data.put("CM_ACTION", CM_ACTION);
        }
        if (CM_DATAFEILD != null) {
            data.put("CM_DATAFEILD", CM_DATAFEILD);
        }
        handleMessageData(data);


        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "");
        params.put("appState", "active");
        AppEventManager.onNewEvent("cm_message", params, new int[] { 1 });
    }
}
