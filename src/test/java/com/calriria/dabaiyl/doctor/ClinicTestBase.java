package com.calriria.dabaiyl.doctor;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.config.Constants;
import com.calriria.dabaiyl.doctor.ui.MainActivity;
import com.calriria.dabaiyl.doctor.utils.SharedPreferencesTools;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the patient, case history and outpatient tests (jobs J13-J18, J29-J31). */
public abstract class ClinicTestBase extends AppTestBase {

    /** The logged-in doctor's own call to the server (another device of the same doctor, or the seed of a test). */
    static JsonObject call(String path, String json) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        c.setRequestProperty("Cookie", SharedPreferencesTools.getSPMessage(Constants.COOKIE));
        c.getOutputStream().write(json.getBytes("UTF-8"));
        JsonObject reply = JsonParser.parseString(new String(readAll(c.getInputStream()), "UTF-8")).getAsJsonObject();
        assertTrue(reply.toString(), reply.get("optFlag").getAsBoolean() || path.equals("/sysusers/logout.do"));
        return reply;
    }

    static int addPatient(String name, String tel) throws Exception {
        return call("/papatient/dcInsPapatient.do", "{\"patientName\":\"" + name + "\",\"patientTel\":\"" + tel
                + "\",\"patientSexId\":\"2\",\"patientBirthDate\":\"1980-05-06\"}").getAsJsonObject("data").get("patientId").getAsInt();
    }

    /** A case history the doctor wrote on another device (texts only). */
    static int addCase(int patientId, String symptom) throws Exception {
        return call("/pacasehistory/pacasehistoryInsert.do", "{\"patientId\":" + patientId + ",\"symptomText\":\"" + symptom
                + "\",\"processText\":\"体温38.5\",\"diacrisisText\":\"上呼吸道感染\"}").getAsJsonObject("data").get("caseId").getAsInt();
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
