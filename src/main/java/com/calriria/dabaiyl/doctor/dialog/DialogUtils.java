/*
 * Static helpers that build and show the app's dialogs. The text-input, yes/no and
 * yes/no-with-message variants all reuse EditTextDialog and differ only in which content section
 * is visible and in the button labels; on confirm each calls MessageListener with the input
 * field's text, never null.
 */
package com.calriria.dabaiyl.doctor.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class DialogUtils {

    /**
     * Defaults to a plain text field rather than a numeric one.
     */
    public static void showEditTextDialog(Context context, String title, MessageListener messageListener) {
        showEditTextDialog(context, title, false, messageListener);
    }

    public static void showEditTextDialog(Context context, String title, boolean isNumber,
                                          MessageListener messageListener) {
        EditTextDialog dialog = new EditTextDialog(context, title, isNumber, messageListener);
        // The protected view fields are reachable because this class shares EditTextDialog's
        // package.
        dialog.layout_content.setVisibility(View.VISIBLE);
        dialog.btn_dialog_confirm.setText("确定");
        dialog.btn_dialog_cancel.setText("取消");
        dialog.show();
    }

    public static void showValidationDialog(Context context, String title, MessageListener messageListener) {
        EditTextDialog dialog = new EditTextDialog(context, title, false, messageListener);
        // Hiding the input turns the dialog into a yes/no question: 是 triggers the listener, 否
        // only closes it.
        dialog.layout_content.setVisibility(View.GONE);
        dialog.btn_dialog_confirm.setText("是");
        dialog.btn_dialog_cancel.setText("否");
        dialog.show();
    }

    public static void showValidationDialog2(Context context, String title, String content, MessageListener messageListener) {
        EditTextDialog dialog = new EditTextDialog(context, title, false, messageListener);
        dialog.layout_content.setVisibility(View.GONE);
        // The second section shows content as a message in place of the input field.
        dialog.layout_content2.setVisibility(View.VISIBLE);
        dialog.tv_dialog_content.setText(content);
        dialog.btn_dialog_confirm.setText("是");
        dialog.btn_dialog_cancel.setText("否");
        dialog.show();
    }

    public static void showDownloadDialog(Context context, String title, MessageListener messageListener,
                                          DialogInterface.OnCancelListener onCancelListener) {
        DownloadDialog dialog = new DownloadDialog(context, title, messageListener);
        // Touching outside cannot close it, so onCancelListener runs only through the cancel
        // button or the back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(onCancelListener);
        dialog.show();
    }

    /**
     * num and minNum go to PlusNumberDialog unchanged; touching outside does not close it.
     */
    public static void showPlusDialog(Context context, int num, int minNum, MessageListener messageListener) {
        PlusNumberDialog dialog = new PlusNumberDialog(context, num, minNum, messageListener);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * 对话框确认时回调输入内容
     */
    public interface MessageListener {

        void onMessage(String msg);
    }
}
