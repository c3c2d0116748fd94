package com.calriria.dabaiyl.doctor;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.calriria.dabaiyl.doctor.base.DoctorApplication;
import com.calriria.dabaiyl.doctor.config.GetSharedMessage;
import com.calriria.dabaiyl.doctor.dialog.EditTextDialog;
import com.calriria.dabaiyl.doctor.entity.SysDicSon;
import com.calriria.dabaiyl.doctor.fragment.FragmentIndex;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.http.HttpHelper;
import com.calriria.dabaiyl.doctor.service.WebsocketService;
import com.calriria.dabaiyl.doctor.ui.LoginActivity;
import com.calriria.dabaiyl.doctor.ui.MainActivity;
import com.calriria.dabaiyl.doctor.ui.ZxConsultInfoActivity;
import com.calriria.dabaiyl.doctor.ui.imagefile.AlbumActivity;
import com.calriria.dabaiyl.doctor.utils.ExitApplication;
import com.calriria.dabaiyl.doctor.utils.ToastUtils;
import com.websocket.WebSocketConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;

import backend.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the replacement server (ServerSide), the app pointed at it, and the phone's part. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase extends ServerSide {

    @Before
    public void pointAppAtServer() throws Exception {
        if (server == null) server = ReplacementServer.start();
        Api.baseUrl = server.baseUrl();
        Api.WebSocketUrl = server.webSocketUrl();
        // the app keeps these singletons in statics; each test has a new Application
        clearStatic(HttpHelper.class, "instance");
        clearStatic(ToastUtils.class, "toast");
        clearStatic(com.calriria.dabaiyl.doctor.config.InitConfig.class, "instance");
        clearStatic(com.calriria.dabaiyl.doctor.db.DBHelper.class, "instance");
        clearStatic(DoctorApplication.class, "dicDao");
        clearStatic(com.calriria.dabaiyl.doctor.http.ChatCache.class, "instance");
    }

    /** FragmentIndex's carousel timer outlives its test and would post into a later test's main looper. */
    @After
    public void stopCarousels() throws Exception {
        List<?> activities = (List<?>) field(ExitApplication.class, "activityList").get(ExitApplication.getInstance());
        Field timer = field(FragmentIndex.class, "scheduledExecutorService");
        for (Object a : activities) {
            if (!(a instanceof MainActivity)) continue;
            Fragment index = ((MainActivity) a).getSupportFragmentManager().findFragmentByTag("tag2");
            if (index != null) ((ScheduledExecutorService) timer.get(index)).shutdownNow();
        }
        activities.clear();
    }

    /** The push service connectPush runs, stopped after the test. */
    private static ServiceController<WebsocketService> push;

    @After
    public void stopPush() {
        if (push != null) push.destroy();
        push = null;
    }

    /** A declared field of the class, made accessible. */
    static Field field(Class<?> c, String name) throws NoSuchFieldException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static void clearStatic(Class<?> c, String name) throws Exception {
        field(c, name).set(null, null);
    }

    // ---------------------------------------------------------------- waiting

    /** Runs the main looper (and lets Volley's and the other real threads work) until the condition holds. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                idle();
                if (condition.call()) return;
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the app's requests are answered, as the user waits for a screen to load (answers may come in any order). */
    static void loaded() {
        waitFor("answers", () -> ((Set<?>) field(RequestQueue.class, "mCurrentRequests")
                .get(field(HttpHelper.class, "queue").get(HttpHelper.get()))).isEmpty());
    }

    /** Runs what the main looper has due now. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run (the app posts some reloads with a delay). */
    static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void waitForToast(final String text) {
        waitFor("toast " + text, new Callable<Boolean>() {
            public Boolean call() { return text.equals(toast()); }
        });
    }

    // ---------------------------------------------------------------- activities

    /** The intent of the next activity the app started, which must be of the expected class. */
    static Intent started(Activity from, Class<?> expected) {
        final Intent[] intent = new Intent[1];
        final org.robolectric.shadows.ShadowActivity shadow = shadowOf(from);
        waitFor("start of " + expected.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() { return (intent[0] = shadow.getNextStartedActivity()) != null; }
        });
        assertTrue("started " + intent[0].getComponent(), intent[0].getComponent().getClassName().equals(expected.getName()));
        return intent[0];
    }

    /** The phone's part for an activity the app started, keeping its controller (singleTask, coming back to it). */
    static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> expected) {
        return Robolectric.buildActivity(expected, started(from, expected)).setup();
    }

    /** The phone's part: the next activity that {@code from} started, created and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        return nextController(from, expected).get();
    }

    /** The user comes back to an activity from the one above it. */
    static void backTo(ActivityController<?> c) {
        c.pause().stop().restart().resume();
        idle();
    }

    static LoginActivity loginScreen() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Logs in through the login screen and returns the main screen it opens. */
    public static MainActivity login(String phone, String password) {
        LoginActivity login = loginScreen();
        type(login, R.id.et_username, phone);
        type(login, R.id.et_password, password);
        click(login, R.id.ll_login);
        return next(login, MainActivity.class);
    }

    /** A registered doctor whose review the back office approved, logged in: the main screen. */
    public static MainActivity approvedDoctor(String phone) throws Exception {
        registerApproved(phone);
        return login(phone, password(phone));
    }

    /** The screen sent the user to the login screen and closed. */
    static void sentToLogin(Activity a) {
        next(a, LoginActivity.class);
        assertTrue(a.isFinishing());
    }

    /** The consultation screen as a notification opens it. */
    static ZxConsultInfoActivity openConsult(int consultId) {
        return Robolectric.buildActivity(ZxConsultInfoActivity.class, new Intent().putExtra("consultId", consultId)).setup().get();
    }

    /** Taps a row of a consultation list: the consultation screen, once it shows the state. */
    static ZxConsultInfoActivity openConsult(MainActivity main, ListView consults, int position, String state) {
        clickRow(consults, position);
        ZxConsultInfoActivity detail = next(main, ZxConsultInfoActivity.class);
        waitForText(detail, R.id.tv_toolbar, state);
        return detail;
    }

    /** The intent of the activity the app just started for a result, which must be of the expected class. */
    static Intent startedForResult(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(intent, shadowOf(from).getNextStartedActivity());
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    // ---------------------------------------------------------------- views

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        clickIn(a.getWindow().getDecorView(), id);
    }

    static void clickIn(View root, int id) {
        View v = root.findViewById(id);
        assertTrue("view shown", v != null);
        v.performClick();
        idle();
    }

    static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(Notification n) {
        return String.valueOf(shadowOf(n).getContentText());
    }

    /** Waits until the text view shows the part. */
    static void waitForText(final Activity a, final int id, final String part) {
        waitFor(part, new Callable<Boolean>() {
            public Boolean call() { return text(a, id).contains(part); }
        });
    }

    /** Waits until the text view shows exactly the text. */
    static void waitForExactText(final View root, final int id, final String expected) {
        waitFor(expected, new Callable<Boolean>() {
            public Boolean call() { return expected.equals(text(root, id)); }
        });
    }

    /** The view of a main-screen tab's fragment (tag0..tag4) as it is now. */
    static View tabView(MainActivity main, int index) {
        View v = main.getSupportFragmentManager().findFragmentByTag("tag" + index).getView();
        assertTrue("tab shown", v != null);
        return v;
    }

    /** Taps a bottom tab of the main screen and returns the view of its fragment, once loaded. */
    static View tab(MainActivity main, int tabId, int index) {
        click(main, tabId);
        loaded();
        return tabView(main, index);
    }

    static View settingsTab(MainActivity main) {
        return tab(main, R.id.layout_settings, 4);
    }

    /** The main screen's patient tab, loaded. */
    static Fragment patientTab(MainActivity main) {
        click(main, R.id.layout_patient);
        final Fragment f = main.getSupportFragmentManager().findFragmentByTag("tag0");
        waitFor("patients", new Callable<Boolean>() {
            public Boolean call() {
                return f.getView() != null && (list(f.getView(), R.id.lv_patients).getAdapter().getCount() > 1
                        || f.getView().findViewById(R.id.tv_null).getVisibility() == View.VISIBLE);
            }
        });
        return f;
    }

    // ---------------------------------------------------------------- lists

    static ListView list(View root, int id) {
        return (ListView) root.findViewById(id);
    }

    static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    /** The row view of a list position as the adapter binds it. */
    static View row(AbsListView lv, int position) {
        return lv.getAdapter().getView(position, null, lv);
    }

    /** The row view the list shows on screen (null until laid out). */
    static View shown(AdapterView<?> lv, int position) {
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    static int rowWith(ListView lv, int id, String part) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (lv.getAdapter().getItem(i) != null && text(row(lv, i), id).contains(part)) return i;
        }
        throw new AssertionError("no row with " + part);
    }

    static void clickRow(AdapterView<?> lv, int position) {
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        idle();
    }

    static void longPressRow(ListView lv, int position) {
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, position), position, position);
        idle();
    }

    static void waitForRows(final ListView lv, final int rows) {
        waitFor(rows + " rows", new Callable<Boolean>() {
            public Boolean call() { return lv.getAdapter() != null && lv.getAdapter().getCount() == rows; }
        });
    }

    // ---------------------------------------------------------------- dialogs

    /** The dialog shown last. */
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("dialog shown", d != null && d.isShowing());
        return d;
    }

    /** The app's question or input dialog shown last (loading dialogs may come after it). */
    static Dialog question() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof EditTextDialog && shown.get(i).isShowing()) return shown.get(i);
        }
        throw new AssertionError("no question shown");
    }

    static String dialogTitle() {
        return String.valueOf(((TextView) question().findViewById(R.id.tv_dialog_title)).getText());
    }

    /** Yes / confirm on the app's question or input dialog. */
    static void confirm() {
        question().findViewById(R.id.btn_dialog_confirm).performClick();
        idle();
    }

    /** The app asks the question; the user answers yes. */
    static void confirm(String title) {
        assertEquals(title, dialogTitle());
        confirm();
    }

    /** Types the value into the input dialog and confirms. */
    static void enter(String value) {
        ((TextView) question().findViewById(R.id.et_dialog_content)).setText(value);
        confirm();
    }

    /** Taps a form row that asks for its value in the input dialog, types the value and confirms. */
    static void enter(Activity a, int rowId, String value) {
        click(a, rowId);
        enter(value);
    }

    /** Taps the entry of the picker shown last (dictionary or address) whose text is given. */
    @SuppressWarnings("unchecked")
    static void pick(String entry) {
        ListView list = list(dialog().getWindow().getDecorView(), R.id.lv_dic);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            String shown = item instanceof SysDicSon ? ((SysDicSon) item).text : ((Map<String, String>) item).get("name");
            if (entry.equals(shown)) {
                clickRow(list, i);
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    static void waitForDictionary(final String dicKey) {
        waitFor("dictionary " + dicKey, new Callable<Boolean>() {
            public Boolean call() { return !DoctorApplication.getDicDao().getDicSon(dicKey).isEmpty(); }
        });
    }

    // ---------------------------------------------------------------- pictures and push

    /** An 8x8 grey gradient, baseline JPEG. */
    private static final String JPEG = "/9j/4AAQSkZJRgABAgAAAQABAAD/2wBDABsSFBcUERsXFhceHBsgKEMrKCUlKFI6PjBDYVVmZF9VXVxreJmCa3GRc1xdhbaHkZ6jrK2sZ4C8yrunyJmorKX/wAALCAAIAAgBAREA/8QAHwAAAQUBAQEBAQEAAAAAAAAAAAECAwQFBgcICQoL/8QAtRAAAgEDAwIEAwUFBAQAAAF9AQIDAAQRBRIhMUEGE1FhByJxFDKBkaEII0KxwRVS0fAkM2JyggkKFhcYGRolJicoKSo0NTY3ODk6Q0RFRkdISUpTVFVWV1hZWmNkZWZnaGlqc3R1dnd4eXqDhIWGh4iJipKTlJWWl5iZmqKjpKWmp6ipqrKztLW2t7i5usLDxMXGx8jJytLT1NXW19jZ2uHi4+Tl5ufo6erx8vP09fb3+Pn6/9oACAEBAAA/AItPsOnFf//Z";

    /** A small real JPEG. */
    static byte[] jpeg() {
        return Base64.getDecoder().decode(JPEG);
    }

    static void write(String path, byte[] data) throws IOException {
        File f = new File(path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
    }

    /** The camera: a small JPEG at the path it was asked for; its bytes. */
    static byte[] jpeg(String path) throws IOException {
        byte[] data = jpeg();
        write(path, data);
        return data;
    }

    /** A small JPEG where the phone keeps pictures. */
    static File picture(String name) throws IOException {
        File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name + ".jpg");
        jpeg(f.getPath());
        return f;
    }

    /** Taps the picture trigger, chooses the album and hands back the pictures the way the album returns them: the album's intent. */
    static Intent pickFromAlbum(Activity a, View trigger, String... paths) {
        trigger.performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);  // 从手机图库中选择
        idle();
        Intent album = startedForResult(a, AlbumActivity.class);
        shadowOf(a).receiveResult(album, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("ImageList", new ArrayList<>(Arrays.asList(paths))));
        idle();
        return album;
    }

    /** The phone's part: runs the push service the app started after login, on a fresh connection, until the server sees the doctor online. */
    static void connectPush() throws Exception {
        Field connection = field(WebsocketService.class, "mConnection");
        ((WebSocketConnection) connection.get(null)).disconnect();
        connection.set(null, new WebSocketConnection());  // the connection is static: none left from another test
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(WebsocketService.class.getName(), started.getComponent().getClassName());
        push = Robolectric.buildService(WebsocketService.class, started).create().startCommand(0, 1);
        final int me = GetSharedMessage.getDoctor().userId;
        final String cookie = appCookie();
        waitFor("push connection", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "1".equals(ServerSide.call(cookie, "/dcdoctor/dcdoctorFind.do", "{\"userId\":" + me + "}")
                        .getAsJsonArray("data").get(0).getAsJsonObject().get("onLineState").getAsString());
            }
        });
    }
}
