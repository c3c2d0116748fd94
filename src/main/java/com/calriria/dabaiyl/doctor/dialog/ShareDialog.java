/*
 * Shows an invite message with the invite code highlighted in red, plus two share choices and a
 * close button. Picking a choice sends "frends" or "circle" to the MessageListener. Every click,
 * including close, then dismisses the dialog.
 */
package com.calriria.dabaiyl.doctor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.R;

public class ShareDialog extends Dialog implements
        View.OnClickListener {

    protected TextView tv_share_frends;
    protected TextView tv_share_circle;

    private DialogUtils.MessageListener messageListener;


    public static void  showShareDialog(Context context,String invite,DialogUtils.MessageListener messageListener) {
        ShareDialog dialog = new ShareDialog(context,invite,messageListener);
        dialog.show();
    }


    public ShareDialog(Context context,String inviteCode,DialogUtils.MessageListener listener) {
        super(context, R.style.MyDialog);
        this.messageListener=listener;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
        String content=context.getResources().getString(R.string.invite_share_content);
        // The string resource is a format template into which inviteCode is substituted.
        content=String.format(content,inviteCode);
        // Finds the first occurrence of the code. The formatted text must contain it, otherwise
        // indexOf gives -1 and setSpan rejects the range; e.g. "Code ABC12 here" gives start 5 and
        // end 10.
        int startIndex=content.indexOf(inviteCode);
        int endIndex=startIndex+inviteCode.length();
        SpannableStringBuilder builder=new SpannableStringBuilder(content);
        // 0xffff0000 is opaque red in ARGB.
        builder.setSpan(new ForegroundColorSpan(0xffff0000), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ((TextView)view.findViewById(R.id.tv_share_title)).setText(builder);
        tv_share_frends = (TextView) view.findViewById(R.id.tv_share_frends);
        tv_share_circle = (TextView) view.findViewById(R.id.tv_share_circle);

        tv_share_frends.setOnClickListener(this);
        tv_share_circle.setOnClickListener(this);
        view.findViewById(R.id.img_close).setOnClickListener(this);
        setContentView(view);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_share_frends:
                messageListener.onMessage("frends");
            break;
            case R.id.tv_share_circle:
                messageListener.onMessage("circle");
                break;
            default:
                break;
        }
        // Runs for all three buttons; the close button hits default, so only dismissal happens.
        dismiss();
    }

}
