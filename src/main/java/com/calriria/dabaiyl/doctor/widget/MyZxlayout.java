/*
 * Renders one consultation request between two doctors inside a compound LinearLayout built from
 * myzxlayout, and turns taps on it into screen changes. setZxConsultInfo stores the record and its
 * direction and works out which party is the logged-in doctor. setId copies the patient, case and
 * recipient ids and wires the header rows. setConsultState then shows or hides sections by the
 * string consultState and that direction, and sets the title of the hosting ZxConsultInfoActivity.
 * For an incoming request awaiting confirmation it loads case, patient and doctor panels through
 * three asynchronous Api calls. The calls must run in that order: the later two read zxConsultInfo
 * and the copied ids, and onClick starts activities that receive the record as a serializable
 * extra.
 */
package com.calriria.dabaiyl.doctor.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.adapter.PaCaseHistoryPsAdapter;
import com.calriria.dabaiyl.doctor.base.BaseActivity;
import com.calriria.dabaiyl.doctor.base.DoctorApplication;
import com.calriria.dabaiyl.doctor.config.GetSharedMessage;
import com.calriria.dabaiyl.doctor.db.SysDicDao;
import com.calriria.dabaiyl.doctor.entity.DcDoctor;
import com.calriria.dabaiyl.doctor.entity.PaCaseHistory;
import com.calriria.dabaiyl.doctor.entity.PaCaseHistoryPs;
import com.calriria.dabaiyl.doctor.entity.PaPatient;
import com.calriria.dabaiyl.doctor.entity.SysDicSon;
import com.calriria.dabaiyl.doctor.entity.ZxConsultInfo;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.http.HttpHelper;
import com.calriria.dabaiyl.doctor.ui.CancelConsultActivity;
import com.calriria.dabaiyl.doctor.ui.ConsultationActivity;
import com.calriria.dabaiyl.doctor.ui.DcDoctorActivity;
import com.calriria.dabaiyl.doctor.ui.DcDoctorInfoActivity;
import com.calriria.dabaiyl.doctor.ui.NotAcceptConsultActivity;
import com.calriria.dabaiyl.doctor.ui.PaCaseHistoryActivity;
import com.calriria.dabaiyl.doctor.ui.PatientInfoActivity;
import com.calriria.dabaiyl.doctor.ui.PaymentActivity;
import com.calriria.dabaiyl.doctor.ui.ZxConsultInfoActivity;
import com.calriria.dabaiyl.doctor.utils.DateUtils;
import com.calriria.dabaiyl.doctor.utils.DicUtils;
import com.calriria.dabaiyl.doctor.utils.GsonTools;
import com.calriria.dabaiyl.doctor.utils.ToastUtils;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyZxlayout extends LinearLayout implements View.OnClickListener {
    private ZxConsultInfo zxConsultInfo;
    private Context context;
    private View view;
    private boolean isOut;
    /**
     * Filled by setZxConsultInfo; otherId is the extra passed when opening the other doctor's
     * profile, and myId is compared with fromDcId to decide whether the reassign buttons stay
     * visible.
     */
    public Integer myId, otherId;
    /**
     * getPaCase sorts the case attachments by psType: entries whose type is "case" go into psList
     * and feed the lv_ps grid, and every other type goes into psList2 for lv_ps2.
     */
    private List<PaCaseHistoryPs> psList = new ArrayList<PaCaseHistoryPs>();
    private List<PaCaseHistoryPs> psList2 = new ArrayList<PaCaseHistoryPs>();
    /**
     * userId always holds toDcId, whichever side this doctor is on; getDoctor reads it only when
     * isOut is true, so it then looks up the recipient.
     */
    private int patientId, caseId, userId;//用于跳转时的传参
    /**
     * Holds the last dictionary entry looked up by cancelZx for the denial type.
     */
    private SysDicSon son;
    private SysDicDao dicDao;

    /**
     * Both constructors run initView, so the child views exist whether the layout is inflated from
     * XML or created in code.
     */
    public MyZxlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public MyZxlayout(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public void initView() {
        // Inflating with this as root attaches the layout's children to this LinearLayout and
        // returns this same view, so view.findViewById and findViewById search the same tree.
        view = LayoutInflater.from(context).inflate(R.layout.myzxlayout, this);
        dicDao = DoctorApplication.getDicDao();
    }

    /**
     * Must run before setId and setConsultState, which both read zxConsultInfo; fromDcId must be
     * non-null because equals is called on it.
     */
    public void setZxConsultInfo(ZxConsultInfo zxConsultInfo, boolean isOut) {
        DcDoctor doctor = GetSharedMessage.getDoctor();
        this.zxConsultInfo = zxConsultInfo;
        this.isOut = isOut;
        // Example: logged-in userId 12, fromDcId 12, toDcId 30 gives myId 12 and otherId 30; for
        // userId 30 the values swap. If the doctor matches neither id, myId becomes toDcId.
        myId = zxConsultInfo.fromDcId.equals(doctor.userId) ? zxConsultInfo.fromDcId : zxConsultInfo.toDcId;
        otherId = zxConsultInfo.fromDcId.equals(doctor.userId) ? zxConsultInfo.toDcId : zxConsultInfo.fromDcId;
    }

    /**
     * Must run before the header rows are tapped and before showZxCase fetches data, because
     * getPatient and onClick use patientId and caseId, which stay 0 until this copy.
     */
    public void setId() {
        patientId = zxConsultInfo.patientId;
        caseId = zxConsultInfo.caseId;
        userId = zxConsultInfo.toDcId;

        findViewById(R.id.layout_head_case).setOnClickListener(this);
        findViewById(R.id.layout_head_patient).setOnClickListener(this);
        findViewById(R.id.layout_head_doctor).setOnClickListener(this);
    }

    // 设置咨询状态
    public void setConsultState() {
        // Starts from a fixed baseline (header shown, state, buttons, cancel panel, case panel,
        // close time and chat list hidden), which each state case then partly reveals. Views not
        // listed here keep whatever visibility they already had.
        findViewById(R.id.layout_zx_head).setVisibility(VISIBLE);
        findViewById(R.id.layout_zx_state).setVisibility(GONE);
        findViewById(R.id.btn_pay).setVisibility(GONE);
        findViewById(R.id.btn_cancel).setVisibility(GONE);
        findViewById(R.id.layout_cancel).setVisibility(GONE);
        findViewById(R.id.layout_case).setVisibility(GONE);
        findViewById(R.id.tv_close_time).setVisibility(GONE);
        findViewById(R.id.lv_chart_data).setVisibility(GONE);//隐藏聊天记录列表

        // The listener is attached in every state, but the button is only made visible for
        // outgoing requests in states "2" and "3".
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        // info becomes the toolbar title and stays "未知" for any code the switches do not know;
        // zxstate stays null unless states "5" or "7" set it, which later hides tv_zx_state.
        String info = "未知";
        String zxstate = null;
        // States "4" and "7" format endTime with this pattern; Timestamp.valueOf needs the JDBC
        // form yyyy-[m]m-[d]d hh:mm:ss[.f...] and throws IllegalArgumentException on anything
        // else.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        // isOut true is the request this doctor sent. A switch on a String calls equals on it, so
        // a null consultState throws NullPointerException.
        if (isOut) {    //我的咨询
            switch (zxConsultInfo.consultState) {
                case "1"://未咨询
                    info = "未咨询";
                    break;
                case "2"://待确认
                    info = "待确认";
                    ((TextView) findViewById(R.id.tv_zx_state_info)).setText("专家将会对患者的病历进行确认，\n然后才能判断是否可以接受咨询。\n请耐心等待");
                    findViewById(R.id.layout_zx_state_info).setVisibility(VISIBLE);
                    findViewById(R.id.btn_cancel).setVisibility(VISIBLE);
                    break;
                case "3"://待支付
                    info = "待支付";
                    findViewById(R.id.layout_zx_state_info).setVisibility(VISIBLE);
                    // Waiting for payment only offers the sender the pay and cancel buttons; the
                    // recipient side just shows a waiting message.
                    isPay();
                    break;
                case "5"://正在咨询
                    info = "正在咨询";
                    zxstate = "请在确认病情后，及时填写会诊单";
                    findViewById(R.id.lv_chart_data).setVisibility(VISIBLE);
                    findViewById(R.id.layout_zx_state_info).setVisibility(GONE);
                    break;
                case "4": {//已会诊
                    info = "已会诊";
                    findViewById(R.id.lv_chart_data).setVisibility(VISIBLE);
                    findViewById(R.id.tv_close_time).setVisibility(VISIBLE);
                    ((TextView) findViewById(R.id.tv_close_time)).setText("关闭截止时间：" + sdf.format(Timestamp.valueOf(zxConsultInfo.endTime)) + "，如有疑问或者建议，请在截止日前详询对方。");
                    break;
                }
                case "6"://已拒绝
                    info = "已拒绝";
                    // Rejected and cancelled share the reason panel; cancelZx chooses the
                    // dictionary group and label from the state code.
                    cancelZx();
                    break;
                case "7"://到期关闭
                    info = "已关闭";
                    zxstate = "当前咨询已到期关闭";
                    findViewById(R.id.lv_chart_data).setVisibility(VISIBLE);
                    findViewById(R.id.tv_close_time).setVisibility(VISIBLE);
                    ((TextView) findViewById(R.id.tv_close_time)).setText("关闭截止时间：" + sdf.format(Timestamp.valueOf(zxConsultInfo.endTime)) + "，如有疑问或者建议，请在截止日前详询对方。");
                    // The reassign button for an expired request. The sender check at the end of setConsultState hides it again if this
                    // doctor did not send the request.
                    findViewById(R.id.btn_reset1).setVisibility(VISIBLE);
                    findViewById(R.id.btn_reset1).setOnClickListener(this);
                    break;
                case "8"://已取消
                    info = "已取消";
                    cancelZx();
                    break;
                default:
                    break;
            }
        } else {    //指定我的

            // Incoming side: the request was addressed to this doctor.
            switch (zxConsultInfo.consultState) {
                case "1"://未咨询
                    info = "未咨询";
                    break;
                case "2"://待确认
                    info = "待确认";
                    findViewById(R.id.layout_zx_state).setVisibility(GONE);
                    // Only this case loads the full case, the patient and the sending doctor from
                    // the server, and it hides the header to show the accept/reject case panel
                    // instead.
                    showZxCase();
                    break;
                case "3"://待支付
                    info = "待支付";
                    ((TextView) findViewById(R.id.tv_zx_state_info)).setText("对方未支付，请耐心等待对方支付。");
                    findViewById(R.id.layout_zx_state_info).setVisibility(VISIBLE);
                    break;
                case "5"://正在咨询
                    info = "正在咨询";
                    zxstate = "请在确认病情后，及时填写会诊单";
                    findViewById(R.id.lv_chart_data).setVisibility(VISIBLE);
                    findViewById(R.id.layout_zx_state).setVisibility(VISIBLE);
                    findViewById(R.id.layout_zx_state_info).setVisibility(GONE);
                    break;
                case "6"://已拒绝
                    info = "已拒绝";
                    cancelZx();
                    break;
                case "4": {//已会诊
                    info = "已会诊";
                    findViewById(R.id.lv_chart_data).setVisibility(VISIBLE);
                    findViewById(R.id.tv_close_time).setVisibility(VISIBLE);
                    ((TextView) findViewById(R.id.tv_close_time)).setText("关闭截止时间：" + sdf.format(Timestamp.valueOf(zxConsultInfo.endTime)) + "，如有疑问或者建议，请在截止日前详询对方。");
                    break;
                }
                case "7": {//到期关闭
                    info = "到期关闭";
                    zxstate = "当前咨询已到期关闭";
                    ((TextView) findViewById(R.id.tv_close_time)).setText("关闭截止时间：" + sdf.format(Timestamp.valueOf(zxConsultInfo.endTime)) + "，如有疑问或者建议，请在截止日前详询对方。");
                    findViewById(R.id.tv_close_time).setVisibility(VISIBLE);
                    findViewById(R.id.lv_chart_data).setVisibility(VISIBLE);
                    break;
                }
                case "8"://已取消
                    info = "已取消";
                    cancelZx();
                    break;
                default:
                    break;
            }
        }

        // Only states "5" and "7" set zxstate, so the extra state line shows only for a running or
        // expired consultation.
        if (zxstate == null) {
            findViewById(R.id.tv_zx_state).setVisibility(GONE);
        } else {
            findViewById(R.id.tv_zx_state).setVisibility(VISIBLE);
        }
        ((TextView) findViewById(R.id.tv_zx_state)).setText(zxstate);
        ((ZxConsultInfoActivity) context).setToolbar(info);

        findViewById(R.id.layout_head_consultation).setOnClickListener(this);//查看会诊单

        // Example: logged-in doctor 30 on a request with fromDcId 12 gets myId 30, which differs
        // from 12, so both reassign buttons are hidden even when cancelZx or state "7" showed
        // them.
        if (!zxConsultInfo.fromDcId.equals(myId)) {
            findViewById(R.id.btn_reset).setVisibility(GONE);
            findViewById(R.id.btn_reset1).setVisibility(GONE);
        }
    }

    /**
     * 获取消息列表
     */
    public ListView getListview() {
        // The chat list is only visible in states "4", "5" and "7"; the host fills it through this
        // reference.
        return (ListView) view.findViewById(R.id.lv_chart_data);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        // Every intent carries type "zxconsult"; the screens that act on the request itself
        // receive the whole record under "zxConsultInfo".
        int id = view.getId();
        Intent intent = new Intent();
        intent.putExtra("type", "zxconsult");
        Bundle bundle = new Bundle();
        switch (id) {
            case R.id.btn_cancel://取消咨询
                intent.setClass(context, CancelConsultActivity.class);
                bundle.putSerializable("zxConsultInfo", zxConsultInfo);
                intent.putExtras(bundle);
                context.startActivity(intent);
                break;
            case R.id.btn_reset://重新指定专家
                intent.setClass(context, DcDoctorActivity.class);
                bundle.putSerializable("zxConsultInfo", zxConsultInfo);
                intent.putExtras(bundle);
                context.startActivity(intent);
                break;
            case R.id.btn_no://不接受
                intent.setClass(context, NotAcceptConsultActivity.class);
                bundle.putSerializable("zxConsultInfo", zxConsultInfo);
                intent.putExtras(bundle);
                context.startActivity(intent);
                break;
            case R.id.btn_yes://接受
                acceptConsult();
                break;
            case R.id.layout_head_case://案例详情
                intent.setClass(context, PatientInfoActivity.class);
                intent.putExtra("patientId", patientId);
                intent.putExtra("caseId", caseId);
                context.startActivity(intent);
                break;
            case R.id.layout_head_patient://病历内容
                intent.setClass(context, PaCaseHistoryActivity.class);
                intent.putExtra("patientId", patientId);
                context.startActivity(intent);
                break;
            case R.id.layout_head_doctor://对方个人详情
                intent.setClass(context, DcDoctorInfoActivity.class);
                // otherId comes from setZxConsultInfo, so the profile opened is always the other
                // party's, whichever side sent the request.
                intent.putExtra("userId", otherId);
                context.startActivity(intent);
                break;
            case R.id.layout_head_consultation://会诊单详情
                // The consultation sheet opens for states "4" and "7" on either side and for "5"
                // only on the incoming side. Example: isOut true with state "5" shows the toast,
                // isOut false with "5" opens ConsultationActivity, and state "3" on either side
                // shows the toast.
                if (zxConsultInfo.consultState.equals("4")
                        || zxConsultInfo.consultState.equals("5")
                        || zxConsultInfo.consultState.equals("7")) {
                    if (zxConsultInfo.consultState.equals("5") && isOut) {
                        ToastUtils.shortToast("专家尚未填写会诊单，请您耐心等待。");
                    } else {
                        intent.setClass(context, ConsultationActivity.class);
                        intent.putExtra("isOut", isOut);
                        intent.putExtra("patientId", patientId);
                        intent.putExtra("caseId", caseId);
                        bundle.putSerializable("zxConsultInfo", zxConsultInfo);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                } else
                    ToastUtils.shortToast("专家尚未填写会诊单，请您耐心等待。");
                break;
            case R.id.btn_pay://支付
                intent.setClass(context, PaymentActivity.class);
                bundle.putSerializable("zxConsultInfo", zxConsultInfo);
                intent.putExtras(bundle);
                context.startActivity(intent);
                break;
            case R.id.btn_reset1://重新指定专家
                intent.setClass(context, DcDoctorActivity.class);
                bundle.putSerializable("zxConsultInfo", zxConsultInfo);
                intent.putExtras(bundle);
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 接受会诊
     */
    private void acceptConsult() {
        ((BaseActivity) context).showDialog(Api.api_acceptConsult);
        // On success the state is changed locally to "3" (waiting for payment) and a new
        // ZxConsultInfoActivity is started with the updated record; this view is not redrawn. A
        // failure only closes the dialog and shows nothing.
        Api.api_acceptConsult(zxConsultInfo, new HttpHelper.Listener() {
            @Override
            public void onSuccess(JSONObject object) throws JSONException {
                ((BaseActivity) context).hideDialog();
                Intent intent = new Intent(context, ZxConsultInfoActivity.class);
                Bundle bundle = new Bundle();
                zxConsultInfo.consultState = "3";
                bundle.putSerializable("zxConsultInfo", zxConsultInfo);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }

            @Override
            public void onFail(String error) {
                ((BaseActivity) context).hideDialog();
            }
        });
    }

    /**
     * 获取患者信息
     */
    private void getPatient() {
        // Reads the patientId field copied in setId, not zxConsultInfo directly; failures are
        // ignored and leave the patient panel unchanged.
        Api.api_papatientFind(patientId, new HttpHelper.Listener() {
            @Override
            public void onSuccess(JSONObject object) throws JSONException {
                List<PaPatient> pList = GsonTools.jsonToT(object.getString("data"), new TypeToken<List<PaPatient>>() {
                }.getType());
                // Only the first entry is used; an empty list leaves the panel as laid out.
                if (pList.size() >= 1) {
                    PaPatient patient = pList.get(0);
                    // patientSexId "1" selects the male picture and any other value the girl
                    // picture; a null id throws NullPointerException here.
                    if (patient.patientSexId.equals("1"))
                        ((ImageView) findViewById(R.id.img_patient_head)).setImageResource(R.mipmap.ic_picture);
                    else
                        ((ImageView) findViewById(R.id.img_patient_head)).setImageResource(R.mipmap.ic_picture_girl);
                    String info = "患者：" + DicUtils.isNull(patient.patientName)
                            + "\n年龄：" + DateUtils.getAge(patient.patientBirthDate)
                            + "\n性别：" + DicUtils.getGender(patient.patientSexId);
                    ((TextView) view.findViewById(R.id.tv_patient_info)).setText(info);
                }
            }

            @Override
            public void onFail(String error) {
            }
        });
    }

    /**
     * 获取他的信息
     */
    private void getDoctor() {
        // Always picks the other party: the recipient (userId, which is toDcId) when this doctor
        // sent the request, else the sender. showZxCase runs only on the incoming side, so that
        // call path uses fromDcId.
        int id;
        if (isOut)
            id = userId;
        else
            id = zxConsultInfo.fromDcId;
        Api.api_dcdoctorFind(id, new HttpHelper.Listener() {
            @Override
            public void onSuccess(JSONObject object) throws JSONException {
                List<DcDoctor> dList = GsonTools.jsonToT(object.getString("data"), new TypeToken<List<DcDoctor>>() {
                }.getType());
                if (dList.size() >= 1) {
                    DcDoctor doctor_other = dList.get(0);
                    // The department name is looked up only when both department fields are
                    // present; otherwise a new empty SysDicSon is used, and the department line
                    // shows its default text.
                    SysDicSon facultySon = new SysDicSon();
                    if (doctor_other.workBigDep != null && doctor_other.workDep != null)
                        facultySon = dicDao.getName(doctor_other.workBigDep, doctor_other.workDep);
                    ((OssImageView) view.findViewById(R.id.img_doctor_head)).setImageOSS(doctor_other.headImg);//图像
                    String info = "医生：" + doctor_other.userName + "\n医院：" + doctor_other.workOrg + "\n科室：" + facultySon.text;
                    ((TextView) view.findViewById(R.id.tv_doctor_info)).setText(info);
                }
            }

            @Override
            public void onFail(String error) {
            }
        });
    }

    /**
     * 获取病历信息
     */
    private void getPaCase() {
        ((ZxConsultInfoActivity) context).showProgressLoading();
        // Uses the ids on zxConsultInfo directly; the progress indicator is dismissed on both
        // success and failure, but on success only when the parse below does not throw first.
        Api.api_pacasehistoryFind(zxConsultInfo.patientId, zxConsultInfo.caseId, new HttpHelper.Listener() {
            @Override
            public void onSuccess(JSONObject object) throws JSONException {
                ((ZxConsultInfoActivity) context).dismissProgressLoading();
                List<PaCaseHistory> lists = GsonTools.jsonToT(object.getString("data"), new TypeToken<List<PaCaseHistory>>() {
                }.getType());
                if (lists.size() >= 1) {
                    ((TextView) findViewById(R.id.tv_zx_type)).setText(DicUtils.getConsultType(Integer.parseInt(zxConsultInfo.consultType)));
                    ((TextView) findViewById(R.id.tv_zx_price)).setText("咨询价格：" + zxConsultInfo.consultPrice);
                    PaCaseHistory paCaseHistory = lists.get(0);
                    ((OssTextView) findViewById(R.id.tv_symptom)).setTextOSS(paCaseHistory.symptomText);
                    ((OssTextView) findViewById(R.id.tv_process)).setTextOSS(paCaseHistory.processText);
                    ((OssTextView) findViewById(R.id.tv_diagnose)).setTextOSS(paCaseHistory.diacrisisText);

                    VoiceLayout symptom = (VoiceLayout) findViewById(R.id.btn_symptom);
                    VoiceLayout process = (VoiceLayout) findViewById(R.id.btn_process);
                    VoiceLayout diagnose = (VoiceLayout) findViewById(R.id.btn_diagnose);

                    // The three voice controls are put into playback mode before their recordings
                    // are set, so the case can be listened to but not re-recorded.
                    symptom.isRecord(false);
                    process.isRecord(false);
                    diagnose.isRecord(false);

                    symptom.setOssPath(paCaseHistory.symptomSound);
                    process.setOssPath(paCaseHistory.processSound);
                    diagnose.setOssPath(paCaseHistory.diacrisisSound);
                    // Attachments are split before any grid is built, and a grid is only set up
                    // when its list is non-empty, so an empty group leaves its GridView as laid
                    // out.
                    if (paCaseHistory.casePsList != null) {
                        for (int i = 0; i < paCaseHistory.casePsList.size(); i++) {
                            PaCaseHistoryPs p = paCaseHistory.casePsList.get(i);
                            if (p.psType.equals("case"))
                                psList.add(p);
                            else
                                psList2.add(p);
                        }
                    }

                    if (psList.size() != 0)
                        setGridView(psList);
                    if (psList2.size() != 0)
                        setGridView2(psList2);
                }
            }

            @Override
            public void onFail(String error) {
                ((ZxConsultInfoActivity) context).dismissProgressLoading();
            }
        });
    }

    /**
     * 主要症状加载图片
     */
    private void setGridView(List<PaCaseHistoryPs> list) {
        // Lays the pictures out as one horizontal row: the width is size × (100 + 4) dp and each
        // column is 100 dp. Example: 3 items at density 2.0 give 3 × 104 × 2 = 624 px wide with
        // 200 px columns, while the 2 px spacing is not scaled by density.
        int size = list.size();
        int lengthItem = 100;
        int padding = 2;
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int gridviewWidth = (int) (size * (lengthItem + 4) * density);
        int itemWidth = (int) (lengthItem * density);

        LayoutParams params = new LayoutParams(gridviewWidth,
                LayoutParams.FILL_PARENT);
        GridView gridView = (GridView) findViewById(R.id.lv_ps);
        gridView.setLayoutParams(params);
        gridView.setColumnWidth(itemWidth);
        gridView.setHorizontalSpacing(padding);
        gridView.setNumColumns(size);

        // The adapter is built in "look" mode with true as the last argument; setGridView2 is the
        // same apart from the target grid lv_ps2 and false there.
        PaCaseHistoryPsAdapter adapter = new PaCaseHistoryPsAdapter(context, list, "look", true);
        gridView.setAdapter(adapter);
    }

    /**
     * Same layout arithmetic as setGridView, applied to the non-"case" attachments in lv_ps2.
     */
    private void setGridView2(List<PaCaseHistoryPs> list) {
        int size = list.size();
        int lengthItem = 100;
        int padding = 2;
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int gridviewWidth = (int) (size * (lengthItem + 4) * density);
        int itemWidth = (int) (lengthItem * density);

        LayoutParams params = new LayoutParams(gridviewWidth,
                LayoutParams.FILL_PARENT);
        GridView gridView = (GridView) findViewById(R.id.lv_ps2);
        gridView.setLayoutParams(params);
        gridView.setColumnWidth(itemWidth);
        gridView.setHorizontalSpacing(padding);
        gridView.setNumColumns(size);

        PaCaseHistoryPsAdapter adapter = new PaCaseHistoryPsAdapter(context, list, "look", false);
        gridView.setAdapter(adapter);
    }

    /**
     * 待支付
     */
    private void isPay() {
        // Both buttons are shown, but only pay gets a listener here; cancel was wired at the start
        // of setConsultState.
        findViewById(R.id.btn_pay).setVisibility(VISIBLE);
        findViewById(R.id.btn_cancel).setVisibility(VISIBLE);

        findViewById(R.id.btn_pay).setOnClickListener(this);
    }

    /**
     * 已取消或已拒绝
     */
    private void cancelZx() {
        // The denial text box is disabled so the stored reason is shown read-only.
        findViewById(R.id.layout_cancel).setVisibility(VISIBLE);
        findViewById(R.id.et_denialText).setEnabled(false);
        findViewById(R.id.layout_zx_state_info).setVisibility(GONE);

        if (zxConsultInfo.denialType != null) {//有取消类型
            // The denial type is resolved against dictionary group "24" for a cancelled request
            // (state "8") and "23" otherwise, that is, for a rejected one.
            if (zxConsultInfo.consultState.equals("8"))
                son = dicDao.getName("24", zxConsultInfo.denialType);
            else
                son = dicDao.getName("23", zxConsultInfo.denialType);
            ((TextView) findViewById(R.id.tv_denialType)).setText(son.text);
        }

        if (zxConsultInfo.denialText != null) {//取消描述
            findViewById(R.id.et_denialText).setEnabled(false);
            ((OssEditText) findViewById(R.id.et_denialText)).setTextOSS(zxConsultInfo.denialText);
        }
        // The voice control is switched to playback even when there is no recording, so it cannot
        // be used to record on this screen.
        VoiceLayout layout = ((VoiceLayout) findViewById(R.id.layout_denialSound));
        layout.isRecord(false);//播放模式
        if (zxConsultInfo.denialSound != null) {//取消录音
            layout.setOssPath(zxConsultInfo.denialSound);
        }

        // Only cancelled requests relabel the reason heading; rejected ones keep the label from
        // the layout.
        if (zxConsultInfo.consultState.equals("8"))
            ((TextView) findViewById(R.id.tv_reason)).setText("取消原因");


        // The sender can reassign the request. The sender check at the end of setConsultState can still hide this
        // afterwards.
        if (isOut) {//我的请求
            findViewById(R.id.btn_reset).setVisibility(VISIBLE);//重新指定
        } else {
            findViewById(R.id.btn_reset).setVisibility(GONE);
        }

        // The listener is attached even when the button is hidden; clicks can only happen while it
        // is visible.
        findViewById(R.id.btn_reset).setOnClickListener(this);
    }

    /**
     * 展示病历，用于指定
     * 待确认
     */
    private void showZxCase() {
        // Swaps the header for the case panel, then starts three independent requests whose
        // callbacks may finish in any order; each fills only its own panel.
        findViewById(R.id.layout_case).setVisibility(VISIBLE);
        findViewById(R.id.layout_zx_head).setVisibility(GONE);

        getPaCase();
        getDoctor();
        getPatient();

        // Accept sends the request directly through acceptConsult, while reject opens
        // NotAcceptConsultActivity to collect a reason.
        findViewById(R.id.btn_yes).setOnClickListener(this);
        findViewById(R.id.btn_no).setOnClickListener(this);
    }
}
