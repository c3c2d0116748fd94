/*
 * Builds the pages of a view pager in which each page shows up to four doctors from a list. Each
 * doctor fills one of four fixed slots with portrait, name, title, department and hospital. The
 * pager asks newView for a page by position, and that position is wrapped onto the page count, so
 * page p shows list indices 4p to 4p+3. Title and department text come from the dictionary DAO
 * taken from the application at construction. Tapping a portrait or a whole slot opens the doctor
 * detail screen for that doctor's user id, and each call inflates a fresh page with no recycling.
 */
package com.calriria.dabaiyl.doctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.base.AbstractViewPagerAdapter;
import com.calriria.dabaiyl.doctor.base.DoctorApplication;
import com.calriria.dabaiyl.doctor.db.SysDicDao;
import com.calriria.dabaiyl.doctor.entity.DcDoctor;
import com.calriria.dabaiyl.doctor.ui.DcDoctorInfoActivity;
import com.calriria.dabaiyl.doctor.utils.DicUtils;
import com.calriria.dabaiyl.doctor.widget.OssImageView;

import java.util.List;

/**
 * Function:专家、博士 adapter
 */
public class ExpertAdapter extends AbstractViewPagerAdapter<DcDoctor> {

    /**
     * Same list reference as the one handed to the superclass; slots index into it directly, so
     * pages built later reflect its current contents.
     */
    private List<DcDoctor> expertList;
    private SysDicDao dicDao;
    private Context context;

    public ExpertAdapter(List<DcDoctor> data, Context context) {
        super(data);
        expertList = data;
        // Fetched once here; every slot's title and department lookups go through this one DAO.
        dicDao = DoctorApplication.getDicDao();
        this.context = context;
    }

