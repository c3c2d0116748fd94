// Plain stand-in for the Tencent AV SDK's in-call screen (not rebuilt), written from the app's callers:
// nothing to show without the SDK; its hang-up button finishes it.
package com.tencent.avsdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class AvActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button hangUp = new Button(this);
        hangUp.setText("挂断");
        hangUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(hangUp);
    }
}
