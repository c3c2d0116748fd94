/*
 * Shows the doctor's invite code, the invite activity text and the doctors already invited, and
 * lets the invite page be shared to WeChat. onCreate shows placeholders, then requests invite data
 * for the cached doctor's userId. A successful response fills inviteCode, webUrl, the text, the
 * list and the count. The share button does nothing until webUrl is set. After that it opens
 * ShareDialog and calls weChatShare with either the timeline or the chat scene. bmpToByteArray
 * turns the app logo into PNG bytes for the share thumbnail.
 */
package com.calriria.dabaiyl.doctor.ui;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.adapter.InviteAdapter;
import com.calriria.dabaiyl.doctor.base.BaseActivity;
import com.calriria.dabaiyl.doctor.config.GetSharedMessage;
import com.calriria.dabaiyl.doctor.dialog.DialogUtils;
import com.calriria.dabaiyl.doctor.dialog.ShareDialog;
import com.calriria.dabaiyl.doctor.entity.DcDoctor;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.http.HttpHelper;
import com.calriria.dabaiyl.doctor.utils.DisplayUtil;
import com.calriria.dabaiyl.doctor.utils.GsonTools;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteActivity extends BaseActivity {
    private DcDoctor doctor;

    /**
     * WeChat API handle used by weChatShare to send the request.
     */
    private IWXAPI api;
    private ListView lv_invite;
    private List<DcDoctor> doctorList;
    private InviteAdapter adapter;
    private String inviteCode;
    private String webUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invite);
        setToolbar("邀请码");

        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

        lv_invite = (ListView) findViewById(R.id.lv_invite);
        doctorList = new ArrayList<>();
        adapter = new InviteAdapter(this, doctorList);
        lv_invite.setAdapter(adapter);
        // The empty view is shown automatically while doctorList has no items.
        lv_invite.setEmptyView(findViewById(R.id.tv_empty));

        // Placeholder values shown before the response arrives; onFail restores the same ones.
        changeText("", "0");

        doctor = GetSharedMessage.getDoctor();
        showDialog(Api.api_doctorInviteGet);
        Api.api_doctorInviteGet(doctor.userId, new HttpHelper.Listener() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                hideDialog();

                JSONObject data = response.getJSONObject("data");
                inviteCode = data.getString("inviteCode");
                webUrl = data.getString("webUrl");
                String inviteActivity = data.getString("inviteActivity");
                // A null doctorInvites clears the list so the count shows 0 instead of keeping
                // stale rows.
                if (!data.isNull("doctorInvites")) {
                    List<DcDoctor> list = GsonTools.jsonToT(data.getString("doctorInvites"), new TypeToken<List<DcDoctor>>(){}.getType());
                    doctorList.clear();
                    doctorList.addAll(list);
                } else {
                    doctorList.clear();
                }

                ((TextView) findViewById(R.id.tv_content)).setText(inviteActivity);

                // The count comes from the list size, e.g. three invited doctors show "3".
                changeText(inviteCode, String.valueOf(doctorList.size()));

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(String response) {
                hideDialog();

                changeText("", "0");
            }
        });

        findViewById(R.id.btn_share_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // webUrl stays null until a successful response, so taps before that are ignored.
                if (webUrl != null) {
                    ShareDialog.showShareDialog(InviteActivity.this, inviteCode, new DialogUtils.MessageListener() {
                        @Override
                        public void onMessage(String str) {
                            // A dialog result containing "circle" shares to the timeline; any
                            // other result shares to a single chat.
                            if (str.contains("circle")) {
                                weChatShare(webUrl, true);
                            } else {
                                weChatShare(webUrl, false);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Formats each string resource with its value, finds the value by indexOf (its first
     * occurrence) and styles only that range; an empty invite gives a zero-length span at index 0.
     */
    public void changeText(String invite, String invite_num) {
        int size = DisplayUtil.dpToPx(22, getResources());
        String text_invite = String.format(getResources().getString(R.string.invite), invite);
        int start_invite = text_invite.indexOf(invite);
        int end_invite = start_invite + invite.length();
        SpannableStringBuilder style = new SpannableStringBuilder(text_invite);// 创建一个SpannableStringBuilder对象
        ColorStateList redColors = getResources().getColorStateList(R.color.text_red);
        // Bold, 22dp converted to pixels and coloured from text_red; SPAN_EXCLUSIVE_INCLUSIVE also
        // styles text later inserted at the end of the range.
        style.setSpan(new TextAppearanceSpan(null, Typeface.BOLD, size, redColors, null), start_invite, end_invite, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ((TextView) findViewById(R.id.tv_invite)).setText(style);

        String text_num = String.format(getResources().getString(R.string.invite_num), invite_num);
        int start_num = text_num.indexOf(invite_num);
        int end_num = start_num + invite_num.length();
        SpannableStringBuilder style_num = new SpannableStringBuilder(text_num);// 创建一个SpannableStringBuilder对象
        // 0xFFFF0000 is opaque red in ARGB.
        style_num.setSpan(new ForegroundColorSpan(0xFFFF0000), start_num, end_num, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);// 设置字体颜色
        ((TextView) findViewById(R.id.tv_invite_num)).setText(style_num);
    }

    public void weChatShare(String webUrl, boolean isCircle) {//isCircle 是否朋友圈
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // The title resource takes the doctor's userName as its format argument.
        msg.title = getString(R.string.invite_msg_title, doctor.userName);
        msg.description = getString(R.string.invite_msg_description);
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo);
        // Passing true recycles the decoded logo once it has been compressed, since it is not used
        // again.
        msg.thumbData = bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is "webpage" followed by the current time in milliseconds, so each
        // request gets a distinct id.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = isCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // A null type yields only the millisecond timestamp.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 is ignored by Bitmap.compress.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect, and the bytes were already copied out
            // above.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
