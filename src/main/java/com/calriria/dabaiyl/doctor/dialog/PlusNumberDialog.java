/*
 * Edits a count with plus and minus buttons or by typing into a text field. It keeps the result at
 * or above minNum, which is also shown as the current booking count. Confirm sends the number as a
 * string to the MessageListener and dismisses; cancel closes without a callback. Each button reads
 * the field afresh, so typed text and button steps combine.
 */
package com.calriria.dabaiyl.doctor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.utils.ToastUtils;

public class PlusNumberDialog extends Dialog implements View.OnClickListener {

    private int num;
    private EditText et_plus_number;
    private DialogUtils.MessageListener messageListener;
    private int minNum;

    public PlusNumberDialog(Context context, int num, int minNum, DialogUtils.MessageListener messageListener) {
        super(context, R.style.MyDialog);
        this.messageListener=messageListener;
        this.num=num;
        this.minNum=minNum;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_plus_number, null);
        view.findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_dialog_confirm).setOnClickListener(this);
        view.findViewById(R.id.img_plus).setOnClickListener(this);
        view.findViewById(R.id.img_minus).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.tv_warning)).setText("当前预约数为："+minNum+"人");
        et_plus_number = (EditText) view.findViewById(R.id.et_plus_number);
        et_plus_number.setText(""+num);
        // Puts the cursor after the last digit so typing continues the number.
        et_plus_number.setSelection(et_plus_number.getText().length());
        setContentView(view);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_minus:
                // Empty text counts as 0 here, not as -1, and any non-empty text goes to
                // Integer.parseInt, which throws NumberFormatException for non-integers.
                if (et_plus_number.getText().toString().equals("")){
                    num=0;
                }else {
                    num=Integer.parseInt(et_plus_number.getText().toString())-1;
                }

                // A step below the bound is refused and the field keeps its text, e.g. minNum 5
                // with "5" computes 4 and only shows the toast.
                if (minNum>num){
                    ToastUtils.shortToast("加号数量不能小于已预约数");
                }else {
                    et_plus_number.setText(""+num);
                    et_plus_number.setSelection(et_plus_number.getText().length());
                }
                break;
            case R.id.img_plus:
                // Plus has no upper bound, and an empty field becomes 1.
                if (et_plus_number.getText().toString().equals("")){
                    num=1;
                }else {
                    num=Integer.parseInt(et_plus_number.getText().toString())+1;
                }

                et_plus_number.setText(""+num);
                et_plus_number.setSelection(et_plus_number.getText().length());
                break;
            case R.id.btn_dialog_cancel:
                cancel();
                break;
            case R.id.btn_dialog_confirm:
                if (et_plus_number.getText().toString().equals("")){
                    num=0;
                }else {
                    num=Integer.parseInt(et_plus_number.getText().toString());
                }
                // Confirm applies the same bound as minus, e.g. minNum 3 with "2" shows the toast
                // and the dialog stays open.
                if (minNum>num){
                    ToastUtils.shortToast("加号数量不能小于已预约数");
                }else {
                    messageListener.onMessage(""+num);
                    dismiss();
                }
                break;
            default:
                break;
        }
    }
}
