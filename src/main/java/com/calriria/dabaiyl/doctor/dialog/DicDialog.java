/*
 * Shows a list of SysDicSon dictionary entries in a titled dialog and hands the tapped entry to
 * DicListener before closing. The constructor stores dicTag and the list before calling init,
 * which builds the adapter and picks the title from the tag.
 */
package com.calriria.dabaiyl.doctor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.adapter.DicAdapter;
import com.calriria.dabaiyl.doctor.entity.SysDicSon;

import java.util.List;

public class DicDialog extends Dialog implements AdapterView.OnItemClickListener {
    private Context context;

    /**
     * A numeric string from "1" to "26" that selects the title; any other value gives an empty
     * title, and a null tag makes the switch throw.
     */
    private String dicTag;
    private ListView listView;
    private DicListener dicListener;
    private List<SysDicSon> dicList;

    public DicDialog(Context context, String dicTag,List<SysDicSon> dicList, DicListener dicListener) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.dicTag = dicTag;
        this.dicList = dicList;
        this.dicListener = dicListener;
        init();
    }

    /**
     * Uses the same dialog_dic layout as AddressDialog, with DicAdapter showing the entries.
     */
    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_dic, null);
        listView = (ListView) view.findViewById(R.id.lv_dic);
        listView.setOnItemClickListener(this);
        setContentView(view);
        DicAdapter dicAdapter = new DicAdapter(context,dicList);
        listView.setAdapter(dicAdapter);

        String title = "";
        // Tags 1 to 20 name medical departments, and 21 to 26 name other pick lists: sex, doctor
        // title, rejection reason, cancellation reason, photo category and transfer bank; for
        // example "9" titles the dialog 眼科 (ophthalmology).
        switch (dicTag){
            case "1":
                title = "大科室";
                break;
            case "2":
                title = "内科";
                break;
            case "3":
                title = "外科";
                break;
            case "4":
                title = "妇产科";
                break;
            case "5":
                title = "儿科";
                break;
            case "6":
                title = "神经内科";
                break;
            case "7":
                title = "肿瘤科";
                break;
            case "8":
                title = "中医和中西医结合科";
                break;
            case "9":
                title = "眼科";
                break;
            case "10":
                title = "耳鼻喉头颈科";
                break;
            case "11":
                title = "口腔科";
                break;
            case "12":
                title = "急诊科";
                break;
            case "13":
                title = "麻醉疼痛科";
                break;
            case "14":
                title = "重症医学科";
                break;
            case "15":
                title = "皮肤性病科";
                break;
            case "16":
                title = "全科医学";
                break;
            case "17":
                title = "放疗科";
                break;
            case "18":
                title = "其他临床科学";
                break;
            case "19":
                title = "辅助科室";
                break;
            case "20":
                title = "其他";
                break;
            case "21":
                title = "性别";
                break;
            case "22":
                title = "医师职称";
                break;
            case "23":
                title = "拒绝原因";
                break;
            case "24":
                title = "取消原因";
                break;
            case "25":
                title = "照片分类";
                break;
            case "26":
                title = "转账银行";
                break;
        }
        TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
        tv_dialog_title.setText(title);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes dicList, the list the adapter was given.
        SysDicSon son = dicList.get(position);
        dicListener.onDic(son);
        this.dismiss();
    }

    /**
     * Receives the chosen entry; the dialog dismisses itself right after the call.
     */
    public interface DicListener {
        void onDic(SysDicSon icdModel);
    }

}
