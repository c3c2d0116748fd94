/*
 * Robolectric tests of the consultation chat between two doctors, A in the app and B driven
 * through server calls via ConsultSetup. The first test sends text (with a network drop and a
 * resend), a camera photo and a voice note. It then checks the server's message history, the
 * object-store contents and B's unread pushes, receives live messages and a video from B, and
 * follows a notification back into a closed chat. The second test uses the chat's tools grid to
 * start calls and to receive an incoming video invite. The helpers below find tools by their
 * label, build chat rows through the adapter, and send touch events at the record button.
 */
package com.calriria.dabaiyl.doctor;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.base.DoctorApplication;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.ui.MainActivity;
import com.calriria.dabaiyl.doctor.ui.ZxConsultInfoActivity;
import com.calriria.dabaiyl.doctor.utils.SharedPreferencesTools;
import com.google.gson.JsonArray;
import com.tencent.avsdk.activity.AvPrepareActivity;
import com.tencent.avsdk.control.QavsdkControl;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J26 consultation chat, J27 voice and video calls from it. */
public class ChatTest extends AppTestBase {
    @Test
    public void chatSendsTextPhotoVoiceAndReceivesPushes() throws Exception {
        ConsultSetup s = new ConsultSetup("13700050011", "13700050012");
        s.peerSays("您好，请描述病情");
        MainActivity main = login(s.phoneA, password(s.phoneA));
        connectPush();
        final ListView consults = tapConsult(main);
        ActivityController<ZxConsultInfoActivity> open = nextController(main, ZxConsultInfoActivity.class);
        final ZxConsultInfoActivity chat = open.get();
        waitForRow(chat, 0, "您好，请描述病情");

        // text: the network drops on sending, the message is marked failed and resent
        type(chat, R.id.et_sendmessage, "头痛三天");
        // The unreachable base URL makes sending fail; it is restored before the resend.
        Api.baseUrl = server.baseUrl() + "/offline";
        click(chat, R.id.btn_send);
        waitForToast("网络异常，请检查网络！");
        // Status -1 marks a failed message. After the resend, status 0 together with a server
        // mesId marks it as sent.
        waitFor("failed mark", () -> chat.adapter.getItem(1).status == -1);
        Api.baseUrl = server.baseUrl();
        row(chat, 1).findViewById(R.id.uploading_state).performClick();
        confirm("是否重发消息?");
        waitFor("sent", () -> chat.adapter.getItem(1).status == 0 && chat.adapter.getItem(1).mesId != null);

        // photo from the camera
        click(chat, R.id.ivSetting);
        // MediaScanner is registered under MediaStore's authority so that the camera output keeps
        // a file: Uri.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        GridView tools = (GridView) chat.findViewById(R.id.gv_setting);
        tools.performItemClick(null, 0, 0); // 拍照
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo is written at the EXTRA_OUTPUT path the chat asked for. The result below
        // carries no data, so the chat must read that file.
        byte[] photo = jpeg(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor("photo sent", () -> chat.adapter.getCount() == 3 && chat.adapter.getItem(2).mesId != null);

        // voice: a press shorter than a second is refused, a longer one is sent
        click(chat, R.id.ivPopUp);
        // A press released at once is too short, and the too-short hint is shown.
        touch(chat, MotionEvent.ACTION_DOWN);
        touch(chat, MotionEvent.ACTION_UP);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.voice_rcd_hint_tooshort).getVisibility());
        touch(chat, MotionEvent.ACTION_DOWN);
        byte[] voice = "m4a-audio".getBytes("UTF-8");
        // The voice bytes go, via reflection, to the chat's voicePath, where the recording is
        // kept.
        write((String) field(chat.getClass(), "voicePath").get(chat), voice); // the microphone
        final long down = System.currentTimeMillis();
        // The press is held for more than 1.1 s of wall-clock time, so its length passes one
        // second.
        waitFor("a second of speech", () -> System.currentTimeMillis() - down > 1100);
        touch(chat, MotionEvent.ACTION_UP);
        later(500);
        waitFor("voice sent", () -> chat.adapter.getCount() == 4 && chat.adapter.getItem(3).mesId != null);
        // recordTime is held as a string of whole seconds.
        assertTrue(Integer.parseInt(chat.adapter.getItem(3).recordTime) >= 1);

