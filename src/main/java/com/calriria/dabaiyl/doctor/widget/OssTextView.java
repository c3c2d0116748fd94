/*
 * A TextView that fills itself from an OSS text path. It takes cached text from ChatCache when
 * present, and otherwise downloads it with OssHelper and sets the text on success; one overload
 * puts a fixed title in front.
 */
package com.calriria.dabaiyl.doctor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.http.ChatCache;
import com.calriria.dabaiyl.doctor.http.OssHelper;

public class OssTextView extends TextView {

    public OssTextView(Context context) {
        super(context);
    }

    public OssTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OssTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextOSS(String ossPath) {
        if (ossPath == null || ossPath.equals("")) return;

        String ossStr = ChatCache.getInstance().getTxt(ossPath);
        if (ossStr != null) {
            setText(ossStr);
        } else {
            OssHelper.get().download(ossPath, 1, new OssHelper.OSSListener() {
                @Override
                public void onSuccess(String path) {
                    setText(path);
                }
            });
        }
    }

    /**
     * title is final so the anonymous listener can prepend it when the download returns; for the
     * title "Note: " and the text "abc" the view shows "Note: abc". Null or empty paths leave the
     * existing text, including any earlier title, unchanged.
     */
    public void setTextOSS(final String title, String ossPath) {
        if (ossPath == null || ossPath.equals("")) return;

        String ossStr = ChatCache.getInstance().getTxt(ossPath);
        if (ossStr != null) {
            setText(title + ossStr);
        } else {
            OssHelper.get().download(ossPath, 1, new OssHelper.OSSListener() {
                @Override
                public void onSuccess(String path) {
                    setText(title + path);
                }
            });
        }
    }
}
