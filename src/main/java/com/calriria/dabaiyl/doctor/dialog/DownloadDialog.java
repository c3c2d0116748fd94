/*
 * A confirm/cancel dialog built from dialog_download whose content text comes from DOWNLOAD_TXT.
 * Confirm reports through MessageListener, while cancel goes through Dialog.cancel so the cancel
 * listener set by the caller runs.
 */
package com.calriria.dabaiyl.doctor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.dialog.DialogUtils.MessageListener;

public class DownloadDialog extends Dialog implements
        View.OnClickListener {

    private final String DOWNLOAD_TXT = "";
    private MessageListener messageListener;

    public DownloadDialog(Context context, String title,
                          MessageListener messageListener) {
        super(context, R.style.MyDialog);
        this.messageListener = messageListener;
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_download, null);
        TextView tv_content = (TextView) view
                .findViewById(R.id.tv_dialog_content);
        tv_content.setText(DOWNLOAD_TXT);
        view.findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_dialog_confirm).setOnClickListener(this);
        setContentView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dialog_cancel:
                // cancel() rather than dismiss() fires the OnCancelListener that
                // DialogUtils.showDownloadDialog registers.
                cancel();
                break;
            case R.id.btn_dialog_confirm:
                // Confirm carries no text, so the listener receives null here.
                messageListener.onMessage(null);
                dismiss();
                break;
        }
    }

}
