/*
 * Robolectric tests of the doctor app's case screens, run against a test server. Each test first
 * creates an approved doctor and a patient, and sometimes cases, colleagues or stored files, by
 * calling the server directly. It then opens the patient's case list from the main screen's
 * patient tab and clicks through the list, detail, insert form, consult and referral screens.
 * Results are checked through toasts and shown texts, and by reading back what the server saved
 * through its list endpoints. Two tests change the shared Api.baseUrl to cut the network and then
 * restore it, and two log the session out on the server.
 */
package com.calriria.dabaiyl.doctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.ui.MainActivity;
import com.calriria.dabaiyl.doctor.ui.NewZxConsultActivity;
import com.calriria.dabaiyl.doctor.ui.PaCaseHistoryInsertActivity;
import com.calriria.dabaiyl.doctor.ui.PaCaseHistoryActivity;
import com.calriria.dabaiyl.doctor.ui.PatientInfoActivity;
import com.calriria.dabaiyl.doctor.ui.ViewPagerActivity;
import com.calriria.dabaiyl.doctor.ui.ZxConsultInfoActivity;
import com.calriria.dabaiyl.doctor.widget.VoiceLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15 a patient's cases and one case, J16 add a case history, J17 delete a case, J18 referral. */
public class CaseHistoryTest extends AppTestBase {

    /** The patient tab's first patient opened: his case list, its header loaded. */
    static ActivityController<PaCaseHistoryActivity> casesOfFirstPatient(MainActivity main) {
        // Only row 0 is opened, so the calling test's patient must be listed first; every caller
        // adds exactly one patient for a doctor it has just created.
        clickRow(list(patientTab(main).getView(), R.id.lv_patients), 0);
        final ActivityController<PaCaseHistoryActivity> cases = nextController(main, PaCaseHistoryActivity.class);
        // The case list loads its patient asynchronously, so this waits until getPatient() is set.
        // Callers can then read cases.getPatient(), as the consult test does when it looks up the
        // saved case.
        waitFor("patient header", new Callable<Boolean>() {
            public Boolean call() { return cases.get().getPatient() != null; }
        });
        return cases;
    }