        // the server keeps each once, the contents in the object store
        JsonArray history = call(s.cookieA, "/zxconsultmeshis/zxconsultmeshisFind.do",
                "{\"consultId\":" + s.consultId() + "}").getAsJsonArray("data");
        // Four messages: B's greeting at index 0, then A's text, photo and voice at 1 to 3.
        assertEquals(4, history.size());
        assertEquals("头痛三天", new String(getObject(mesPath(history, 1)), "UTF-8"));
        assertArrayEquals(photo, getObject(mesPath(history, 2)));
        assertArrayEquals(voice, getObject(mesPath(history, 3)));
        // pushed to the other doctor only (kept for B, who is offline), nothing came back to this chat
        int chatPushesForB = 0;
        for (JsonElement m : call(s.cookieB, "/mesuserunread/getUserUnread.do", "{}").getAsJsonArray("data")) {
            if (m.getAsJsonObject().get("mesType").getAsInt() == 2) chatPushesForB++;
        }
        assertEquals(3, chatPushesForB);

        // B writes while the chat is open: it is shown at once
        s.peerSays("请上传化验单");
        waitForRow(chat, 4, "请上传化验单");
        assertEquals(5, chat.adapter.getCount());
        // a video from B opens in the phone's player as a file
        putObject("mobile/video/peer.3gp", "3gp-video".getBytes("UTF-8"));
        // fileType 4 marks a video, which is stored in the object store first.
        call(s.cookieB, "/zxconsultmeshis/sendMes.do", "{\"consultId\":" + s.consultId() + ",\"fileType\":4,\"mesPath\":\"mobile/video/peer.3gp\"}");
        waitFor("video received", () -> chat.adapter.getCount() == 6);
        row(chat, 5).findViewById(R.id.chatting_video).performClick();
        final Intent[] player = new Intent[1];
        // The one-element array lets the lambda hand the started intent out.
        waitFor("player", () -> (player[0] = shadowOf(chat).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(player[0].getAction()));
        assertEquals("file", player[0].getData().getScheme());

        // closed chat: badge count and notification; the notification opens the chat, which clears the count
        open.pause().stop().destroy();
        s.peerSays("在吗");
        final String badge = "consultId_Number" + s.consultId();
        // The badge is kept in shared preferences under "consultId_Number" plus the consult id.
        waitFor("badge", () -> "1".equals(SharedPreferencesTools.getSPMessage(badge)));
        NotificationManager notes = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are keyed by consult id, so the new request below gets its own id and does
        // not replace this one.
        Notification n = shadowOf(notes).getNotification(s.consultId());
        assertEquals("您有一条新的消息，请注意查收", text(n));
        // meanwhile B asks about another patient: the older notification still opens its own chat
        int other = request(s.cookieB, s.idA, patientWithCase(s.cookieB, "李患者", "13800000003", "发热"));
        waitFor("request notified", () -> shadowOf(notes).getNotification(other) != null);
        waitFor("badge on the consult row", () -> "1".equals(text(row(consults, 0), R.id.tv_badge)));
        // The first notification's saved intent still opens its own chat. Once opened, the chat
        // shows row 6 and resets the badge to "0".
        Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
        ZxConsultInfoActivity again = Robolectric.buildActivity(ZxConsultInfoActivity.class, tapped).setup().get();
        waitForRow(again, 6, "在吗");
        assertEquals("0", SharedPreferencesTools.getSPMessage(badge));
    }

