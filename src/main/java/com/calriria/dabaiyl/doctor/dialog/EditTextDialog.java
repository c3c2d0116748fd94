/*
 * Builds a dialog from dialog_edittext with a title, an input field, a second message section and
 * two buttons, and sends the field's text to MessageListener on confirm. The view fields are
 * protected so DialogUtils can switch sections and relabel the buttons after construction and
 * before show.
 */
package com.calriria.dabaiyl.doctor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.dialog.DialogUtils.MessageListener;
import com.calriria.dabaiyl.doctor.utils.DicUtils;

public class EditTextDialog extends Dialog implements
        View.OnClickListener {

    /**
     * Public so callers can preset or read the entered text directly.
     */
    public EditText tv_content;
    protected TextView btn_dialog_cancel;
    protected TextView btn_dialog_confirm;

    protected View layout_content;
    protected TextView tv_dialog_content;

    protected View layout_content2;

    private MessageListener messageListener;

    public EditTextDialog(Context context, String title,boolean isNumber,
                          MessageListener messageListener) {
        super(context, R.style.MyDialog);
        this.messageListener = messageListener;
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_edittext, null);
        TextView tv_title = (TextView) view
                .findViewById(R.id.tv_dialog_title);
        tv_title.setText(title);

        tv_content = (EditText) view.findViewById(R.id.et_dialog_content);
        // Runs after tv_content is found, since it sets that field's input type.
        setMessageTypeNumber(isNumber);

        layout_content = view.findViewById(R.id.layout_content);
        layout_content2 = view.findViewById(R.id.layout_content2);
        tv_dialog_content = (TextView) view.findViewById(R.id.tv_dialog_content);

        btn_dialog_cancel = (TextView) view
                .findViewById(R.id.btn_dialog_cancel);
        btn_dialog_confirm = (TextView) view
                .findViewById(R.id.btn_dialog_confirm);
        btn_dialog_cancel.setOnClickListener(this);
        btn_dialog_confirm.setOnClickListener(this);
        setContentView(view);
    }

    /**
     * TYPE_CLASS_NUMBER brings up a numeric keyboard; false falls back to plain text.
     */
    protected void setMessageTypeNumber(boolean isNumber){
        if(isNumber){
            tv_content.setInputType(InputType.TYPE_CLASS_NUMBER);
        }else {
            tv_content.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dialog_cancel:
                // Cancel closes the dialog without calling the listener.
                cancel();
                break;
            case R.id.btn_dialog_confirm:
                // DicUtils.getString may return null; mapping that to "" means the listener never
                // gets null from this dialog.
                String msg = DicUtils.getString(tv_content.getText());
                if(msg == null){
                    msg = "";
                }
                messageListener.onMessage(msg);
                dismiss();
                break;
        }
    }
}
