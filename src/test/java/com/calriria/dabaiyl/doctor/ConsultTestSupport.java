package com.calriria.dabaiyl.doctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.config.Constants;
import com.calriria.dabaiyl.doctor.config.GetSharedMessage;
import com.calriria.dabaiyl.doctor.dialog.EditTextDialog;
import com.calriria.dabaiyl.doctor.service.WebsocketService;
import com.calriria.dabaiyl.doctor.ui.MainActivity;
import com.calriria.dabaiyl.doctor.ui.ZxConsultInfoActivity;
import com.calriria.dabaiyl.doctor.utils.SharedPreferencesTools;
import com.websocket.WebSocketConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the consultation and payment tests: the other doctors' side through the server, lists and dialogs. */
public abstract class ConsultTestSupport extends AppTestBase {

    static String text(Activity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    static String text(View v, int id) {
        return String.valueOf(((TextView) v.findViewById(id)).getText());
    }

    static void waitForText(final Activity a, final int id, final String part) {
        waitFor(part, new Callable<Boolean>() {
            public Boolean call() { return text(a, id).contains(part); }
        });
    }

    static void waitForRows(final ListView lv, final int rows) {
        waitFor(rows + " rows", new Callable<Boolean>() {
            public Boolean call() { return lv.getAdapter() != null && lv.getAdapter().getCount() == rows; }
        });
    }

    /** The row view of a list position as the adapter binds it. */
    static View row(AbsListView lv, int position) {
        return lv.getAdapter().getView(position, null, lv);
    }

    static int rowWith(ListView lv, int id, String part) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (lv.getAdapter().getItem(i) != null && text(row(lv, i), id).contains(part)) return i;
        }
        throw new AssertionError("no row with " + part);
    }

    static void clickRow(AdapterView<?> lv, int position) {
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** Picks the entry with the text in the dictionary / address dialog shown last. */
    static void pick(int listId, String entry) {
        Dialog d = ShadowDialog.getLatestDialog();
        ListView lv = (ListView) d.findViewById(listId);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (textIn(row(lv, i)).contains(entry)) {
                clickRow(lv, i);
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    static String textIn(View v) {
        if (v instanceof TextView) return String.valueOf(((TextView) v).getText());
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) sb.append(textIn(g.getChildAt(i))).append(' ');
        }
        return sb.toString();
    }

    /** Confirms the yes/no dialog shown last (loading dialogs may come after it). */
    static void confirm() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof EditTextDialog && shown.get(i).isShowing()) {
                shown.get(i).findViewById(R.id.btn_dialog_confirm).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no question shown");
    }

    /** The phone's part for an activity the app started, keeping its controller (singleTask, results). */
    static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> expected) {
        return Robolectric.buildActivity(expected, started(from, expected)).setup();
    }

    /** The intent of the next activity the app started. */
    static Intent started(Activity from, Class<?> expected) {
        final Intent[] intent = new Intent[1];
        final ShadowActivity shadow = shadowOf(from);
        waitFor("start of " + expected.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() { return (intent[0] = shadow.getNextStartedActivity()) != null; }
        });
        assertTrue("started " + intent[0].getComponent(), intent[0].getComponent().getClassName().equals(expected.getName()));
        return intent[0];
    }

    /** Opens a bottom tab of the main screen and returns the view of its fragment (tag0..tag4). */
    static View tab(MainActivity main, int tabId, int index) {
        click(main, tabId);
        return main.getSupportFragmentManager().findFragmentByTag("tag" + index).getView();
    }

    static void clickIn(View v, int id) {
        v.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Lets the main looper's clock run (the app posts some reloads with a delay). */
    static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The phone's part for the push service the app starts: created with the stored session, on a fresh connection. */
    static ServiceController<WebsocketService> connectPush() throws Exception {
        Field f = WebsocketService.class.getDeclaredField("mConnection");
        f.setAccessible(true);
        ((WebSocketConnection) f.get(null)).disconnect();
        f.set(null, new WebSocketConnection());
        final ServiceController<WebsocketService> c =
                Robolectric.buildService(WebsocketService.class).create();
        final int me = GetSharedMessage.getDoctor().userId;
        final String cookie = SharedPreferencesTools.getSPMessage(Constants.COOKIE);
        waitFor("push connection", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "1".equals(ServerSide.call(cookie, "/dcdoctor/dcdoctorFind.do", "{\"userId\":" + me + "}")
                        .getAsJsonArray("data").get(0).getAsJsonObject().get("onLineState").getAsString());
            }
        });
        return c;
    }

    /** The consultation screen as a notification opens it. */
    static ZxConsultInfoActivity open(int consultId) {
        return Robolectric.buildActivity(ZxConsultInfoActivity.class,
                new Intent().putExtra("consultId", consultId)).setup().get();
    }

    /** A small picture in the phone's storage. */
    static String photo() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + System.nanoTime() + ".jpg");
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return f.getPath();
    }
}
