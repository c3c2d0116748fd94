package com.calriria.dabaiyl.doctor;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.calriria.dabaiyl.doctor.adapter.ExpertAdapter;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.ui.CancelConsultActivity;
import com.calriria.dabaiyl.doctor.ui.ConsultationActivity;
import com.calriria.dabaiyl.doctor.ui.DcDoctorActivity;
import com.calriria.dabaiyl.doctor.ui.DcDoctorInfoActivity;
import com.calriria.dabaiyl.doctor.ui.MainActivity;
import com.calriria.dabaiyl.doctor.ui.NewZxConsultActivity;
import com.calriria.dabaiyl.doctor.ui.NotAcceptConsultActivity;
import com.calriria.dabaiyl.doctor.ui.PaCaseHistoryActivity;
import com.calriria.dabaiyl.doctor.ui.PatientActivity;
import com.calriria.dabaiyl.doctor.ui.ZxConsultInfoActivity;
import com.calriria.dabaiyl.doctor.utils.SharedPreferencesTools;
import com.calriria.dabaiyl.doctor.widget.MyViewPager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19 find a doctor, J20 start, J21 track, J22 accept/refuse, J23 cancel a consultation, J28 its opinion. */
public class ConsultationTest extends AppTestBase {

    /** The refuse / cancel form: sent without a reason it asks for one; then the reason and its text are sent. */
    static void giveReason(Activity form, String reason, String text) {
        click(form, R.id.btn_submit);
        confirm();
        waitForToast("您未选择原因，请选择。");
        click(form, R.id.layout_denialType);
        pick(reason);
        type(form, R.id.et_denialText, text);
        click(form, R.id.btn_submit);
        confirm();
    }

    @Test
    public void findDoctorBySearchAndFiltersAndOpenProfile() throws Exception {
        colleague("13700040101", "甄检甲", "东城示例医院", "110000", "110100", "2", "201", "1");
        colleague("13700040102", "甄检乙", "南京示例医院", "320000", "320100", "3", "301", "2");
        MainActivity main = approvedDoctor("13700040103");
        call(cookieOf("13700040103"), "/dcdoctor/dcDoctorSave.do", "{\"userName\":\"甄检丙\"}");

        click(main, R.id.tv_fragment_patient);
        DcDoctorActivity doctors = next(main, DcDoctorActivity.class);
        ListView lv = (ListView) doctors.findViewById(R.id.lv_doctors);
        loaded();
        type(doctors, R.id.et_search, "甄检");
        click(doctors, R.id.tv_search);
        waitForRows(lv, 3 + 1);
        // the doctor's own row: the button refuses
        int own = rowWith(lv, R.id.tv_doctor_name, "甄检丙");
        row(lv, own).findViewById(R.id.btn_mashanghuizhen).performClick();
        waitForToast("不能向自己发起咨询，请选择其他医师！");
        clickRow(lv, own);
        DcDoctorInfoActivity self = next(doctors, DcDoctorInfoActivity.class);
        waitForText(self, R.id.doctorinfo, "甄检丙");
        ShadowToast.reset();
        click(self, R.id.btn_submit);
        waitForToast("不能向自己发起咨询，请选择其他医师！");

        click(doctors, R.id.ll_workTitle);
        pick("主任医师");
        waitForRows(lv, 1 + 1);
        click(doctors, R.id.img_clean_worktitle);
        waitForRows(lv, 3 + 1);
        click(doctors, R.id.ll_address);
        pick("江苏省");
        pick("南京市");
        waitForRows(lv, 1 + 1);
        assertEquals("甄检乙", text(row(lv, 0), R.id.tv_doctor_name));
        click(doctors, R.id.img_clean_address);
        waitForRows(lv, 3 + 1); // else the list filtered by address still has the one row the next wait expects
        click(doctors, R.id.ll_dep);
        pick("内科");
        pick("心血管内科");
        waitForRows(lv, 1 + 1);

        clickRow(lv, 0);
        DcDoctorInfoActivity info = next(doctors, DcDoctorInfoActivity.class);
        waitForText(info, R.id.doctorinfo, "甄检甲  主任医师\n东城示例医院\n心血管内科");
        assertEquals("100元", text(info, R.id.tv_price_zx));
        assertEquals("审核通过", text(info, R.id.tv_checkState));
        assertEquals("离线", text(info, R.id.tv_onlineState));
        click(info, R.id.btn_submit);
        waitForToast("该医生处于离线状态，暂时不可咨询。");
    }

