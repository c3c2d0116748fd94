/*
 * Builds consultation rows from ZxConsultInfo entries, each with a date, the patient's name and
 * age, a state label, one of the two doctors and an unread badge. The isOut flag is fixed at
 * construction and chooses the side shown: true shows the to-doctor fields, false shows the
 * from-doctor fields. The flag is also passed to DicUtils.getConsultState for the label. The badge
 * count is read from SharedPreferencesTools by consultId on every getView, so changing that stored
 * value and refreshing the list updates the badge. Recycled rows reuse the ItemConsultsLayout
 * holder stored in the row's tag.
 */
package com.calriria.dabaiyl.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.entity.ZxConsultInfo;
import com.calriria.dabaiyl.doctor.utils.DateUtils;
import com.calriria.dabaiyl.doctor.utils.DicUtils;
import com.calriria.dabaiyl.doctor.utils.SharedPreferencesTools;
import com.calriria.dabaiyl.doctor.widget.BadgeView;
import com.calriria.dabaiyl.doctor.widget.OssImageView;

import java.util.List;

public class ZxConsultAdapter extends BaseAdapter {

    private List<ZxConsultInfo> infoList;
    private Context context;
    /**
     * True selects the toDc fields and the consultant-doctor caption; false selects the fromDc
     * fields and the inquiring-doctor caption.
     */
    private boolean isOut;

    public ZxConsultAdapter(Context context, List<ZxConsultInfo> infoList,boolean isOut) {
        this.context = context;
        this.infoList = infoList;
        this.isOut = isOut;
    }

    @Override
    public int getCount() {
        return infoList.size();
    }

    @Override
    public Object getItem(int position) {
        return infoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemConsultsLayout viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_zxconsults, null);
            viewHolder = new ItemConsultsLayout(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItemConsultsLayout) convertView.getTag();
        }
        ZxConsultInfo info = infoList.get(position);
        // ctime must not be null. Only the text before the first space is shown, so a value made
        // of a date part, a space and a time part shows just the date part; a value with no space
        // is shown whole.
        String[] strings = info.ctime.split(" ");
        viewHolder.tv_date.setText(strings[0]);

        viewHolder.tv_hz_name.setText(info.patientName);
        viewHolder.tv_hz_age.setText("" + DateUtils.getAge(info.patientBirthDate));

        // Only states "6", "7" and "8" get a label. Because the string checks come first, parseInt
        // only ever sees these digit strings and cannot throw here.
        if(info.consultState.equals("6")||info.consultState.equals("7")||info.consultState.equals("8")){

            viewHolder.tv_checkState.setText(DicUtils.getConsultState(Integer.parseInt(info.consultState),isOut));
        }else{
            // Clearing the text matters for recycled rows: otherwise a row would keep the label of
            // the entry it last showed.
            viewHolder.tv_checkState.setText(null);
        }

        // Both branches set all four views, so a recycled row never keeps the other side's doctor.
        if (isOut) {
            viewHolder.tv_workOrg.setText(info.toDcHospital);
            viewHolder.tv_doctor_name.setText(info.toDcName);
            viewHolder.img_head.setImageOSS(info.toDcHeadImg);
            viewHolder.tv_doctor.setText("会诊医生：");
        } else {
            viewHolder.tv_workOrg.setText(info.fromDcHospital);
            viewHolder.tv_doctor_name.setText(info.fromDcName);
            viewHolder.img_head.setImageOSS(info.fromDcHeadImg);
            viewHolder.tv_doctor.setText("问诊医生：");
        }

        // The key is "consultId_Number" followed by the consultId; for example, consultId 42 reads
        // key consultId_Number42, and the stored string is shown as the count.
        String isBadge = SharedPreferencesTools.getSPMessage("consultId_Number"+info.consultId);
        // A missing value or "0" hides the badge, and any other string is shown exactly as stored.
        // INVISIBLE keeps the badge's space in the row layout.
        if (isBadge!=null&&!isBadge.equals("0")) {

            viewHolder.tv_badge.setText(isBadge);
            viewHolder.tv_badge.setVisibility(View.VISIBLE);

        }else{
            viewHolder.tv_badge.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Holder for the nine row views, filled once per inflated row and stored in the row's tag.
     */
    class ItemConsultsLayout {

        OssImageView img_head;

        TextView tv_doctor_name;

        BadgeView tv_badge;

        TextView tv_workOrg;

        TextView tv_hz_name;

        TextView tv_hz_age;

        TextView tv_date;

        TextView tv_checkState;

        TextView tv_doctor;

        public ItemConsultsLayout(View view) {
            img_head = (OssImageView) view.findViewById(R.id.img_head);
            tv_doctor_name = (TextView) view.findViewById(R.id.tv_doctor_name);
            tv_badge = (BadgeView) view.findViewById(R.id.tv_badge);
            tv_workOrg = (TextView) view.findViewById(R.id.tv_workOrg);
            tv_hz_name = (TextView) view.findViewById(R.id.tv_hz_name);
            tv_hz_age = (TextView) view.findViewById(R.id.tv_hz_age);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            tv_checkState = (TextView) view.findViewById(R.id.tv_checkState);
            tv_doctor = (TextView) view.findViewById(R.id.tv_doctor);
        }
    }
}
