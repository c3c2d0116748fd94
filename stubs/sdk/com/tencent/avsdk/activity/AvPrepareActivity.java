// Plain stand-in for the Tencent AV SDK's call screen (not rebuilt), written from the app's callers:
// shows who is called and how (extras extraName, isVideo, isSender); hanging up finishes it.
package com.tencent.avsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AvPrepareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String name = intent.getStringExtra("extraName");
        String kind = !intent.hasExtra("isVideo") ? "通话"
                : intent.getBooleanExtra("isVideo", false) ? "视频通话" : "语音通话";
        String state = intent.getBooleanExtra("isSender", false) ? "正在呼叫" : "邀请你";

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView info = new TextView(this);
        info.setGravity(Gravity.CENTER);
        info.setText((name == null ? "" : name) + "\n" + state + kind);
        layout.addView(info);
        Button hangUp = new Button(this);
        hangUp.setText("挂断");
        hangUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(hangUp);
        setContentView(layout);
    }
}