    @Test
    public void startConsultationGathersDoctorPatientAndCase() throws Exception {
        String expert = colleague("13700040201", "甄始甲", "东城示例医院", "110000", "110100", "2", "201", "1");
        call(expert, "/dcdoctor/consultStateUpd.do", "{\"begOrderState\":\"1\"}");
        MainActivity main = approvedDoctor("13700040202");
        patientWithCase(cookieOf("13700040202"), "甄患者", "13700040299", "胸闷");

        click(main, R.id.tv_fragment_patient);
        DcDoctorActivity doctors = next(main, DcDoctorActivity.class);
        ListView lv = (ListView) doctors.findViewById(R.id.lv_doctors);
        loaded();
        type(doctors, R.id.et_search, "甄始甲");
        click(doctors, R.id.tv_search);
        waitForRows(lv, 1 + 1);
        clickRow(lv, 0);
        DcDoctorInfoActivity info = next(doctors, DcDoctorInfoActivity.class);
        waitForText(info, R.id.doctorinfo, "甄始甲");
        click(info, R.id.btn_submit);
        ActivityController<NewZxConsultActivity> form = nextController(info, NewZxConsultActivity.class);
        NewZxConsultActivity newZx = form.get();
        assertEquals("甄始甲", text(newZx, R.id.tv_doctor_name));
        click(newZx, R.id.btn_submit);
        waitForToast("请先选择患者或要咨询的医生");

        // the patient and the case come from their screens back to the same (singleTask) form
        click(newZx, R.id.null_patient);
        form.pause().stop();
        PatientActivity patients = next(newZx, PatientActivity.class);
        ListView lp = (ListView) patients.findViewById(R.id.lv_patients);
        waitForRows(lp, 1 + 1);
        clickRow(lp, 0);
        PaCaseHistoryActivity cases = next(patients, PaCaseHistoryActivity.class);
        waitForText(cases, R.id.tv_info, "甄患者");
        ListView lc = (ListView) cases.findViewById(R.id.lv_historys);
        waitForRows(lc, 1);
        row(lc, 0).findViewById(R.id.ic_zhixun).performClick();
        form.newIntent(started(cases, NewZxConsultActivity.class)).restart().resume();
        assertEquals("甄患者", text(newZx, R.id.tv_patient_name));
        assertTrue(patients.isFinishing() && cases.isFinishing() && doctors.isFinishing());

        click(newZx, R.id.btn_submit);
        waitForToast("发起咨询成功！");
        ZxConsultInfoActivity detail = next(newZx, ZxConsultInfoActivity.class);
        waitForText(detail, R.id.tv_toolbar, "待确认");
        int consultId = (Integer) detail.getZxConsultInfo().consultId;
        assertEquals("2", consult(expert, consultId).get("consultState").getAsString());
        assertTrue(pushed(expert, 3, consultId));
    }

