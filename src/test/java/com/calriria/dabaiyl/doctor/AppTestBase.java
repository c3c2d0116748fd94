package com.calriria.dabaiyl.doctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.http.HttpHelper;
import com.calriria.dabaiyl.doctor.fragment.FragmentIndex;
import com.calriria.dabaiyl.doctor.ui.MainActivity;
import com.calriria.dabaiyl.doctor.utils.ExitApplication;
import com.calriria.dabaiyl.doctor.utils.ToastUtils;
import android.support.v4.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Callable;

import backend.ReplacementServer;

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
        clearStatic(com.calriria.dabaiyl.doctor.base.DoctorApplication.class, "dicDao");
        clearStatic(com.calriria.dabaiyl.doctor.http.ChatCache.class, "instance");
    }

    /** FragmentIndex's carousel timer outlives its test and would post into a later test's main looper. */
    @After
    public void stopCarousels() throws Exception {
        Field list = ExitApplication.class.getDeclaredField("activityList");
        list.setAccessible(true);
        Field timer = FragmentIndex.class.getDeclaredField("scheduledExecutorService");
        timer.setAccessible(true);
        for (Object a : (List<?>) list.get(ExitApplication.getInstance())) {
            if (!(a instanceof MainActivity)) continue;
            Fragment index = ((MainActivity) a).getSupportFragmentManager().findFragmentByTag("tag2");
            if (index != null) ((ScheduledExecutorService) timer.get(index)).shutdownNow();
        }
        ((List<?>) list.get(ExitApplication.getInstance())).clear();
    }

    static void clearStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the main looper (and lets Volley's and the other real threads work) until the condition holds. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting for " + what);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void waitForToast(final String text) {
        waitFor("toast " + text, new Callable<Boolean>() {
            public Boolean call() { return text.equals(toast()); }
        });
    }

    /** The phone's part: the next activity that {@code from} started, created and shown. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, final Class<T> expected) {
        final Intent[] intent = new Intent[1];
        final org.robolectric.shadows.ShadowActivity shadow = shadowOf(from);
        waitFor("start of " + expected.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() { return (intent[0] = shadow.getNextStartedActivity()) != null; }
        });
        assertTrue("started " + intent[0].getComponent(), intent[0].getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, intent[0]).setup().get();
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue("view shown", v != null);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the login screen and returns the main screen it opens. */
    public static com.calriria.dabaiyl.doctor.ui.MainActivity login(String phone, String password) {
        com.calriria.dabaiyl.doctor.ui.LoginActivity login = Robolectric.buildActivity(com.calriria.dabaiyl.doctor.ui.LoginActivity.class).setup().get();
        type(login, R.id.et_username, phone);
        type(login, R.id.et_password, password);
        click(login, R.id.ll_login);
        return next(login, com.calriria.dabaiyl.doctor.ui.MainActivity.class);
    }

    /** A registered doctor whose review the back office approved, logged in: the main screen. */
    public static com.calriria.dabaiyl.doctor.ui.MainActivity approvedDoctor(String phone) throws Exception {
        registerApproved(phone);
        return login(phone, password(phone));
    }
}
