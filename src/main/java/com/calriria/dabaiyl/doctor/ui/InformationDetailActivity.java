/*
 * Shows one message passed as the "info" extra: its title, a type icon from
 * DicUtils.getInformationImg, its send time shortened to month-day hour:minute, and the content
 * parsed from its JSON message field.
 */
package com.calriria.dabaiyl.doctor.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.base.BaseActivity;
import com.calriria.dabaiyl.doctor.entity.MesUserUnread;
import com.calriria.dabaiyl.doctor.entity.ZxMessage;
import com.calriria.dabaiyl.doctor.utils.DicUtils;
import com.calriria.dabaiyl.doctor.utils.GsonTools;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public class InformationDetailActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_informationdetail);
        init();
	}
	
    private void init() {
		setToolbar("消息内容");
        
	    // Raw MesUserUnread type, so message is an Object that is cast to String below.
	    MesUserUnread mesUserUnread = (MesUserUnread) getIntent().getSerializableExtra("info");
	    
	    ((TextView)findViewById(R.id.tv_title)).setText(mesUserUnread.mesTitle);
	    ((ImageView)findViewById(R.id.img_ic)).setImageResource(DicUtils.getInformationImg(mesUserUnread.mesType));
	    
	    // Timestamp.valueOf expects yyyy-mm-dd hh:mm:ss[.f], the same form the list sorts on; e.g.
	    // a time of 14:05:30 is shown as 14:05 after the month-day part.
	    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");

		((TextView)findViewById(R.id.tv_time)).setText(sdf.format(Timestamp.valueOf(mesUserUnread.sendTime)));
				
		// The message field holds JSON text; only its content field is displayed.
		ZxMessage zxMessage = GsonTools.jsonToBean((String)mesUserUnread.message, ZxMessage.class);
		((TextView)findViewById(R.id.tv_content)).setText(zxMessage.content);
	}
}
