/*
 * Drives the app's launch and login screens under Robolectric against the test server inherited
 * from AppTestBase, checking where each start leads. Tests build a fresh WelcomeActivity and
 * follow the activity it starts with next, so routing depends on the stored launch marker, any
 * stored login and the version the server publishes. The update tests publish version 2 and put
 * version 1 back in a finally block, so a failed assertion still leaves the server offering no
 * update. One test works on the dictionary DAO directly instead of a screen.
 */
package com.calriria.dabaiyl.doctor;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.calriria.dabaiyl.doctor.base.DoctorApplication;
import com.calriria.dabaiyl.doctor.db.SysDicDao;
import com.calriria.dabaiyl.doctor.dialog.DownloadDialog;
import com.calriria.dabaiyl.doctor.entity.SysDicMain;
import com.calriria.dabaiyl.doctor.entity.SysDicSon;
import com.calriria.dabaiyl.doctor.fragment.FragmentIndex;
import com.calriria.dabaiyl.doctor.ui.GuideActivity;
import com.calriria.dabaiyl.doctor.ui.LoginActivity;
import com.calriria.dabaiyl.doctor.ui.MainActivity;
import com.calriria.dabaiyl.doctor.ui.WelcomeActivity;
import com.calriria.dabaiyl.doctor.utils.SharedPreferencesTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.concurrent.ScheduledExecutorService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 launch and J2 log in. */
public class LaunchAndLoginTest extends AppTestBase {

    @Test
    public void firstLaunchShowsGuideThenLoginAndStoredSessionGoesToMain() throws Exception {
        // On a first launch the welcome screen must hand over to the guide, whose start button
        // then leads to login.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        GuideActivity guide = next(welcome, GuideActivity.class);
        click(guide, R.id.btn_guide_start);
        next(guide, LoginActivity.class);

        // Registering and logging in stores the session that the second launch below relies on.
        registerDoctor("13900000001", "secret1");
        login("13900000001", "secret1");
        // a second launch with the stored marker and a live session goes straight to the main screen
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        next(again, MainActivity.class);
    }

    @Test
    public void storedMarkerWithoutDoctorGoesToLoginAndAForcedUpdateMustBeTaken() throws Exception {
        // Storing the current version code as the launch marker skips the guide, and with no
        // doctor logged in the welcome screen must route to login.
        SharedPreferencesTools.setSPMessage("isFrist", DoctorApplication.getAppVersionCode());
        next(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), LoginActivity.class);

        // Version 2 with the forced flag is newer than the app, so the next welcome screen should
        // offer a download dialog.
        server.publishVersion(2, true);
        try {
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            // The dialog appears only after the version check answers, hence polling rather than
            // asserting right away.
            waitFor("the download prompt", () -> ShadowDialog.getLatestDialog() instanceof DownloadDialog);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_cancel).performClick();
            idle();
            // a forced update that is turned down closes the app instead of going on to login
            assertTrue(welcome.isFinishing());
            // No activity may be started after the refusal, not even login.
            assertNull(shadowOf(welcome).getNextStartedActivity());
        } finally {
            server.publishVersion(1, false);
        }
    }

    @Test
    public void anAcceptedOptionalUpdateOpensTheDownloadOverLogin() throws Exception {
        server.publishVersion(2, false);
        try {
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            waitFor("the download prompt", () -> ShadowDialog.getLatestDialog() instanceof DownloadDialog);
            // Confirming an optional update starts an ACTION_VIEW intent for the download, and the
            // welcome screen still routes to login afterwards.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
            idle();
            // the download page opens on top; the user comes back to the login screen
            assertEquals(Intent.ACTION_VIEW, shadowOf(welcome).getNextStartedActivity().getAction());
            sentToLogin(welcome);
        } finally {
            server.publishVersion(1, false);
        }
    }

    @Test
    public void mainScreenLeavesOtherKeysToThePhoneAndStopsItsCarouselWhenClosed() throws Exception {
        registerDoctor("13900000003", "secret3");
        LoginActivity login = loginScreen();
        type(login, R.id.et_username, "13900000003");
        type(login, R.id.et_password, "secret3");
        click(login, R.id.ll_login);
        ActivityController<MainActivity> main = nextController(login, MainActivity.class);
        // False means the main screen did not consume the volume key, leaving it to the system.
        assertFalse(main.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        Fragment index = main.get().getSupportFragmentManager().findFragmentByTag("tag2");
        // The carousel executor is a private field of FragmentIndex, read by reflection through
        // the base class helper so it can still be checked after the activity is gone.
        ScheduledExecutorService carousel = (ScheduledExecutorService) field(FragmentIndex.class, "scheduledExecutorService").get(index);
        // Driving the controller through pause, stop and destroy must end with the executor shut
        // down.
        main.pause().stop().destroy();
        assertTrue(carousel.isShutdown());
    }

    @Test
    public void aDictionaryLoadThatFailsLeavesTheDatabaseUsable() throws Exception {
        SysDicDao dao = DoctorApplication.getDicDao();
        SysDicMain noEntries = new SysDicMain();
        noEntries.dicKey = "98";
        // A main entry whose dicsonList was never set makes insertDic report false.
        assertFalse(dao.insertDic(Collections.singletonList(noEntries)));
        // the next launch loads the dictionary again
        SysDicMain titles = new SysDicMain();
        titles.dicKey = "99";
        SysDicSon title = new SysDicSon();
        title.dicSonId = "9901";
        title.dicKey = "99";
        title.id = "1";
        title.text = "主任医师";
        titles.dicsonList = Collections.singletonList(title);
        // A complete entry inserted after the failed one must succeed, showing the failure left
        // the database usable; getName then finds the child by dictionary key 99 and id 1.
        assertTrue(dao.insertDic(Collections.singletonList(titles)));
        assertEquals("主任医师", dao.getName("99", "1").text);
    }

    @Test
    public void loginChecksFieldsAndPassword() throws Exception {
        registerDoctor("13900000002", "secret2");
        LoginActivity login = loginScreen();
        // Both fields are still empty, so this click only raises the empty-fields toast.
        click(login, R.id.ll_login);
        waitForToast("账号或密码不能为空！");
        type(login, R.id.et_username, "13900000002");
        type(login, R.id.et_password, "wrong");
        click(login, R.id.ll_login);
        waitForToast("用户名或密码错误");
        // A wrong password keeps the login screen open.
        assertTrue(!login.isFinishing());

        MainActivity main = login("13900000002", "secret2");
        assertNotNull(main);
        String cookie = appCookie();
        // The cookie is passed as the assertion message so a failure shows what was stored.
        assertTrue(cookie, cookie.startsWith("JSESSIONID="));
        assertEquals("13900000002", SharedPreferencesTools.getSPMessage("username"));
    }
}
