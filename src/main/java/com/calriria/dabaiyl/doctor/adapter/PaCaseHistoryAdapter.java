/*
 * Supplies rows for a patient's case histories, each row holding both a card layout and a list
 * layout, with setIsList choosing which one shows. getView fills the date, hospital, department
 * resolved through SysDicDao, a colored consult-state badge, four text sections and, when the case
 * has photos, a one-row GridView backed by PaCaseHistoryPsAdapter and sized by setGridView. Two
 * buttons act on the host PaCaseHistoryActivity's patient: one opens NewZxConsultActivity for this
 * case, the other asks for confirmation and then builds and posts a referral through moveZxconsult
 * and referral. Several paths cast the context, so it must be that activity.
 */
package com.calriria.dabaiyl.doctor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.config.GetSharedMessage;
import com.calriria.dabaiyl.doctor.db.SysDicDao;
import com.calriria.dabaiyl.doctor.dialog.DialogUtils;
import com.calriria.dabaiyl.doctor.entity.DcDoctor;
import com.calriria.dabaiyl.doctor.entity.PaCaseHistory;
import com.calriria.dabaiyl.doctor.entity.PaPatient;
import com.calriria.dabaiyl.doctor.entity.SysDicSon;
import com.calriria.dabaiyl.doctor.entity.ZxConsultInfo;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.http.HttpHelper;
import com.calriria.dabaiyl.doctor.ui.NewZxConsultActivity;
import com.calriria.dabaiyl.doctor.ui.PaCaseHistoryActivity;
import com.calriria.dabaiyl.doctor.utils.DicUtils;
import com.calriria.dabaiyl.doctor.utils.ExitApplication;
import com.calriria.dabaiyl.doctor.utils.ToastUtils;
import com.calriria.dabaiyl.doctor.widget.OssTextView;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaCaseHistoryAdapter extends BaseAdapter {
    private Context context;
    private List<PaCaseHistory> paCaseHistoryList;
    private SysDicDao dicDao;

    /**
     * Starts false, so rows show the card layout until setIsList(true) is called.
     */
    private Boolean isList = false;

    public PaCaseHistoryAdapter(Context context, List<PaCaseHistory> patientList, SysDicDao dicDao, String type) {
        this.context = context;
        this.paCaseHistoryList = patientList;
        this.dicDao = dicDao;
    }

    @Override
    public int getCount() {
        return paCaseHistoryList.size();
    }

    @Override
    public Object getItem(int i) {
        return paCaseHistoryList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ItemPatientsLayout viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_pacasehistory, null);
            viewHolder = new ItemPatientsLayout(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ItemPatientsLayout) view.getTag();
        }

        final PaCaseHistory paCaseHistory = paCaseHistoryList.get(i);
        // The card date uses the yyyy.MM.dd form, while tv_date further down gets yyyy-MM-dd.
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        viewHolder.tv_time.setText(format.format(paCaseHistory.ctime) + "");
        viewHolder.tv_hospital.setText(paCaseHistory.workOrg);

        if (paCaseHistory.workDep != null) {
            // Two-step lookup: workBigDep is resolved under key "1", and the id of that entry then
            // serves as the parent under which workDep is resolved to its display text.
            SysDicSon name = dicDao.getName(dicDao.getName("1", paCaseHistory.workBigDep).id, paCaseHistory.workDep);
            viewHolder.tv_dep.setText(name.text);
        } else {
            viewHolder.tv_dep.setText("");
        }

        // Consult states "1" to "8" each get their own badge color. Any other state shows no badge
        // and no text.
        switch (paCaseHistory.consultState){
            case "1":
                viewHolder.tv_consultstate.setBackgroundResource(R.drawable.ic_state_grey);
                break;
            case "2":
                viewHolder.tv_consultstate.setBackgroundResource(R.drawable.ic_state_blue);
                break;
            case "3":
                viewHolder.tv_consultstate.setBackgroundResource(R.drawable.ic_state_yellow);
                break;
            case "4":
                viewHolder.tv_consultstate.setBackgroundResource(R.drawable.ic_state_green);
                break;
            case "5":
                viewHolder.tv_consultstate.setBackgroundResource(R.drawable.ic_state_green_light);
                break;
            case "6":
                viewHolder.tv_consultstate.setBackgroundResource(R.drawable.ic_state_pink);
                break;
            case "7":
                viewHolder.tv_consultstate.setBackgroundResource(R.drawable.ic_state_purple);
                break;
            case "8":
                viewHolder.tv_consultstate.setBackgroundResource(R.drawable.ic_state_red);
                break;
            default:
                viewHolder.tv_consultstate.setBackgroundResource(0);
                break;
        }
        // The label text comes from DicUtils.getConsultState, so consultState must parse as an
        // integer.
        viewHolder.tv_consultstate.setText(DicUtils.getConsultState(Integer.parseInt(paCaseHistory.consultState), true));

        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
        viewHolder.tv_create.setText("创建：" + (paCaseHistory.cname + "  " + paCaseHistory.workOrg));
        viewHolder.tv_date.setText(format2.format(paCaseHistory.ctime) + "");

        viewHolder.btn_symptom.setTextOSS(paCaseHistory.symptomText);
        viewHolder.btn_process.setTextOSS(paCaseHistory.processText);
        viewHolder.btn_otherCheckText.setTextOSS(paCaseHistory.otherCheckText);
        viewHolder.btn_diagnose.setTextOSS(paCaseHistory.diacrisisText);

        // Without a photo list the photo area is hidden. Otherwise a new PaCaseHistoryPsAdapter is
        // bound in "look" mode, where its tiles use setImageOSS and have no delete button, and the
        // grid is resized to the photo count.
        if (paCaseHistory.casePsList == null) {
            view.findViewById(R.id.layout_ps).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.layout_ps).setVisibility(View.VISIBLE);
            viewHolder.adapter = new PaCaseHistoryPsAdapter(context, paCaseHistory.casePsList, "look", true);
            viewHolder.lv_ps.setAdapter(viewHolder.adapter);
            setGridView(viewHolder, paCaseHistory);
        }


        // After the user confirms, the dialog listener runs moveZxconsult, which reads the same
        // patient from the activity.
        viewHolder.ic_zhuanzhen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the consult button below, it waits for the screen's patient to load.
                if (((PaCaseHistoryActivity) context).getPatient() == null) return;
                DialogUtils.showValidationDialog2(context, "确认发起转诊？","当前支持转诊到：\n    示例诊疗中心甲\n    示例诊疗中心乙", new DialogUtils.MessageListener() {
                    @Override
                    public void onMessage(String message) {
                        moveZxconsult();
                    }
                });
            }
        });
        // caseId is taken from this bind's final paCaseHistory, which is why a recycled row gets a
        // fresh listener tied to its current case.
        viewHolder.ic_zhixun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((PaCaseHistoryActivity) context).getPatient() == null) return;
                Intent intent = new Intent(context, NewZxConsultActivity.class);
                intent.putExtra("patient", ((PaCaseHistoryActivity) context).getPatient());
                intent.putExtra("caseId",paCaseHistory.caseId);
                context.startActivity(intent);
                ExitApplication.getInstance().exit2();
            }
        });

        // Both layouts exist in every row. Visibility is set on every bind so that recycled rows
        // follow the current isList value.
        if (isList) {
            view.findViewById(R.id.layout_listview).setVisibility(View.VISIBLE);
            view.findViewById(R.id.layout_cardview).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.layout_listview).setVisibility(View.GONE);
            view.findViewById(R.id.layout_cardview).setVisibility(View.VISIBLE);
        }
        return view;
    }


    /**
     * Only rows bound after the call pick up the change; rows already on screen keep their layout
     * until they are bound again.
     */
    public void setIsList(boolean isList) {
        this.isList = isList;
    }

    class ItemPatientsLayout {
        TextView tv_time;
        TextView tv_hospital;
        TextView tv_dep;
        TextView tv_consultstate;
        TextView tv_create;
        TextView tv_date;
        OssTextView btn_symptom;
        OssTextView btn_process;
        OssTextView btn_otherCheckText;
        OssTextView btn_diagnose;
        TextView ic_zhuanzhen;
        TextView ic_zhixun;
        GridView lv_ps;
        /**
         * Replaced by a new adapter on every bind of a case that has photos.
         */
        PaCaseHistoryPsAdapter adapter;

        public ItemPatientsLayout(View view) {
            tv_time = view.findViewById(R.id.tv_time);
            tv_hospital = view.findViewById(R.id.tv_hospital);
            tv_dep = view.findViewById(R.id.tv_dep);
            tv_consultstate = view.findViewById(R.id.tv_consultstate);
            tv_create = view.findViewById(R.id.tv_create);
            tv_date = view.findViewById(R.id.tv_date);
            btn_symptom = view.findViewById(R.id.btn_symptom);
            btn_process = view.findViewById(R.id.btn_process);
            btn_otherCheckText = view.findViewById(R.id.btn_otherCheckText);
            btn_diagnose = view.findViewById(R.id.btn_diagnose);
            ic_zhuanzhen = view.findViewById(R.id.ic_zhuanzhen);
            ic_zhixun = view.findViewById(R.id.ic_zhixun);
            lv_ps = view.findViewById(R.id.lv_ps);
        }
    }

    /**
     * Sizes the photo grid as a single horizontal row. Total width is count × (100 + 4) dp and
     * each column is 100 dp, both converted with the display density, which needs an Activity
     * context. Example: 3 photos at density 2.0 give 3 × 104 × 2 = 624 px total width, 200 px
     * columns and numColumns 3. The spacing of 2 is passed as raw pixels, unlike the widths.
     */
    private void setGridView(ItemPatientsLayout viewHolder, PaCaseHistory paCaseHistory) {
        if (paCaseHistory.casePsList != null) {
            int itemWidth = 100; // 每个图片的宽度
            int size = paCaseHistory.casePsList.size();

            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            float density = dm.density;// 屏幕密度

            int gridviewWidth = (int) (size * (itemWidth + 4) * density);// 计算出gridview的总宽度
            int item_width = (int) (itemWidth * density);// 每个图片的宽度 * 屏幕密度的像素比例

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    gridviewWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            viewHolder.lv_ps.setLayoutParams(params); // 设置GridView的总宽度

            viewHolder.lv_ps.setColumnWidth(item_width); // 每项的宽
            viewHolder.lv_ps.setHorizontalSpacing(2); // 每项图片的间隔边距
            viewHolder.lv_ps.setNumColumns(size); // 设置显示多少列
        }
    }

    /**
     * Builds the referral from the host activity's patient (name and phone) and the doctor
     * returned by GetSharedMessage.getDoctor(). The target doctor's name and phone are filled with
     * the fixed text 暂无 (none yet).
     */
    private void moveZxconsult() {
        ZxConsultInfo zxConsultInfo = new ZxConsultInfo();
        DcDoctor doctor = GetSharedMessage.getDoctor();
        PaPatient patient = ((PaCaseHistoryActivity) context).getPatient();
        zxConsultInfo.patientName = patient.patientName;
        zxConsultInfo.patientTel = patient.patientTel;
        zxConsultInfo.fromDcName = doctor.userName;
        zxConsultInfo.fromDcTel = doctor.userTel;
        zxConsultInfo.toDcName = "暂无";
        zxConsultInfo.toDcTel = "暂无";
        referral(zxConsultInfo);
    }

    /**
     * Shows the activity's progress dialog keyed by Api.api_referral, and both callbacks hide it
     * before their toast, so the dialog closes whether the call succeeds or fails. The success
     * toast says staff will handle the request and asks the doctor to stay reachable by phone.
     */
    private void referral(final ZxConsultInfo zxConsultInfo) {
        ((PaCaseHistoryActivity) context).showDialog(Api.api_referral);
        Api.api_referral(zxConsultInfo, new HttpHelper.Listener() {
            @Override
            public void onSuccess(JSONObject res) throws JSONException {
                ((PaCaseHistoryActivity) context).hideDialog();
                ToastUtils.longToast("已发起转诊请求，后台工作人员将尽快处理，请保持手机畅通！");
            }

            @Override
            public void onFail(String message) {
                ((PaCaseHistoryActivity) context).hideDialog();
                ToastUtils.shortToast("转诊请求失败，请稍候重试");
            }
        });
    }
}