    @Test
    public void trackSentAndReceivedByStateWithUnreadBadge() throws Exception {
        String expert = colleague("13700040301", "甄跟甲", "东城示例医院", "110000", "110100", "2", "201", "1");
        MainActivity main = approvedDoctor("13700040302");
        String me = cookieOf("13700040302");
        int[] mine = patientWithCase(me, "甄跟患", "13700040398", "头痛");
        int waiting = request(me, userId("13700040301"), mine);
        int toPay = request(me, userId("13700040301"), mine);
        call(expert, "/zxconsultinfo/acceptConsult.do", "{\"consultId\":" + toPay + "}");
        int incoming = request(expert, userId("13700040302"), patientWithCase(expert, "甄跟客", "13700040397", "咳嗽"));

        View out = tab(main, R.id.layout_zxconsult_out, 1);
        ListView lv = list(out, R.id.lv_zxconsult);
        waitFor("empty 咨询中", () -> out.findViewById(R.id.tv_null).getVisibility() == View.VISIBLE);
        clickIn(out, R.id.tv_zx_3);
        waitForRows(lv, 1 + 1);
        clickRow(lv, 1); // the footer row opens nothing
        assertEquals(toPay, (int) ((com.calriria.dabaiyl.doctor.entity.ZxConsultInfo) lv.getAdapter().getItem(0)).consultId);
        assertEquals("甄跟甲", text(row(lv, 0), R.id.tv_doctor_name));
        clickIn(out, R.id.tv_zx_history);
        waitFor("history", () -> lv.getAdapter().getCount() == 2
                && ((com.calriria.dabaiyl.doctor.entity.ZxConsultInfo) lv.getAdapter().getItem(0)).consultId == waiting);
        ZxConsultInfoActivity detail = openConsult(main, lv, 0, "待确认");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_cancel).getVisibility());

        // the received tab; a chat message pushed while the list shows raises the unread badge
        connectPush();
        View in = tab(main, R.id.layout_zxconsult_in, 3);
        ListView li = list(in, R.id.lv_zxconsult);
        clickIn(in, R.id.tv_zx_history);
        waitForRows(li, 1 + 1);
        assertEquals("甄跟甲", text(row(li, 0), R.id.tv_doctor_name));
        later(100);
        assertEquals(View.INVISIBLE, li.getChildAt(0).findViewById(R.id.tv_badge).getVisibility());
        call(expert, "/zxconsultmeshis/sendMes.do", "{\"consultId\":" + incoming + ",\"fileType\":1,\"mes\":\"在吗\",\"mesPath\":\"mobile/txt/nogc1.txt\"}");
        waitFor("badge", () -> "1".equals(SharedPreferencesTools.getSPMessage("consultId_Number" + incoming)));
        later(300);
        waitFor("badge shown", () -> li.getChildAt(0).findViewById(R.id.tv_badge).getVisibility() == View.VISIBLE);
        assertEquals("1", text(li.getChildAt(0), R.id.tv_badge));
        openConsult(main, li, 0, "待确认");
        assertEquals("0", SharedPreferencesTools.getSPMessage("consultId_Number" + incoming));
        // a message for the request on screen (no chat there yet), then one for the other: only the other's count rises
        call(expert, "/zxconsultmeshis/sendMes.do", "{\"consultId\":" + incoming + ",\"fileType\":1,\"mes\":\"还在吗\",\"mesPath\":\"mobile/txt/nogc2.txt\"}");
        call(expert, "/zxconsultmeshis/sendMes.do", "{\"consultId\":" + waiting + ",\"fileType\":1,\"mes\":\"好的\",\"mesPath\":\"mobile/txt/nogc3.txt\"}");
        waitFor("other badge", () -> "1".equals(SharedPreferencesTools.getSPMessage("consultId_Number" + waiting)));
        assertEquals("0", SharedPreferencesTools.getSPMessage("consultId_Number" + incoming));
    }

    @Test
    public void receiverRefusesWithReasonAndAcceptsAnother() throws Exception {
        String asker = colleague("13700040401", "甄拒甲", "东城示例医院", "110000", "110100", "2", "201", "1");
        MainActivity main = approvedDoctor("13700040402");
        int[] pc = patientWithCase(asker, "甄拒患", "13700040498", "心悸");
        int refused = request(asker, userId("13700040402"), pc);
        int accepted = request(asker, userId("13700040402"), pc);

        View in = tab(main, R.id.layout_zxconsult_in, 3);
        ListView li = list(in, R.id.lv_zxconsult);
        clickIn(in, R.id.tv_zx_history);
        waitForRows(li, 2 + 1);
        clickRow(li, 1);
        ZxConsultInfoActivity detail = next(main, ZxConsultInfoActivity.class);
        assertEquals(refused, (int) detail.getZxConsultInfo().consultId);
        // the receiver sees the case, the requester and the patient before deciding
        waitForText(detail, R.id.tv_symptom, "心悸");
        waitForText(detail, R.id.tv_doctor_info, "甄拒甲");
        waitForText(detail, R.id.tv_patient_info, "甄拒患");
        click(detail, R.id.btn_no);
        NotAcceptConsultActivity refuse = next(detail, NotAcceptConsultActivity.class);
        giveReason(refuse, "非本人专业领域", "建议转心内科");
        waitForToast("拒绝咨询成功");
        assertTrue(refuse.isFinishing() && detail.isFinishing());
        assertEquals("6", consult(asker, refused).get("consultState").getAsString());
        assertTrue(pushed(asker, 3, refused));

        // reopened, the refusal shows its reason and its text (kept as an OSS text object)
        ZxConsultInfoActivity shown = openConsult(refused);
        waitForText(shown, R.id.tv_toolbar, "已拒绝");
        assertEquals("非本人专业领域", text(shown, R.id.tv_denialType));
        waitForText(shown, R.id.et_denialText, "建议转心内科");

        ZxConsultInfoActivity other = openConsult(accepted);
        waitForText(other, R.id.tv_doctor_info, "甄拒甲");
        click(other, R.id.btn_yes);
        ZxConsultInfoActivity toPay = next(other, ZxConsultInfoActivity.class);
        waitForText(toPay, R.id.tv_toolbar, "待支付");
        assertEquals("对方未支付，请耐心等待对方支付。", text(toPay, R.id.tv_zx_state_info));
        assertEquals("3", consult(asker, accepted).get("consultState").getAsString());
        assertTrue(pushed(asker, 3, accepted));
    }

    @Test
    public void requesterCancelsWithReasonThenRepicksExpert() throws Exception {
        String expert = colleague("13700040501", "甄消甲", "东城示例医院", "110000", "110100", "2", "201", "1");
        MainActivity main = approvedDoctor("13700040502");
        int id = request(cookieOf("13700040502"), userId("13700040501"), patientWithCase(cookieOf("13700040502"), "甄消患", "13700040598", "乏力"));

        View out = tab(main, R.id.layout_zxconsult_out, 1);
        ListView lv = list(out, R.id.lv_zxconsult);
        clickIn(out, R.id.tv_zx_history);
        waitForRows(lv, 1 + 1);
        ZxConsultInfoActivity detail = openConsult(main, lv, 0, "待确认");
        click(detail, R.id.btn_cancel);
        CancelConsultActivity cancel = next(detail, CancelConsultActivity.class);
        giveReason(cancel, "已联系其他医生", "患者已在本院就诊");
        waitForToast("取消咨询成功");
        assertTrue(cancel.isFinishing() && detail.isFinishing());
        assertEquals("8", consult(expert, id).get("consultState").getAsString());
        assertTrue(pushed(expert, 3, id));

        clickIn(out, R.id.tv_zx_history);
        waitFor("list reloaded", () -> "已取消".equals(text(row(lv, 0), R.id.tv_checkState)));
        ZxConsultInfoActivity cancelled = openConsult(main, lv, 0, "已取消");
        assertEquals("取消原因", text(cancelled, R.id.tv_reason));
        assertEquals("已联系其他医生", text(cancelled, R.id.tv_denialType));
        waitForText(cancelled, R.id.et_denialText, "患者已在本院就诊");
        click(cancelled, R.id.btn_reset);
        next(cancelled, DcDoctorActivity.class);
    }

    @Test
    public void expertWritesOpinionWithImageAndRequesterReadsIt() throws Exception {
        String asker = colleague("13700040601", "甄意甲", "东城示例医院", "110000", "110100", "2", "201", "1");
        String expert = colleague("13700040602");
        int id = running(asker, "13700040601", expert, userId("13700040602"), patientWithCase(asker, "甄意患", "13700040698", "咳血"));

        // the requester in state 5 is asked to wait
        MainActivity main = login("13700040601", "secret0601");
        ZxConsultInfoActivity waiting = openConsult(id);
        waitForText(waiting, R.id.tv_toolbar, "正在咨询");
        click(waiting, R.id.layout_head_consultation);
        waitForToast("专家尚未填写会诊单，请您耐心等待。");

        main = login("13700040602", "secret0602");
        View in = tab(main, R.id.layout_zxconsult_in, 3);
        ListView li = list(in, R.id.lv_zxconsult);
        waitForRows(li, 1 + 1);
        ZxConsultInfoActivity detail = openConsult(main, li, 0, "正在咨询");
        click(detail, R.id.layout_head_consultation);
        ConsultationActivity form = next(detail, ConsultationActivity.class);
        waitForText(form, R.id.tv_symptom, "咳血");
        click(form, R.id.btn_submit);
        confirm();
        waitForToast("请先填写会诊意见或上传会诊意见图片");
        type(form, R.id.et_consultation, "考虑支气管扩张，建议胸部CT");
        GridView images = (GridView) form.findViewById(R.id.lv_ps3);
        pickFromAlbum(form, row(images, 0).findViewById(R.id.img_ps), picture("opinion0602").getPath());
        assertEquals(2, images.getAdapter().getCount());
        click(form, R.id.btn_submit);
        confirm();
        waitFor("submitted", form::isFinishing);
        JsonObject done = consult(asker, id);
        assertEquals("4", done.get("consultState").getAsString());
        assertTrue(done.get("endTime").getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(pushed(asker, 3, id));

        // the requester reads the opinion back: text from its OSS object, the image from the opinion list
        login("13700040601", "secret0601");
        ZxConsultInfoActivity closed = openConsult(id);
        waitForText(closed, R.id.tv_toolbar, "已会诊");
        click(closed, R.id.layout_head_consultation);
        ConsultationActivity read = next(closed, ConsultationActivity.class);
        waitForText(read, R.id.et_consultation, "考虑支气管扩张，建议胸部CT");
        assertEquals(View.GONE, read.findViewById(R.id.btn_submit).getVisibility());
        GridView shownImages = (GridView) read.findViewById(R.id.lv_ps3);
        waitFor("opinion image", () -> shownImages.getAdapter().getCount() == 1);
    }

    /** J28: an opinion of pictures alone, with no text, is sent. */
    @Test
    public void expertSendsOpinionOfPicturesOnly() throws Exception {
        String asker = colleague("13700040611");
        String expert = colleague("13700040612");
        int id = running(asker, "13700040611", expert, userId("13700040612"), patientWithCase(asker, "甄图患", "13700040697", "胸痛"));
        login("13700040612", "secret0612");
        ZxConsultInfoActivity detail = openConsult(id);
        waitForText(detail, R.id.tv_toolbar, "正在咨询");
        click(detail, R.id.layout_head_consultation);
        ConsultationActivity form = next(detail, ConsultationActivity.class);
        waitForText(form, R.id.tv_symptom, "胸痛");
        GridView images = (GridView) form.findViewById(R.id.lv_ps3);
        pickFromAlbum(form, row(images, 0).findViewById(R.id.img_ps), picture("opinion0612").getPath());
        // the network drops on the first submit; the second sends the picture once
        Api.baseUrl = server.baseUrl() + "/offline";
        click(form, R.id.btn_submit);
        confirm();
        waitForToast("网络异常，请检查网络！");
        Api.baseUrl = server.baseUrl();
        click(form, R.id.btn_submit);
        confirm();
        waitFor("submitted", form::isFinishing);
        JsonObject done = consult(asker, id);
        assertEquals("4", done.get("consultState").getAsString());
        assertEquals(1, done.getAsJsonArray("consultOpinionImgList").size());
        assertArrayEquals(jpeg(), getObject(done.getAsJsonArray("consultOpinionImgList").get(0).getAsJsonObject().get("consultOpinionImage").getAsString()));
    }

    @Test
    public void homeCarouselAndDoctorListPages() throws Exception {
        for (int i = 10; i < 22; i++) colleague("137000408" + i, "甄页" + i, "示例医院", "110000", "110100", "2", "201", "3");
        MainActivity main = approvedDoctor("13700040801");
        MyViewPager carousel = (MyViewPager) main.findViewById(R.id.vp_expert);
        waitFor("carousel", () -> carousel.getAdapter() != null);
        View page = ((ExpertAdapter) carousel.getAdapter()).newView(0);
        String first = text(page, R.id.name1);
        page.findViewById(R.id.layout_expert1).performClick();
        DcDoctorInfoActivity info = next(main, DcDoctorInfoActivity.class);
        waitForText(info, R.id.doctorinfo, first);

        click(main, R.id.tv_fragment_patient);
        DcDoctorActivity doctors = next(main, DcDoctorActivity.class);
        ListView lv = (ListView) doctors.findViewById(R.id.lv_doctors);
        loaded();
        type(doctors, R.id.et_search, "甄页");
        click(doctors, R.id.tv_search);
        waitForRows(lv, 10 + 1);
        // scrolled to the footer, the next page is appended
        lv.setSelection(10);
        later(100);
        assertEquals(lv.getCount() - 1, lv.getLastVisiblePosition());
        doctors.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitForRows(lv, 12 + 1);
        assertEquals("甄页21", text(row(lv, 11), R.id.tv_doctor_name));
        clickRow(lv, 12); // the footer row opens nothing
        assertNull(shadowOf(doctors).getNextStartedActivity());
    }
}
