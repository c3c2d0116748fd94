package com.calriria.dabaiyl.doctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the patient, case history and outpatient tests (jobs J13-J18, J29-J31). */
public abstract class ClinicTestBase extends AppTestBase {

    /** A small real picture (PNG). */
    static byte[] png(int rgb) throws Exception {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 4; x++) for (int y = 0; y < 4; y++) img.setRGB(x, y, rgb);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Taps a form row that asks for its value in the edit dialog, types the value and confirms. */
    static void enter(Activity a, int rowId, String value) {
        click(a, rowId);
        ((TextView) dialog().findViewById(R.id.et_dialog_content)).setText(value);
        confirm();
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

    /** Like next(), keeping the activity's controller so the test can later bring the user back to it. */
    static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> expected) {
        final Intent[] intent = new Intent[1];
        final org.robolectric.shadows.ShadowActivity shadow = shadowOf(from);
        waitFor("start of " + expected.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() { return (intent[0] = shadow.getNextStartedActivity()) != null; }
        });
        assertTrue("started " + intent[0].getComponent(), intent[0].getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, intent[0]).setup();
    }

    /** The user comes back to an activity from the one above it. */
    static void backTo(ActivityController<?> c) {
        c.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row view the list shows on screen (null until laid out). */
    static View shown(AdapterView<?> lv, int position) {
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    static ListView list(View root, int id) {
        return (ListView) root.findViewById(id);
    }

    static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A row view of the list as the adapter draws it. */
    static View row(ListView lv, int position) {
        return lv.getAdapter().getView(position, null, lv);
    }

    static void tapRow(ListView lv, int position) {
        lv.performItemClick(row(lv, position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void longPressRow(ListView lv, int position) {
        AdapterView.OnItemLongClickListener l = lv.getOnItemLongClickListener();
        l.onItemLongClick(lv, row(lv, position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("dialog shown", d != null && d.isShowing());
        return d;
    }

    /** Answers the latest dialog with its confirm button (是 / 确定). */
    static void confirm() {
        dialog().findViewById(R.id.btn_dialog_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitForText(final View root, final int id, final String expected) {
        waitFor(expected, new Callable<Boolean>() {
            public Boolean call() { return expected.equals(text(root, id)); }
        });
    }
}
