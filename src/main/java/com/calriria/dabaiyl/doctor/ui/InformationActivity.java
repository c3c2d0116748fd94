/*
 * Message center that lists messages cached by GetSharedMessage, sorted newest first by send time.
 * Tapping a row opens InformationDetailActivity with that message as the "info" extra. A confirmed
 * long press removes the row from the shared list, refreshes the adapter, writes the list back to
 * GetSharedMessage and shows the empty hint when nothing is left.
 */
package com.calriria.dabaiyl.doctor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.adapter.InformationAdapter;
import com.calriria.dabaiyl.doctor.base.BaseActivity;
import com.calriria.dabaiyl.doctor.config.GetSharedMessage;
import com.calriria.dabaiyl.doctor.dialog.DialogUtils;
import com.calriria.dabaiyl.doctor.entity.MesUserUnread;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InformationActivity extends BaseActivity {

    private Context context;

    /**
     * The same list object is held by the adapter and the listeners, so removing from it and
     * calling notifyDataSetChanged keeps the view in step.
     */
    private List<MesUserUnread<String>> infoList;
    private InformationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        init();
    }

    private void init() {
        setToolbar("消息中心");

        context = this;

        infoList = GetSharedMessage.getMessage();

        // With no cached messages an empty list is used so the adapter and the size check still
        // work.
        if (infoList == null) {
            infoList = new ArrayList<MesUserUnread<String>>();
        } else {
            // 按发送时间倒序排列
            Collections.sort(infoList, new Comparator<MesUserUnread<String>>() {
                @Override
                public int compare(MesUserUnread<String> lhs, MesUserUnread<String> rhs) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Long startTime = null;
                    Long endTime = null;
                    try {
                        startTime = sdf.parse(lhs.sendTime).getTime();
                        endTime = sdf.parse(rhs.sendTime).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    return endTime.compareTo(startTime);
                }
            });
        }

        // The empty hint shows here and again when the last message is deleted.
        if (infoList.size() == 0) {
            findViewById(R.id.tv_null).setVisibility(View.VISIBLE);
        }

        adapter = new InformationAdapter(context, infoList);
        ListView listview = (ListView) findViewById(R.id.list_information);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, InformationDetailActivity.class);
                Bundle bundle = new Bundle();
                // The message object itself is passed; the detail screen reads it back under the
                // key "info".
                bundle.putSerializable("info", infoList.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // position is the row index at long-press time and is used as is when the delete
                // is confirmed.
                DialogUtils.showValidationDialog(context, "确认删除？", new DialogUtils.MessageListener() {
                    @Override
                    public void onMessage(String msg) {
                        infoList.remove(position);
                        adapter.notifyDataSetChanged();
                        // Saving the shortened list makes the deletion last when the screen is
                        // reopened.
                        GetSharedMessage.setMessage(infoList);
                        if (infoList.size() == 0) {
                            findViewById(R.id.tv_null).setVisibility(View.VISIBLE);
                        }
                    }
                });
                // Returning true consumes the long press so the item click does not also open the
                // detail.
                return true;
            }
        });
    }

}
