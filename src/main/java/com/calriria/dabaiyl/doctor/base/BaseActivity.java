/*
 * Base for the app's screens. It registers itself with ExitApplication from onCreate until
 * onDestroy and reports resume and pause to TCAgent. It also gives subclasses shared helpers: a
 * toolbar setup, a wait dialog, a loading and error overlay below the toolbar, and image or video
 * capture. For media, a show...PickDialog method stores an ImageListener, then TakingPicture,
 * choosePicture or recordVideo starts an activity with request code 1, 4 or 3, and
 * onActivityResult matches that code and passes the file paths to the listener. setToolbar and
 * showProgressLoading look views up by id, so the subclass layout must be set first.
 */
package com.calriria.dabaiyl.doctor.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.dialog.WaitDialog;
import com.calriria.dabaiyl.doctor.ui.LoginActivity;
import com.calriria.dabaiyl.doctor.ui.imagefile.AlbumActivity;
import com.calriria.dabaiyl.doctor.utils.DisplayUtil;
import com.calriria.dabaiyl.doctor.utils.ExitApplication;
import com.calriria.dabaiyl.doctor.utils.FileUtils;
import com.calriria.dabaiyl.doctor.utils.ImageUtils;
import com.calriria.dabaiyl.doctor.utils.SharedPreferencesTools;
import com.calriria.dabaiyl.doctor.utils.ToastUtils;
import com.calriria.dabaiyl.doctor.widget.EmptyLoadingView;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.List;