    @Test
    public void caseListAndCaseDetailShowTextsVoicePhotosAndConsults() throws Exception {
        // Within this file each test uses its own phone numbers, so the accounts and patients one
        // test creates do not mix with another's.
        MainActivity main = approvedDoctor("13700030011");
        colleague("13700030012");
        int patientId = addPatient(appCookie(), "赵六", "13800031011");
        byte[] voice = "m4a voice note 0011".getBytes(StandardCharsets.UTF_8);
        // The sound and the two photos are put in the object store first, under the paths the case
        // below refers to; the detail screen has to fetch them from there.
        putObject("mobile/sound/j15-0011.m4a", voice);
        putObject("mobile/image/j15-0011a.jpg", jpeg());
        putObject("mobile/image/j15-0011b.jpg", jpeg());
        // The case is created straight on the server with three texts, a symptom sound and two
        // photos of psType "case" and "inspect". data.caseId links the consult request below to
        // this case.
        int caseId = call("/pacasehistory/pacasehistoryInsert.do", "{\"patientId\":" + patientId + ",\"symptomText\":\"咳嗽两周\","
                + "\"processText\":\"肺部啰音\",\"diacrisisText\":\"肺炎\",\"symptomSound\":\"mobile/sound/j15-0011.m4a\",\"casePsList\":["
                + "{\"psPath\":\"mobile/image/j15-0011a.jpg\",\"psType\":\"case\"},{\"psPath\":\"mobile/image/j15-0011b.jpg\",\"psType\":\"inspect\"}]}")
                .getAsJsonObject("data").get("caseId").getAsInt();
        // A consult request to the colleague for this patient and case. Its pending state, 待确认,
        // then shows both on the case card and in the detail's consult records.
        int consultId = request(appCookie(), userId("13700030012"), new int[]{patientId, caseId});

        final PaCaseHistoryActivity cases = casesOfFirstPatient(main).get();
        final ListView lv = list(cases, R.id.lv_historys);
        waitFor("case card", new Callable<Boolean>() {
            public Boolean call() {
                return shown(lv, 0) != null && text(shown(lv, 0), R.id.btn_symptom).equals("咳嗽两周")
                        && text(shown(lv, 0), R.id.btn_diagnose).equals("肺炎");
            }
        });
        // The card shows the state of the consult made above.
        assertEquals("待确认", text(shown(lv, 0), R.id.tv_consultstate));

        clickRow(lv, 0);
        final PatientInfoActivity info = next(cases, PatientInfoActivity.class);
        final VoiceLayout symptomVoice = (VoiceLayout) info.findViewById(R.id.btn_symptom);
        // The two photos have different psTypes, so each of the counters number_img2 and
        // number_img3 reads " 1 张". A non-null file path on the symptom VoiceLayout means the
        // sound was downloaded.
        waitFor("case detail", new Callable<Boolean>() {
            public Boolean call() {
                return text(info, R.id.tv_symptom).equals("咳嗽两周") && text(info, R.id.tv_process).equals("肺部啰音")
                        && symptomVoice.getFilePath() != null
                        && text(info, R.id.number_img2).equals(" 1 张") && text(info, R.id.number_img3).equals(" 1 张");
            }
        });
        // The downloaded file holds exactly the bytes stored at the case's symptomSound path.
        assertArrayEquals(voice, Files.readAllBytes(Paths.get(symptomVoice.getFilePath())));
        // no voice note was recorded for the findings
        info.findViewById(R.id.btn_process).findViewById(R.id.img_play).performClick();
        // The case has no processSound, so playing the findings voice gives this toast instead of
        // sound.
        waitForToast("当前没有录音");

        GridView photos = (GridView) info.findViewById(R.id.lv_ps2);
        row(photos, 0).findViewById(R.id.img_ps).performClick();
        final ViewPagerActivity viewer = next(info, ViewPagerActivity.class);
        waitFor("photo fetched", new Callable<Boolean>() {
            // The viewer's progress view turning INVISIBLE is the sign that the photo download has
            // finished.
            public Boolean call() { return viewer.findViewById(R.id.progress).getVisibility() == View.INVISIBLE; }
        });

        // tv_record switches the detail to its consult records, which load into lv_zx_record.
        click(info, R.id.tv_record);
        final ListView records = list(info, R.id.lv_zx_record);
        waitForRows(records, 1);
        assertEquals("待确认", text(row(records, 0), R.id.tv_zx_record_state));
        clickRow(records, 0);
        Intent detail = shadowOf(info).getNextStartedActivity();
        assertEquals(ZxConsultInfoActivity.class.getName(), detail.getComponent().getClassName());
        // Tapping a record opens the consult's chat with the same consultId that the request
        // returned.
        assertEquals(consultId, detail.getIntExtra("consultId", 0));
    }

    /** Records a voice note on a VoiceLayout: the recorder writes {@code audio} (null: the user stops at once). */
    static void record(android.app.Activity a, int voiceId, byte[] audio) throws Exception {
        VoiceLayout voice = (VoiceLayout) a.findViewById(voiceId);
        voice.findViewById(R.id.img_record).performClick();
        // dialog() is taken to be the recorder dialog opened by the img_record click just before.
        android.app.Dialog recorder = dialog();
        if (audio != null) {
            // The bytes go to the path the VoiceLayout chose for this recording, so that file is
            // what the form later uploads.
            Files.write(Paths.get(voice.getFilePath()), audio);
            Thread.sleep(150); // the recorder keeps notes of 0.1 s and more
        }
        // Ending at once, with audio null, gives a recording under 0.1 s. The form rejects it and
        // clears the VoiceLayout's path, as the form-check test asserts.
        recorder.findViewById(R.id.btn_record_end).performClick();
        idle();
    }

