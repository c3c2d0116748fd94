/*
 * Lists invited doctors in a list view, showing each one's name, hospital and department. Rows are
 * recycled through a view holder stored as the row tag. Department text is looked up in the
 * dictionary DAO from the doctor's big-department and department codes.
 */
package com.calriria.dabaiyl.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.base.DoctorApplication;
import com.calriria.dabaiyl.doctor.db.SysDicDao;
import com.calriria.dabaiyl.doctor.entity.DcDoctor;
import com.calriria.dabaiyl.doctor.entity.SysDicSon;
import com.calriria.dabaiyl.doctor.utils.DicUtils;

import java.util.List;

/**
 * Function:邀请记录adapter
 */
public class InviteAdapter extends BaseAdapter {

    private Context context;
    private List<DcDoctor> dcdoctorList;
    public InviteAdapter(Context context, List<DcDoctor> dcdoctorList) {
        this.context = context;
        this.dcdoctorList = dcdoctorList;

    }

    @Override
    public int getCount() {

        return dcdoctorList.size();
    }

    @Override
    public Object getItem(int i) {
        return dcdoctorList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The item id is simply the position.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // A new placeholder SysDicSon is made on every call, so a recycled row never keeps a
        // previous doctor's department when the current doctor lacks codes.
        SysDicDao dicDao = DoctorApplication.getDicDao();
        SysDicSon workDep = new SysDicSon();
        SysDicSon workTitle = new SysDicSon();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_invite, null);
            ItemInViteLayout viewHolder = new ItemInViteLayout(convertView);
            convertView.setTag(viewHolder);
        }
        ItemInViteLayout viewHolder = (ItemInViteLayout) convertView.getTag();
        DcDoctor dcdoctor = dcdoctorList.get(i);
        // The lookup runs only when both codes are present; otherwise the placeholder's text is
        // shown as is.
        if (dcdoctor.workBigDep != null && dcdoctor.workDep != null) {
            workDep = dicDao.getName(dcdoctor.workBigDep, dcdoctor.workDep);
        }
        // Set directly, without DicUtils.isNull as used for the name and hospital.
        viewHolder.tv_doctor_dep.setText(workDep.text);
        viewHolder.tv_doctor_name.setText(DicUtils.isNull(dcdoctor.userName));
        viewHolder.tv_doctor_org.setText(DicUtils.isNull(dcdoctor.workOrg));

        return convertView;
    }


    class ItemInViteLayout {
        public ItemInViteLayout(View view) {
            tv_doctor_name= (TextView) view.findViewById(R.id.tv_doctor_name);
            tv_doctor_org= (TextView) view.findViewById(R.id.tv_doctor_org);
            tv_doctor_dep= (TextView) view.findViewById(R.id.tv_doctor_dep);

        }
        TextView  tv_doctor_dep, tv_doctor_org, tv_doctor_name;
    }
}
