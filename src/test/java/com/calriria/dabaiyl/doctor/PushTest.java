/*
 * Checks push handling and the message centre for one doctor. A review approval (type 5) makes the
 * app read the login data again and opens the consult tab, while a system message (type 1) and a
 * colleague's consultation request (type 3) raise notifications. The message centre then lists
 * types 1 and 3 but not 5, opens and deletes entries, and a payment push (type 4) opens the
 * payment result. connectPush must run before the server sends anything.
 */
package com.calriria.dabaiyl.doctor;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.config.GetSharedMessage;
import com.calriria.dabaiyl.doctor.ui.InformationActivity;
import com.calriria.dabaiyl.doctor.ui.InformationDetailActivity;
import com.calriria.dabaiyl.doctor.ui.MainActivity;
import com.calriria.dabaiyl.doctor.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J35 push and the message centre. */
public class PushTest extends AppTestBase {
    @Test
    public void pushesNotifyAndFillTheMessageCentre() throws Exception {
        String phone = "13700050031";
        registerDoctor(phone, password(phone));
        final int me = userId(phone);
        MainActivity main = login(phone, password(phone));
        connectPush();
        // Posted notifications are read through Robolectric's shadow of the notification manager.
        ShadowNotificationManager notes = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));

        // before the review passes the consult tab is closed
        click(main, R.id.layout_zxconsult_out);
        assertEquals("个人信息未完善，是否前去完善?", dialogTitle());
        question().dismiss();
        // 5: the review passed; the login data is read again and the tab opens
        server.approveDoctor(phone);
        waitFor("login data re-read", () -> GetSharedMessage.getDoctor().checkState == 3);
        // The approval notification is posted under id 11.
        assertEquals("您的资料已审核通过", text(notes.getNotification(11)));
        click(main, R.id.layout_zxconsult_out);
        assertTrue(main.findViewById(R.id.lv_zxconsult) != null);

        // 1: a system message; 3: a colleague asks for a consultation
        server.push(me, 1, "系统通知", "{\"content\":\"系统将于今晚维护\"}");
        // The system message reuses id 11, so the wait checks that its text is the maintenance
        // notice.
        waitFor("system message", () -> notes.getNotification(11) != null && text(notes.getNotification(11)).contains("今晚维护"));
        String other = "13700050032";
        registerDoctor(other, password(other));
        String cookie = cookieOf(other);
        final int consultId = request(cookie, me, patientWithCase(cookie, "李患者", "13800000002", "咳嗽"));
        // A consultation request is posted under the consultation's id.
        waitFor("consult request", () -> notes.getNotification(consultId) != null);
        assertEquals("您有一条新的会诊请求，患者：李患者", text(notes.getNotification(consultId)));

        // the message centre keeps 1 and 3, not 5
        click(main, R.id.layout_settings);
        click(main, R.id.ll_news);
        InformationActivity centre = next(main, InformationActivity.class);
        ListView list = (ListView) centre.findViewById(R.id.list_information);
        assertEquals(2, list.getAdapter().getCount());
        // The order of the two rows is not fixed, so the consultation row is found by its title.
        int request = title(list, 0).equals("会诊消息") ? 0 : 1;
        list.performItemClick(null, request, request);
        InformationDetailActivity detail = next(centre, InformationDetailActivity.class);
        assertEquals("您有一条新的会诊请求，患者：李患者", text(detail, R.id.tv_content));
        list.getOnItemLongClickListener().onItemLongClick(list, null, request, request);
        confirm("确认删除？");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("系统通知", title(list, 0));
        // Deleting the row also removes it from the stored message list, which keeps one entry.
        assertEquals(1, GetSharedMessage.getMessage().size());

        // 4: a payment done elsewhere opens the payment result
        server.push(me, 4, "支付消息", "{\"consultId\":" + consultId + ",\"content\":\"支付成功\"}");
        // The type 4 push opens the success screen on top of the message centre.
        WXPayEntryActivity result = next(centre, WXPayEntryActivity.class);
        assertEquals("订单支付成功", text(result, R.id.tv_info));
    }

    private static String title(ListView list, int i) {
        // The title is the first child of the row's second child.
        return ((TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) row(list, i))
                .getChildAt(1)).getChildAt(0)).getText().toString();
    }
}