    @Override
    public View newView(int position) {
        // Inflated with no parent, and a new page every call; the holder below is not stored as a
        // tag.
        View convertView = View.inflate(context,R.layout.item_experts, null);
        final ItemexpertsLayout viewHolder = new ItemexpertsLayout(convertView);
        // Page index within the list: the page count is size/4 rounded up, and the pager position
        // is taken modulo it. With 10 experts, ceil(2.5) gives 3 pages, so position 4 maps to page
        // 1 (experts 4 to 7) and position 2 maps to page 2 (experts 8 and 9, with slots three and
        // four hidden). The list must not be empty, because a size of 0 makes the divisor 0 and
        // the modulo throws ArithmeticException.
        int i=position % (int) Math.ceil(expertList.size() / 4.0) ;
        /********* 第一行 **********/
        if(i*4<expertList.size()) {
            final DcDoctor expert = expertList.get(i * 4);
            viewHolder.img_head1.setImageOSS(expert.headImg, R.mipmap.ic_head_expert);
            // The portrait and the whole slot get listeners that build the same intent, with
            // "type" set to "doctor" and "userId" to this expert's id, started from the adapter's
            // context; expert is final so the anonymous listeners can capture it.
            viewHolder.img_head1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, DcDoctorInfoActivity.class);
                    intent.putExtra("type", "doctor");
                    intent.putExtra("userId", expert.userId);
                    context.startActivity(intent);
                }
            });
            viewHolder.name1.setText(DicUtils.isNull(expert.userName));
            // The title is looked up under the fixed dictionary key "22" with the expert's title
            // code, and its text is set without going through DicUtils.isNull, unlike the other
            // fields.
            viewHolder.zhicheng1.setText( dicDao.getName("22", expert.workTitle).text);
            // The department is looked up with the big-department code as the category and the
            // department code as the entry, then passed through DicUtils.isNull.
            viewHolder.keshi1.setText( DicUtils.isNull(dicDao.getName(expert.workBigDep, expert.workDep).text));
            viewHolder.yiyuan1.setText(DicUtils.isNull(expert.workOrg));
            convertView.findViewById(R.id.layout_expert1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, DcDoctorInfoActivity.class);
                    intent.putExtra("type", "doctor");
                    intent.putExtra("userId", expert.userId);
                    context.startActivity(intent);
                }
            });
        }else {
            convertView.findViewById(R.id.layout_expert1).setVisibility(View.GONE);
        }
        /********* 第二行 **********/
        if(i*4+1<expertList.size()) {
            // Slots two to four repeat slot one's steps for offsets 1, 2 and 3 within the page,
            // each capturing its own final expert for its listeners.
            final DcDoctor expert2 = expertList.get(i * 4 + 1);
            viewHolder.img_head2.setImageOSS(expert2.headImg, R.mipmap.ic_head_expert);
            viewHolder.img_head2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, DcDoctorInfoActivity.class);
                    intent.putExtra("type", "doctor");
                    intent.putExtra("userId", expert2.userId);
                    context.startActivity(intent);
                }
            });
            viewHolder.name2.setText(DicUtils.isNull(expert2.userName));
            viewHolder.zhicheng2.setText( dicDao.getName("22", expert2.workTitle).text);
            viewHolder.keshi2.setText( DicUtils.isNull(dicDao.getName(expert2.workBigDep, expert2.workDep).text));
            viewHolder.yiyuan2.setText(DicUtils.isNull(expert2.workOrg));
            convertView.findViewById(R.id.layout_expert2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, DcDoctorInfoActivity.class);
                    intent.putExtra("type", "doctor");
                    intent.putExtra("userId", expert2.userId);
                    context.startActivity(intent);
                }
            });
        }else {
            // INVISIBLE, unlike GONE, keeps the empty slot's space in the layout on a partly
            // filled last page.
            convertView.findViewById(R.id.layout_expert2).setVisibility(View.INVISIBLE);
        }
        /********* 第三行 **********/
        if(i*4+2<expertList.size()) {
            final DcDoctor expert3 = expertList.get(i * 4 + 2);
            viewHolder.img_head3.setImageOSS(expert3.headImg, R.mipmap.ic_head_expert);
            viewHolder.img_head3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, DcDoctorInfoActivity.class);
                    intent.putExtra("type", "doctor");
                    intent.putExtra("userId", expert3.userId);
                    context.startActivity(intent);
                }
            });
            viewHolder.name3.setText(DicUtils.isNull(expert3.userName));
            viewHolder.zhicheng3.setText( dicDao.getName("22", expert3.workTitle).text);
            viewHolder.keshi3.setText( DicUtils.isNull(dicDao.getName(expert3.workBigDep, expert3.workDep).text));
            viewHolder.yiyuan3.setText(DicUtils.isNull(expert3.workOrg));
            convertView.findViewById(R.id.layout_expert3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, DcDoctorInfoActivity.class);
                    intent.putExtra("type", "doctor");
                    intent.putExtra("userId", expert3.userId);
                    context.startActivity(intent);
                }
            });
        }else {
            convertView.findViewById(R.id.layout_expert3).setVisibility(View.INVISIBLE);
        }
        /********* 第四行 **********/
        if(i*4+3<expertList.size()) {
            final DcDoctor expert4 = expertList.get(i * 4 + 3);
            viewHolder.img_head4.setImageOSS(expert4.headImg, R.mipmap.ic_head_expert);
            viewHolder.img_head4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, DcDoctorInfoActivity.class);
                    intent.putExtra("type", "doctor");
                    intent.putExtra("userId", expert4.userId);
                    context.startActivity(intent);
                }
            });
            viewHolder.name4.setText(DicUtils.isNull(expert4.userName));
            viewHolder.zhicheng4.setText( dicDao.getName("22", expert4.workTitle).text);
            viewHolder.keshi4.setText( DicUtils.isNull(dicDao.getName(expert4.workBigDep, expert4.workDep).text));
            viewHolder.yiyuan4.setText(DicUtils.isNull(expert4.workOrg));
            convertView.findViewById(R.id.layout_expert4).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, DcDoctorInfoActivity.class);
                    intent.putExtra("type", "doctor");
                    intent.putExtra("userId", expert4.userId);
                    context.startActivity(intent);
                }
            });
        }else {
            convertView.findViewById(R.id.layout_expert4).setVisibility(View.INVISIBLE);
        }
        // Returned untagged; the view holder is only used while this page is being filled.
        return convertView;
    }

    /**
     * Finds the twenty views of one page, five per slot, once per inflated page, so newView can
     * fill each slot through fields instead of repeated findViewById calls.
     */
    class ItemexpertsLayout{
        public ItemexpertsLayout(View view){
            img_head1 = (OssImageView) view.findViewById(R.id.img_head1);
            name1 = (TextView) view.findViewById(R.id.name1);
            zhicheng1 = (TextView) view.findViewById(R.id.zhicheng1);
            keshi1 = (TextView) view.findViewById(R.id.keshi1);
            yiyuan1 = (TextView) view.findViewById(R.id.yiyuan1);
/********* 第一行 **********/
            img_head2 = (OssImageView) view.findViewById(R.id.img_head2);
            name2 = (TextView) view.findViewById(R.id.name2);
            zhicheng2 = (TextView) view.findViewById(R.id.zhicheng2);
            keshi2 = (TextView) view.findViewById(R.id.keshi2);
            yiyuan2 = (TextView) view.findViewById(R.id.yiyuan2);
/********* 第二行 **********/
            img_head3 = (OssImageView) view.findViewById(R.id.img_head3);
            name3 = (TextView) view.findViewById(R.id.name3);
            zhicheng3 = (TextView) view.findViewById(R.id.zhicheng3);
            keshi3 = (TextView) view.findViewById(R.id.keshi3);
            yiyuan3 = (TextView) view.findViewById(R.id.yiyuan3);
/********* 第三行 **********/
            img_head4 = (OssImageView) view.findViewById(R.id.img_head4);
            name4 = (TextView) view.findViewById(R.id.name4);
            zhicheng4 = (TextView) view.findViewById(R.id.zhicheng4);
            keshi4 = (TextView) view.findViewById(R.id.keshi4);
            yiyuan4 = (TextView) view.findViewById(R.id.yiyuan4);
/********* 第四行 **********/
        }
        OssImageView img_head1,img_head2,img_head3,img_head4;//头像
        TextView name1,name2,name3,name4;//名字
        TextView zhicheng1,zhicheng2,zhicheng3,zhicheng4;//职称
        TextView keshi1,keshi2,keshi3,keshi4;//所在科室
        TextView yiyuan1,yiyuan2,yiyuan3,yiyuan4;//所在医院
    }
}
