/*
 * Turns JSON payloads pushed over the socket into notifications, stored messages and live updates
 * of an open consult screen. onReceive parses the "receive" extra into a MesUserUnread and
 * branches on mesType. Types 1 and 5 notify under one fixed id, and type 5 also reloads login
 * data. Types 2 and 3 consult the registered listener first. Type 4 notifies and opens the payment
 * screen. The listener and consult id are static, set through setMsgListener, and shared by every
 * receiver instance; they decide whether a chat message is shown live or counted as unread.
 */
package com.calriria.dabaiyl.doctor.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calriria.dabaiyl.doctor.config.GetSharedMessage;
import com.calriria.dabaiyl.doctor.entity.MesUserUnread;
import com.calriria.dabaiyl.doctor.entity.SysLoginRet;
import com.calriria.dabaiyl.doctor.entity.ZxConsultMesHis;
import com.calriria.dabaiyl.doctor.entity.ZxMessage;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.http.HttpHelper;
import com.calriria.dabaiyl.doctor.ui.MainActivity;
import com.calriria.dabaiyl.doctor.ui.ZxConsultInfoActivity;
import com.calriria.dabaiyl.doctor.utils.GsonTools;
import com.calriria.dabaiyl.doctor.utils.NotificationUtil;
import com.calriria.dabaiyl.doctor.utils.SharedPreferencesTools;
import com.calriria.dabaiyl.doctor.wxapi.WXPayEntryActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends BroadcastReceiver {
    public static final String DATA_ACTION = "com.calriria.dabaiyl.doctor.DATA_ACTION";
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(DATA_ACTION)){
            // The payload is a JSON object; for types 2 to 4 its "message" field is itself a JSON
            // string that is decoded again into an entity.
            String payload = intent.getStringExtra("receive");
            MesUserUnread<String> msg = new MesUserUnread<String>();
            try {
                // Each field re-parses the whole payload. A missing key throws and leaves that
                // field and the later ones unset, because the catch only prints the trace.
                msg.mesType = new JSONObject(payload).getInt("mesType");
                msg.sendTime = new JSONObject(payload).getString("sendTime");
                msg.mesTitle = new JSONObject(payload).getString("mesTitle");
                msg.message = new JSONObject(payload).getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Intent intent_main;
            switch (msg.mesType) {
                //系统消息 --
                case 1:
                    intent_main = new Intent(context, MainActivity.class);
                    // Every system notice reuses NOTIFY_ID_PUSHCONTENT, so a newer one replaces
                    // the notification of the previous one. The message is also stored through
                    // GetSharedMessage.
                    showNotification(context, NOTIFY_ID_PUSHCONTENT, "系统消息，请查收！", msg.message, intent_main);
                    GetSharedMessage.addMessage(msg);
                    break;
                //聊天信息 --
                case 2:
                    ZxConsultMesHis mesHis = GsonTools.jsonToBean(msg.message, ZxConsultMesHis.class);
                    //当前正在会话窗口
                    if(msgListener!=null && consultId==mesHis.consultId){
                        msgListener.onTextMessage(msg.message);
                    }
                    else {
                        // The unread count per consult is kept as a decimal string under
                        // "consultId_Number" plus the consult id, and a null value counts as 0.
                        // For example, a stored "2" becomes "3".
                        String m = SharedPreferencesTools.getSPMessage("consultId_Number"+mesHis.consultId);
                        int nm = 0;
                        if (m != null) {
                            nm = Integer.parseInt(m);
                        }
                        SharedPreferencesTools.setSPMessage("consultId_Number" + mesHis.consultId,"" + (nm + 1));
                        Intent intent_chat;
                        intent_chat = new Intent(context, ZxConsultInfoActivity.class);
                        intent_chat.setAction(Intent.ACTION_VIEW);
                        Bundle data = new Bundle();
                        data.putInt("consultId", mesHis.consultId);
                        intent_chat.putExtras(data);
                        // The consult id serves as both the notification id and the PendingIntent
                        // request code. Each consult therefore keeps one notification, and its
                        // intent is updated for later messages.
                        showNotification(context, mesHis.consultId, "新消息，请查收！", "您有一条新的消息，请注意查收", intent_chat);
                    }
                    break;
                //咨询信息 --
                case 3:
                    ZxMessage json_zx = GsonTools.jsonToBean(msg.message, ZxMessage.class);
                    // A screen already showing this consult is only told to refresh; the
                    // notification is still posted and the message stored.
                    if(msgListener!=null && consultId==json_zx.consultId){
                        msgListener.onRefresh(json_zx.consultId);
                    }
                    Intent intent_zx = new Intent(context, ZxConsultInfoActivity.class);
                    intent_zx.setAction(Intent.ACTION_VIEW);
                    Bundle data = new Bundle();
                    data.putInt("consultId", json_zx.consultId);
                    intent_zx.putExtras(data);
                    showNotification(context, json_zx.consultId, "新咨询，请查收！", json_zx.content, intent_zx);
                    GetSharedMessage.addMessage(msg);
                    break;
                //支付信息 --
                case 4:
                    // Payment messages post a consult notification and also immediately start
                    // WXPayEntryActivity in a new task, passing flag true and the consult id.
                    ZxMessage json_pay = GsonTools.jsonToBean(msg.message, ZxMessage.class);
                    Intent intent_pay = new Intent(context, ZxConsultInfoActivity.class);
                    intent_pay.setAction(Intent.ACTION_VIEW);
                    Bundle data_pay = new Bundle();
                    data_pay.putInt("consultId", json_pay.consultId);
                    intent_pay.putExtras(data_pay);
                    showNotification(context, json_pay.consultId, "新咨询，请查收！", json_pay.content, intent_pay);
                    Intent intent_qr = new Intent(context, WXPayEntryActivity.class);
                    intent_qr.putExtra("flag", true);
                    intent_qr.putExtra("consultId", json_pay.consultId);
                    intent_qr.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent_qr);
                    break;
                //设置信息 --
                case 5:
                    intent_main = new Intent(context, MainActivity.class);
                    showNotification(context, NOTIFY_ID_PUSHCONTENT, "系统消息，请查收！", msg.message, intent_main);
                    // After notifying, the app re-requests login data and replaces the stored
                    // doctor and config; a failed request keeps the previous values.
                    Api.api_getLoginData(new HttpHelper.Listener() {
                        @Override
                        public void onSuccess(JSONObject response) throws JSONException {
                            SysLoginRet loginRet= GsonTools.jsonToBean(response.getString("data"), SysLoginRet.class);
                            //保存系统实体类
                            GetSharedMessage.setDoctor(loginRet.dcDoctor);
                            GetSharedMessage.setConfig(loginRet.sysConfig);
                        }
                        @Override
                        public void onFail(String response) {
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The id becomes both the PendingIntent request code and the notification id.
     * FLAG_UPDATE_CURRENT refreshes the extras of a matching pending intent, and FLAG_AUTO_CANCEL
     * removes the notification when it is tapped.
     */
    public void showNotification(Context context, int id, String tickerText, String contentText, Intent intent) {
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = NotificationUtil.buildNotification(context,
                tickerText, contentText, pendingIntent);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNM.notify(id, notification);
    }

    // 消息ID
    public static final int NOTIFY_ID_PUSHCONTENT = 11;

    //加载数据接口
    public interface MessageListener{
        void onTextMessage(String msg);
        void onRefresh(int consultId);
    }

    private static MessageListener msgListener;
    private static int consultId;
    /**
     * Both fields are static, so a registration lasts until it is replaced; passing a null
     * listener turns off live delivery.
     */
    public static void setMsgListener(MessageListener msg,int _consultId) {
        msgListener = msg;
        consultId = _consultId;
    }
}
