/*
 * Fills a list with one patient row per DcPatientDoctor entry, showing name, a male or female head
 * icon, age and phone. The adapter keeps the caller's list reference, and getCount, getItem and
 * getView all read it, so changes to that list appear after the list is refreshed. getView reuses
 * a recycled row through the ItemPatientsLayout holder kept in the row's tag, so each row's views
 * are looked up by id only once.
 */
package com.calriria.dabaiyl.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.entity.DcPatientDoctor;
import com.calriria.dabaiyl.doctor.utils.DateUtils;

import java.util.List;

public class PatientsAdapter extends BaseAdapter {

    private List<DcPatientDoctor> dcPatientDoctor;
    private Context context;

    public PatientsAdapter(Context context, List<DcPatientDoctor> dcPatientDoctor) {
        this.context = context;
        this.dcPatientDoctor = dcPatientDoctor;
    }

    @Override
    public int getCount() {
        return dcPatientDoctor.size();
    }

    @Override
    public Object getItem(int position) {
        return dcPatientDoctor.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an entry when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemPatientsLayout viewHolder;
        if (convertView == null) {
            // The row is inflated with a null parent, so the layout_* attributes on the row's root
            // in item_patients are not applied against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_patients, null);
            viewHolder = new ItemPatientsLayout(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItemPatientsLayout) convertView.getTag();
        }
        DcPatientDoctor patient = dcPatientDoctor.get(position);
        // Appending "" makes a null name show as the text null instead of failing.
        viewHolder.tv_name.setText(patient.patientName + "");

        // Only the exact string "1" selects the male icon, and any other value, including an empty
        // string, selects the female icon; patientSexId must not be null here.
        if(patient.patientSexId.equals("1")){
            viewHolder.tv_gender.setImageResource(R.mipmap.ic_head_male);
        }else{
            viewHolder.tv_gender.setImageResource(R.mipmap.ic_head_female);
        }
        // The age comes from DateUtils.getAge applied to the birth date, with the unit suffix
        // appended.
        viewHolder.tv_age.setText(DateUtils.getAge(patient.patientBirthDate) + "岁");
        viewHolder.tv_phone.setText(patient.patientTel + "");
        return convertView;
    }

    /**
     * Caches the four row views found in the constructor, so rebinding a recycled row costs no
     * findViewById calls; tv_gender holds an ImageView.
     */
    class ItemPatientsLayout {

        TextView tv_name;

        ImageView tv_gender;

        TextView tv_age;

        TextView tv_phone;

        public ItemPatientsLayout(View view) {
            tv_name = (TextView) view.findViewById(R.id.tv_patient_name);
            tv_gender = (ImageView) view.findViewById(R.id.tv_patient_gender);
            tv_age = (TextView) view.findViewById(R.id.tv_patient_age);
            tv_phone = (TextView) view.findViewById(R.id.tv_patient_phone);
        }
    }


}