    @Test
    public void addCaseWithTextsVoiceAndPhotoUploadsAndSavesIt() throws Exception {
        MainActivity main = approvedDoctor("13700030013");
        int patientId = addPatient(appCookie(), "孙七", "13800031013");
        ActivityController<PaCaseHistoryActivity> casesScreen = casesOfFirstPatient(main);
        final PaCaseHistoryActivity cases = casesScreen.get();
        click(cases, R.id.btn_insert);
        PaCaseHistoryInsertActivity form = next(cases, PaCaseHistoryInsertActivity.class);
        // An empty form is submitted first, so the first required field, the chief complaint, is
        // reported.
        click(form, R.id.btn_insert_pacasehistory);
        waitForToast("请填写主诉！");
        type(form, R.id.et_symptom, "胸闷一周");
        type(form, R.id.et_process, "心率90");
        type(form, R.id.et_diagnose, "心肌炎待排，请会诊");
        type(form, R.id.et_otherCheckText, "心电图正常");
        byte[] voice = "m4a voice note 0013".getBytes(StandardCharsets.UTF_8);
        record(form, R.id.btn_symptom, voice);

        // a photo picked in the album
        File photo = picture("case0013");
        // The album pick fills the first cell of the lv_ps grid, and the counter then reads one
        // photo.
        pickFromAlbum(form, row((GridView) form.findViewById(R.id.lv_ps), 0).findViewById(R.id.img_ps), photo.getPath());
        assertEquals("已添加 1 张", text(form, R.id.number_img));

        click(form, R.id.btn_insert_pacasehistory);
        waitForToast("添加病历成功！");
        // A successful save closes the form.
        assertTrue(form.isFinishing());

        // Returning to the list screen makes it show the new case, which the wait below checks.
        backTo(casesScreen);
        final ListView lv = list(cases, R.id.lv_historys);
        waitFor("new case card", new Callable<Boolean>() {
            public Boolean call() {
                return shown(lv, 0) != null && text(shown(lv, 0), R.id.btn_symptom).equals("胸闷一周")
                        && text(shown(lv, 0), R.id.btn_otherCheckText).equals("心电图正常");
            }
        });
        // No consult has been made for this case, so its state reads 未咨询.
        assertEquals("未咨询", text(shown(lv, 0), R.id.tv_consultstate));

        // data[0] is read because this patient has just one case.
        JsonObject saved = call("/pacasehistory/pacasehistoryList.do", "{\"patientId\":" + patientId + "}").getAsJsonArray("data").get(0).getAsJsonObject();
        // The server keeps symptomText as an object-store key, and the object holds the typed
        // text.
        assertEquals("胸闷一周", new String(getObject(saved.get("symptomText").getAsString()), StandardCharsets.UTF_8));
        assertArrayEquals(voice, getObject(saved.get("symptomSound").getAsString()));
        JsonObject ps = saved.getAsJsonArray("casePsList").get(0).getAsJsonObject();
        assertEquals("case", ps.get("psType").getAsString());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), getObject(ps.get("psPath").getAsString()));
        // The server stamps the creator's user id (cuser), his phone as cname, and a creation
        // time.
        assertEquals(String.valueOf(userId("13700030013")), saved.get("cuser").getAsString());
        assertEquals("13700030013", saved.get("cname").getAsString());
        assertTrue(saved.has("ctime"));
    }

    @Test
    public void caseFormChecksFieldsAndShortRecordingsAndOpensConsult() throws Exception {
        MainActivity main = approvedDoctor("13700030014");
        addPatient(appCookie(), "周八", "13800031014");
        PaCaseHistoryActivity cases = casesOfFirstPatient(main).get();
        click(cases, R.id.btn_insert);
        PaCaseHistoryInsertActivity form = next(cases, PaCaseHistoryInsertActivity.class);
        type(form, R.id.et_symptom, "腹痛");
        // The form checks its fields in order: chief complaint, then findings, then diagnosis.
        // Each submit here is missing the next one.
        click(form, R.id.btn_insert_pacasehistory);
        waitForToast("请填写阳性体征未填写！");
        type(form, R.id.et_process, "右下腹压痛");
        click(form, R.id.btn_insert_pacasehistory);
        waitForToast("请填写初步诊断及会诊目的！");
        // A recording ended at once is refused and its path is cleared.
        record(form, R.id.btn_process, null);
        waitForToast("录音时间过短,请重新录音！");
        assertNull(((VoiceLayout) form.findViewById(R.id.btn_process)).getFilePath());

        // saved and handed on to a new consultation of this patient and case
        type(form, R.id.et_diagnose, "阑尾炎？");
        // btn_insert_zxconsult saves the case and hands on to NewZxConsultActivity. The case list
        // screen is finished along the way.
        click(form, R.id.btn_insert_zxconsult);
        NewZxConsultActivity consult = next(form, NewZxConsultActivity.class);
        assertEquals("周八", text(consult, R.id.tv_patient_name));
        assertTrue(cases.isFinishing());
        JsonObject saved = call("/pacasehistory/pacasehistoryList.do", "{\"patientId\":" + cases.getPatient().patientId + "}")
                .getAsJsonArray("data").get(0).getAsJsonObject();
        // The new consult screen receives the caseId of the case that was just saved.
        assertEquals(saved.get("caseId").getAsInt(), consult.getIntent().getIntExtra("caseId", 0));
        // The refused short recording was not uploaded, so the saved case has no processSound.
        assertFalse(saved.has("processSound"));
    }

    @Test
    public void deleteOwnCaseButNotAColleaguesOne() throws Exception {
        MainActivity main = approvedDoctor("13700030015");
        String colleague = colleague("13700030016");
        int patientId = addPatient(appCookie(), "吴九", "13800031015");
        // The doctor's own case is added first and the colleague's second, so the colleague's is
        // listed first.
        int own = addCase(appCookie(), patientId, "发热");
        addCase(colleague, patientId, "会诊补记");
        PaCaseHistoryActivity cases = casesOfFirstPatient(main).get();
        final ListView lv = list(cases, R.id.lv_historys);
        waitForRows(lv, 2);
        // newest first: the colleague's case, which only he may delete
        longPressRow(lv, 0);
        confirm("删除此病历？");
        waitForToast("只能删除自己创建的病历");
        // The refused delete leaves both cards in place.
        assertEquals(2, lv.getAdapter().getCount());

        // Row 1 is the doctor's own case.
        longPressRow(lv, 1);
        confirm();
        waitForToast("删除成功");
        assertEquals(1, lv.getAdapter().getCount());
        JsonArray left = call("/pacasehistory/pacasehistoryList.do", "{\"patientId\":" + patientId + "}").getAsJsonArray("data");
        assertEquals(1, left.size());
        // The case left on the server is not his own, so the deletion hit the right row.
        assertNotEquals(own, left.get(0).getAsJsonObject().get("caseId").getAsInt());
    }

    @Test
    public void referralFromCaseCardIsRecordedAndAFailedOneIsReported() throws Exception {
        MainActivity main = approvedDoctor("13700030017");
        int patientId = addPatient(appCookie(), "郑十", "13800031017");
        addCase(appCookie(), patientId, "骨折");
        PaCaseHistoryActivity cases = casesOfFirstPatient(main).get();
        final ListView lv = list(cases, R.id.lv_historys);
        waitFor("case card", new Callable<Boolean>() {
            public Boolean call() { return shown(lv, 0) != null; }
        });
        // ic_zhuanzhen on the card starts a referral, after a confirmation dialog.
        shown(lv, 0).findViewById(R.id.ic_zhuanzhen).performClick();
        confirm("确认发起转诊？");
        waitForToast("已发起转诊请求，后台工作人员将尽快处理，请保持手机畅通！");
        JsonObject referral = null;
        // The referral is found by the patient's phone; if several match, the last one wins.
        for (JsonObject r : server.referrals()) if ("13800031017".equals(r.get("patientTel").getAsString())) referral = r;
        assertEquals("郑十", referral.get("patientName").getAsString());
        assertEquals("13700030017", referral.get("fromDcTel").getAsString());
        // No target doctor is chosen, so toDcName is sent as 暂无.
        assertEquals("暂无", referral.get("toDcName").getAsString());

        // from the case detail, after the session ended on the server
        clickRow(lv, 0);
        final PatientInfoActivity info = next(cases, PatientInfoActivity.class);
        waitForText(info, R.id.tv_info, "郑十");
        // The session is ended on the server after the detail has loaded, so the referral request
        // from the detail fails and reports it.
        call("/sysusers/logout.do", "{}");
        click(info, R.id.btn_move_zxconsult);
        confirm();
        waitForToast("转诊请求失败，请稍候重试");
    }

    @Test
    public void caseSavedAfterANetworkDropKeepsItsPhoto() throws Exception {
        MainActivity main = approvedDoctor("13700030018");
        int patientId = addPatient(appCookie(), "钱一", "13800031018");
        PaCaseHistoryActivity cases = casesOfFirstPatient(main).get();
        click(cases, R.id.btn_insert);
        PaCaseHistoryInsertActivity form = next(cases, PaCaseHistoryInsertActivity.class);
        type(form, R.id.et_symptom, "头晕");
        type(form, R.id.et_process, "血压160/100");
        type(form, R.id.et_diagnose, "高血压");
        File photo = picture("case0018");
        pickFromAlbum(form, row((GridView) form.findViewById(R.id.lv_ps), 0).findViewById(R.id.img_ps), photo.getPath());
        // An unreachable base URL makes the first save fail with the network toast. The base URL
        // is restored before the second save.
        Api.baseUrl = server.baseUrl() + "/offline";
        click(form, R.id.btn_insert_pacasehistory);
        waitForToast("网络异常，请检查网络！");
        Api.baseUrl = server.baseUrl();
        click(form, R.id.btn_insert_pacasehistory);
        waitForToast("添加病历成功！");
        JsonObject saved = call("/pacasehistory/pacasehistoryList.do", "{\"patientId\":" + patientId + "}").getAsJsonArray("data").get(0).getAsJsonObject();
        JsonObject ps = saved.getAsJsonArray("casePsList").get(0).getAsJsonObject();
        // The photo picked before the failed attempt is still uploaded byte for byte on the retry.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), getObject(ps.get("psPath").getAsString()));
    }

    @Test
    public void withThePatientNotLoadedNoCaseFormConsultOrReferralStarts() throws Exception {
        approvedDoctor("13700030019");
        int[] pc = patientWithCase(appCookie(), "李二", "13800031019", "眩晕");
        call("/sysusers/logout.do", "{}"); // the patient's details fail to load
        // The case list is built directly with only a patientId extra, so its patient load meets
        // the expired session.
        PaCaseHistoryActivity cases = Robolectric.buildActivity(PaCaseHistoryActivity.class,
                new Intent().putExtra("patientId", pc[0])).setup().get();
        waitForToast("登录过期,请重新登录!");
        click(cases, R.id.btn_insert);
        // With no patient loaded, the insert button starts no activity.
        assertNull(shadowOf(cases).getNextStartedActivity());

        PatientInfoActivity info = Robolectric.buildActivity(PatientInfoActivity.class,
                new Intent().putExtra("patientId", pc[0]).putExtra("caseId", pc[1])).setup().get();
        waitForToast("登录过期,请重新登录!");
        // The latest dialog is noted before the clicks. Its identity afterwards shows that neither
        // referral nor consult opened a confirmation dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        click(info, R.id.btn_move_zxconsult);
        click(info, R.id.btn_insert_zxconsult);
        assertTrue(before == ShadowDialog.getLatestDialog());
        assertNull(shadowOf(info).getNextStartedActivity());
    }
}
