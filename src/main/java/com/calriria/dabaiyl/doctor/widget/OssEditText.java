/*
 * An EditText that fills itself from a text resource named by an OSS path. It shows the text
 * ChatCache holds for that path, and otherwise asks OssHelper to download it and sets the text
 * when the listener reports success.
 */
package com.calriria.dabaiyl.doctor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.calriria.dabaiyl.doctor.http.ChatCache;
import com.calriria.dabaiyl.doctor.http.OssHelper;

public class OssEditText extends EditText {

    public OssEditText(Context context) {
        super(context);
    }

    public OssEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OssEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextOSS(String ossPath) {
        // Null or empty paths return at once and leave the current text untouched.
        if (ossPath == null || ossPath.equals("")) return;

        String ossStr = ChatCache.getInstance().getTxt(ossPath);
        if (ossStr != null) {
            setText(ossStr);
        } else {
            // The download passes type 1, and the string handed to onSuccess is shown directly as
            // the field's text.
            OssHelper.get().download(ossPath, 1, new OssHelper.OSSListener() {
                @Override
                public void onSuccess(String path) {
                    setText(path);
                }
            });
        }
    }
}