    @Test
    public void callsFromTheChatAndIncomingInvite() throws Exception {
        ConsultSetup s = new ConsultSetup("13700050021", "13700050022");
        // B's consult settings are changed before A logs in. With them, a video call to B is
        // refused below, while a voice call rings.
        call(s.cookieB, "/dcdoctor/consultStateUpd.do", "{\"userId\":\"" + s.idB
                + "\",\"imgOrderState\":\"2\",\"telOrderState\":\"1\",\"videoOrderState\":\"2\",\"begOrderState\":\"2\"}");
        MainActivity main = login(s.phoneA, password(s.phoneA));
        QavsdkControl av = DoctorApplication.getInstance().getQavsdkControl();
        assertTrue("started after login", av.hasAVContext());
        tapConsult(main);
        Intent chatIntent = shadowOf(main).getNextStartedActivity();

        // B takes no video; a second tap within 5 s is refused
        ActivityController<ZxConsultInfoActivity> chat = chatWithTools(chatIntent);
        // A second tool tap right after the first is refused with the setting_time toast. The
        // video request's own refusal arrives after it.
        tool(chat.get(), "视频通话");
        tool(chat.get(), "语音通话");
        assertEquals(main.getString(R.string.setting_time), toast());
        waitForToast("该医师暂不接受视频");
        chat.pause().stop().destroy();

        // the AV service is down: the call starts it and asks to try again
        av.stopContext();
        chat = chatWithTools(chatIntent);
        tool(chat.get(), "语音通话");
        waitForToast("音视频服务正在启动，请稍后再试。");
        assertTrue(av.hasAVContext());
        chat.pause().stop().destroy();

        // the voice call rings B
        chat = chatWithTools(chatIntent);
        tool(chat.get(), "语音通话");
        AvPrepareActivity calling = next(chat.get(), AvPrepareActivity.class);
        assertEquals("医生0022\n正在呼叫通话", shownText(calling));
        // The call's peer is B's user id as a string.
        assertEquals(String.valueOf(s.idB), av.getPeerIdentifier());

        // B calls back by video: the invite goes through AvPrepareReceiver to the same screen
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(main, ZxConsultInfoActivity.class);
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(top));
        // The second argument makes it a video invite, as the shown text confirms.
        av.receiveInvite(String.valueOf(s.idB), true);
        AvPrepareActivity invited = next(chat.get(), AvPrepareActivity.class);
        assertEquals("医生0022\n邀请你视频通话", shownText(invited));
    }

    /** The consult tab's list (咨询中) and a tap on its first row. */
    static ListView tapConsult(MainActivity main) {
        click(main, R.id.layout_zxconsult_out);
        final ListView consults = (ListView) main.findViewById(R.id.lv_zxconsult);
        waitForRows(consults, 1 + 1); // + footer
        clickRow(consults, 0);
        return consults;
    }

    private static ActivityController<ZxConsultInfoActivity> chatWithTools(Intent intent) {
        // The chat is built from the intent the consult tap started. Tests wait for its adapter
        // before opening the tools grid.
        final ActivityController<ZxConsultInfoActivity> c = Robolectric.buildActivity(ZxConsultInfoActivity.class, intent).setup();
        waitFor("chat", () -> c.get().adapter != null);
        click(c.get(), R.id.ivSetting);
        return c;
    }

    private static void tool(ZxConsultInfoActivity chat, String name) {
        GridView tools = (GridView) chat.findViewById(R.id.gv_setting);
        // Tools are matched by their shown label; a missing label fails the test.
        for (int i = 0; i < tools.getAdapter().getCount(); i++) {
            if (((TextView) row(tools, i)).getText().toString().equals(name)) {
                tools.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no tool " + name);
    }

    private static String shownText(Activity a) {
        // The screen's text is the first child of the layout set as the content view.
        android.view.ViewGroup content = (android.view.ViewGroup) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    /** The phone's media scanner: a camera output file keeps its file: address. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // The arg is treated as a file path and returned as a file: Uri under EXTRA_STREAM.
            // The other provider methods do nothing.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private static View row(ZxConsultInfoActivity chat, int i) {
        ListView lv = (ListView) chat.findViewById(R.id.lv_chart_data);
        // A fresh view is built through the adapter with no convertView, so rows can be read even
        // when they are not laid out.
        return chat.adapter.getView(i, null, lv);
    }

    private static void waitForRow(final ZxConsultInfoActivity chat, final int i, final String text) {
        waitFor("row " + i + " " + text, () -> chat.adapter != null && chat.adapter.getCount() > i
                && text(row(chat, i), R.id.chatting_content).equals(text));
    }

    private static void touch(ZxConsultInfoActivity chat, int action) {
        int[] at = new int[2];
        chat.findViewById(R.id.btn_rcd).getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // The touch lands 5 px inside the record button's window position and goes through the
        // activity's dispatch, then the main looper is idled.
        chat.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + 5, at[1] + 5, 0));
        idle();
    }

    private static String mesPath(JsonArray history, int i) {
        return history.get(i).getAsJsonObject().get("mesPath").getAsString();
    }
}