public class BaseActivity extends ActionBarActivity implements WaitDialog.DialogControl {
    /**
     * Set to this activity in onCreate and used to build intents, dialogs and the overlay; it is
     * null before onCreate.
     */
    private Context context;
    /**
     * Built lazily by showDialog and cleared by a successful hideDialog, so the next showDialog
     * builds a fresh dialog.
     */
    private WaitDialog _waitDialog;
    /**
     * The camera writes to the file named here, and onActivityResult reads the path back from this
     * field. A newer capture overwrites it.
     */
    private String imgPath = null;
    /**
     * Same for recordVideo: the path is stored before the launch and read back for request code 3.
     */
    private String videoPath = null;
    /**
     * Each pick dialog replaces this listener, so only the latest caller receives the paths.
     */
    private ImageListener imageListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Keeps the soft keyboard hidden when the screen opens, even if a text field takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Paired with removeActivity in onDestroy, so ExitApplication only holds activities that
        // are still alive.
        ExitApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ExitApplication.getInstance().removeActivity(this);
    }

    public void setToolbar(int id) {
        setToolbar(getString(id));
    }

    public void setToolbar(int id, boolean enabled) {
        setToolbar(getString(id), enabled);
    }

    public void setToolbar(String string) {
        setToolbar(string, true);
    }

    /**
     * The layout must contain id_toolbar and tv_toolbar. The built-in title is turned off so that
     * only tv_toolbar's text shows, and enabled shows or hides the up arrow. The navigation click
     * goes through onBack, so a subclass can override onBack to change what the arrow does.
     */
    public void setToolbar(String string, boolean enabled) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        TextView tv_toolbar = (TextView) findViewById(R.id.tv_toolbar);
        tv_toolbar.setText(string);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }

    /**
     * Defaults to the system back behaviour; subclasses override it to change both the toolbar
     * arrow and any other caller of onBack.
     */
    public void onBack() {
        onBackPressed();
    }

    /**
     * 跳转登录页面
     */
    public void jumpLogin(String message){
        // The message must match the expired-login text exactly; any other text is ignored. On a
        // match, the stored "Temple" value is removed and this screen finishes after starting the
        // login screen.
        if (message.equals("登录过期,请重新登录!")){
            startActivity(new Intent(context,LoginActivity.class));
            SharedPreferencesTools.remove("Temple");
            finish();
        }
    }

    @Override
    public void showDialog() {
        showDialog(null);
    }

    @Override
    public void showDialog(String tag) {
        // getWaitDialog may return null, which the next check handles, so showDialog then does
        // nothing.
        if (_waitDialog == null) {
            _waitDialog = WaitDialog.getWaitDialog(this);
        }
        if (_waitDialog != null) {
            _waitDialog.setTag(tag);
            _waitDialog.show();
        }
    }

    @Override
    public void hideDialog() {
        if (_waitDialog != null) {
            // The field is only cleared after a successful dismiss. If dismiss throws, the
            // exception is printed and the old dialog is kept for the next showDialog.
            try {
                _waitDialog.dismiss();
                _waitDialog = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void showProgressLoading() {
        // The overlay is identified by android.R.id.empty. The first call creates it and adds it
        // over the content; later calls only make it visible again.
        EmptyLoadingView emptyView = (EmptyLoadingView) findViewById(android.R.id.empty);
        if (emptyView == null) {
            emptyView = new EmptyLoadingView(context);
            emptyView.setId(android.R.id.empty);
            emptyView.setOnClickListener(null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // The toolbar's measured height pushes the overlay below it, so id_toolbar must be in
            // the layout.
            int topMargin = findViewById(R.id.id_toolbar).getHeight();
            // toolbar not laid out yet: fall back to the default toolbar height
            if (topMargin == 0) topMargin = DisplayUtil.dpToPx(56.0F, getResources());
            params.topMargin = topMargin;
            // Anchored to the top centre, so the top margin alone keeps the overlay off the
            // toolbar.
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            addContentView(emptyView, params);
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    public void updateApiErrorGUI(String errorMessage) {

        // This only does something when showProgressLoading has already added the overlay;
        // otherwise the error message is dropped.
        EmptyLoadingView emptyView = (EmptyLoadingView) findViewById(android.R.id.empty);
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.showErrorMessage(errorMessage);
        }
    }

    public void dismissProgressLoading() {
        View emptyView = findViewById(android.R.id.empty);
        if (emptyView != null) {
            // The overlay is hidden rather than removed, so the next showProgressLoading reuses
            // it.
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with TCAgent.onPause below, so each resumed screen is also reported as paused.
        TCAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }

    public void setImageListener(ImageListener imageListener) {
        this.imageListener = imageListener;
    }

    /**
     * Offers camera or album. The album path passes 9 as the num extra to AlbumActivity, where
     * showImagePickDialogOne passes 1.
     */
    public void showImagePickDialog(ImageListener imageListener) {
        setImageListener(imageListener);
        String title = "请选择获取图片方式";
        String[] choices = new String[]{"拍照", "从手机图库中选择"};
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chooser is dismissed before the next activity launches, so it is not
                        // still showing when the user returns.
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                TakingPicture();
                                break;
                            case 1:
                                choosePicture(9);
                                break;
                        }
                    }
                })
                .setNegativeButton("返回", null)
                .show();
    }

    public void showImagePickDialogOne(ImageListener imageListener) {
        setImageListener(imageListener);
        String title = "请选择获取图片方式";
        String[] choices = new String[]{"拍照", "从手机图库中选择"};
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                TakingPicture();
                                break;
                            case 1:
                                choosePicture(1);
                                break;
                        }
                    }
                })
                .setNegativeButton("返回", null)
                .show();
    }


    /**
     * There is only one choice, so which is always 0 and recordVideo always runs.
     */
    public void showVideoPickDialog(ImageListener imageListener) {
        setImageListener(imageListener);
        String title = "请选择获取视频方式";
        String[] choices = new String[]{"视频录制"};
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                recordVideo();
                                break;
                        }
                    }
                })
                .setNegativeButton("返回", null)
                .show();
    }

    public void TakingPicture() {
        Intent intentPhote = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentPhote.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // The path is stored before the launch because the camera writes to EXTRA_OUTPUT, and with
        // that extra the returned intent need not carry the image.
        imgPath = FileUtils.getFilePath(2);
        File out = new File(imgPath);
        Uri uri = Uri.fromFile(out);
        intentPhote.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Request code 1 selects the branch in onActivityResult that returns imgPath.
        startActivityForResult(intentPhote, 1);
    }

    public void choosePicture(int num) {
        Intent intent = new Intent(context, AlbumActivity.class);
        intent.putExtra("num", num);
        // Request code 4 expects the result intent to carry an "ImageList" string list.
        startActivityForResult(intent, 4);
    }

    public void recordVideo() {
        Intent openVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Stored before the launch for the same reason as imgPath, and read back for request code
        // 3.
        videoPath = FileUtils.getFilePath(4);
        File file = new File(videoPath);
        Uri videoUri = Uri.fromFile(file);
        openVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
        openVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(openVideoIntent, 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, so the listener is not called on cancel. A
        // screen the phone recreated while the camera or album was open has no listener: the
        // result is dropped there.
        if (resultCode == RESULT_OK && imageListener != null) {
            if (requestCode == 1) {
                imageListener.onImagePath(new String[]{imgPath});
            } else if (requestCode == 4) {
                // data and its "ImageList" extra must be present. An empty list gives the listener
                // an empty array.
                List<String> imageList = data.getStringArrayListExtra("ImageList");
                imageListener.onImagePath(imageList.toArray(new String[imageList.size()]));
            } else if (requestCode == 2) {
                // This local imgPath hides the field, so the field keeps the last camera path.
                String imgPath = ImageUtils.getBitmapFormPic(data.getData(), this);
                if (imgPath == null) {
                    ToastUtils.longToast("该文件不是图片，请重新选择。");
                } else
                    imageListener.onImagePath(new String[]{imgPath});
            } else if (requestCode == 3) {
                imageListener.onImagePath(new String[]{videoPath});
            }
        }
    }

    /**
     * Receives file paths. Camera and video results give one-element arrays, and album results
     * give as many paths as were chosen.
     */
    public interface ImageListener {
        public void onImagePath(String[] imgPath);
    }
}
