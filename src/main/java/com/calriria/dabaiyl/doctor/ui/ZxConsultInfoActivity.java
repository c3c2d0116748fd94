/*
 * Shows one doctor-to-doctor consultation and, for a participant in states 4, 5 or 7, its chat.
 * handleIntent reads a consult id from the intent, getZxConsultInfo fetches the details, and init
 * decides which side the logged-in doctor is on before initView and initData build the chat.
 * Outgoing text, image, voice and video messages go through send, which shows each one as pending,
 * caches its content by mesPath and starts a ChatTask that uploads and then posts it. Incoming
 * pushes arrive through MessageReceiver, which is registered with consultId in onStart and
 * onNewIntent and cleared in onStop. Hold-to-talk recording is driven by onTouchEvent with the
 * flag field as its state.
 */
package com.calriria.dabaiyl.doctor.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.adapter.ChatMsgViewAdapter;
import com.calriria.dabaiyl.doctor.adapter.ChatSettingAdapter;
import com.calriria.dabaiyl.doctor.base.BaseActivity;
import com.calriria.dabaiyl.doctor.base.DoctorApplication;
import com.calriria.dabaiyl.doctor.config.GetSharedMessage;
import com.calriria.dabaiyl.doctor.dialog.PhraseDialog;
import com.calriria.dabaiyl.doctor.entity.ChatSetting;
import com.calriria.dabaiyl.doctor.entity.DcDoctor;
import com.calriria.dabaiyl.doctor.entity.SysUsers;
import com.calriria.dabaiyl.doctor.entity.ZxConsultInfo;
import com.calriria.dabaiyl.doctor.entity.ZxConsultMesHis;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.http.ChatCache;
import com.calriria.dabaiyl.doctor.http.HttpHelper;
import com.calriria.dabaiyl.doctor.service.MessageReceiver;
import com.calriria.dabaiyl.doctor.ui.imagefile.AlbumActivity;
import com.calriria.dabaiyl.doctor.utils.DateUtils;
import com.calriria.dabaiyl.doctor.utils.ExitApplication;
import com.calriria.dabaiyl.doctor.utils.FileUtils;
import com.calriria.dabaiyl.doctor.utils.GsonTools;
import com.calriria.dabaiyl.doctor.utils.ImageUtils;
import com.calriria.dabaiyl.doctor.utils.OssUtils;
import com.calriria.dabaiyl.doctor.utils.SharedPreferencesTools;
import com.calriria.dabaiyl.doctor.utils.SoundMeter;
import com.calriria.dabaiyl.doctor.utils.ToastUtils;
import com.calriria.dabaiyl.doctor.widget.MyZxlayout;
import com.tencent.avsdk.activity.AvPrepareActivity;
import com.tencent.avsdk.control.QavsdkControl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线咨询页面
 */
public class ZxConsultInfoActivity extends BaseActivity implements
		View.OnClickListener, MessageReceiver.MessageListener {

	/**
	 * Null until initData runs, so lifecycle callbacks and onTextMessage check it before use; it
	 * is rebuilt on every successful details load.
	 */
	public ChatMsgViewAdapter adapter;
	private List<ZxConsultMesHis> msgList;

	private Context context;
	private ListView lv_msg;
	private EditText et_send;

	private ZxConsultInfo zxConsultInfo;
	/**
	 * Read from the intent, then overwritten from the fetched details in init and by onRefresh.
	 */
	public Integer consultId;
	public Integer otherId;
	private DcDoctor doctor;
	/**
	 * True when this doctor created the consult or is only viewing it. It is passed to MyZxlayout
	 * and, in initSetting, makes the menu depend on consultType.
	 */
	public boolean isOut;
	/**
	 * Left null when the logged-in doctor is neither the sender nor the receiver, and the chat
	 * views are only built when it is set.
	 */
	public Integer myId;

	// 语音部分
	private TextView mBtnRcd;
	private RelativeLayout mBottom;
	private ImageView volume;
	private ImageView chatting_mode_btn;
	private View rcChat_popup;
	private View voice_rcd_hint_anim_area;
	private View voice_rcd_hint_loading;
	private View voice_rcd_hint_rcding;
	private View voice_rcd_hint_tooshort;
	private View voice_rcd_hint_cancel_area;
	private SoundMeter mSensor;
	/**
	 * True while the voice-record button replaces the text input.
	 */
	private boolean btn_vocie = false;
	/**
	 * 1 means idle and 2 means recording. A second ACTION_DOWN cannot restart a recording, and an
	 * ACTION_UP with no recording under way is ignored.
	 */
	private int flag = 1;
	private long startVoiceT, endVoiceT;
	private Handler mHandler = new Handler();
	private InputMethodManager inputManager;// 软键盘
	private GridView gv_setting;
	private List<ChatSetting> settings;
	private String imgPath = null;
	private String videoPath = null;
	private String voicePath;
	/**
	 * Length of the last recording in whole seconds, truncated: 1900 ms gives 1, while 900 ms
	 * gives 0 and is rejected.
	 */
	private int time;
	/**
	 * Filled asynchronously with the peer's ccpVoipaccount once the user lookup in initData
	 * succeeds.
	 */
	private String voip = null;
	private static final int POLL_INTERVAL = 300;
	/**
	 * Reposts itself every POLL_INTERVAL ms to refresh the volume icon until stop() removes it
	 * from mHandler.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zxconsultinfo);
		ExitApplication.getInstance().addActivity2(this);
		// Keeps the keyboard closed when the screen opens. The et_send touch listener later
		// switches the mode to adjust-resize.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 点击edittext初始化键盘不弹出
		context = this;

		setToolbar(R.string.zxconsultinfo);

		// All view setup waits for the details request, so the screen stays blank behind the
		// progress dialog until it returns.
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
		// Registers again with the consultId just read from the new intent, because the earlier
		// registration used the previous id.
		MessageReceiver.setMsgListener(this, consultId);
	}

	private void handleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			// Three sources, in order: a VIEW action reads the int extra directly, a non-zero
			// consultId extra is used as is, and otherwise a serialized ZxConsultInfo must be
			// present. A consultId of 0 is treated as absent.
			if (action != null && action.equals(android.content.Intent.ACTION_VIEW)) {
				consultId = intent.getExtras().getInt("consultId");
			} else if (intent.getIntExtra("consultId",0) != 0) {
				consultId = intent.getIntExtra("consultId",0);
			} else {
				zxConsultInfo = (ZxConsultInfo) intent.getSerializableExtra("zxConsultInfo");
				consultId = zxConsultInfo.consultId;
			}
			getZxConsultInfo(consultId);
		}
	}
	/**
	 * 获取咨询详情
	 * @param consultId
	 */
	private void getZxConsultInfo(int consultId) {
		// The progress dialog is dismissed only when the response holds at least one record. An
		// empty list leaves it showing and init is not run.
		showProgressLoading();
		Api.api_zxconsultinfoFind(consultId, new HttpHelper.Listener() {

			@Override
			public void onSuccess(JSONObject jo) throws JSONException {
				List<ZxConsultInfo> list = GsonTools.jsonToT(jo.getString("data"),
						new TypeToken<List<ZxConsultInfo>>() {
						}.getType());
				if (list != null && list.size() > 0) {
					zxConsultInfo = list.get(0);
					// Stores "0" under the key consultId_Number plus the id, e.g.
					// consultId_Number42.
					SharedPreferencesTools.setSPMessage("consultId_Number"+zxConsultInfo.consultId,
							"0");
					dismissProgressLoading();
					// init runs again after every successful load, including reloads triggered by
					// onRefresh, so it rebinds views and listeners each time.
					init();
				}
			}

			@Override
			public void onFail(String msg) {
				updateApiErrorGUI(msg);
			}
		});
	}

	public void init() {
		MyZxlayout myZxlayout = (MyZxlayout) findViewById(R.id.layout_myzxlayout);
		doctor = GetSharedMessage.getDoctor();
		consultId = zxConsultInfo.consultId;
		int sendId = zxConsultInfo.fromDcId;
		int toId = zxConsultInfo.toDcId;
		// Matches the logged-in doctor against both ends. For example, with fromDcId 12, toDcId 34
		// and userId 34, myId becomes 34, otherId becomes 12 and isOut is false.
		if (sendId == doctor.userId) {
			myId = sendId;
			otherId = toId;
			isOut = true;
		} else if (toId == doctor.userId) {
			myId = toId;
			otherId = sendId;
			isOut = false;
		} else {
			// Viewer case: the status, payment, cancel, case and input areas are hidden and myId
			// stays unset, so no chat is built below.
			isOut = true;
			findViewById(R.id.layout_zx_head).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_zx_state).setVisibility(View.GONE);
			findViewById(R.id.btn_pay).setVisibility(View.GONE);
			findViewById(R.id.btn_cancel).setVisibility(View.GONE);
			findViewById(R.id.layout_cancel).setVisibility(View.GONE);
			findViewById(R.id.layout_case).setVisibility(View.GONE);
			findViewById(R.id.tv_close_time).setVisibility(View.GONE);
			findViewById(R.id.lv_chart_data).setVisibility(View.GONE);
			findViewById(R.id.btn_reset).setVisibility(View.GONE);
			findViewById(R.id.btn_reset1).setVisibility(View.GONE);
			findViewById(R.id.rl_bottom).setVisibility(View.GONE);
		}

		myZxlayout.setZxConsultInfo(zxConsultInfo, isOut);
		myZxlayout.setId();
		myZxlayout.setConsultState();
		// The input bar is hidden first and shown again only for states 4 and 5. State 7 still
		// loads the history, but without a way to reply.
		findViewById(R.id.rl_bottom).setVisibility(View.GONE);
		if ((zxConsultInfo.consultState.equals("5")
				|| zxConsultInfo.consultState.equals("4") || zxConsultInfo.consultState
					.equals("7"))
				&& (myId != null)) {
			if (zxConsultInfo.consultState.equals("5")
					|| zxConsultInfo.consultState
							.equals("4")) {
				findViewById(R.id.rl_bottom).setVisibility(View.VISIBLE);
			}
			lv_msg = myZxlayout.getListview();
			initView();
			initData();
		}

		EditText editText = (EditText) findViewById(R.id.et_sendmessage);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only IME_NULL, which hardware Enter produces, sends. The listener returns true,
				// so every editor action is consumed.
				if (actionId == EditorInfo.IME_NULL) {
					send(et_send.getText().toString(), 1);
				}
				return true;
			}
		});
	}

	public void initView() {
		// Touching the message list closes the settings grid and the keyboard. Returning false
		// lets the list keep scrolling.
		lv_msg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gv_setting.setVisibility(View.GONE);
				if (inputManager.isActive()) {
					inputManager.hideSoftInputFromWindow(et_send.getWindowToken(), 0);
				}
				return false;
			}
		});
		mBtnRcd = (TextView) findViewById(R.id.btn_rcd);
		mBottom = (RelativeLayout) findViewById(R.id.btn_bottom);
		chatting_mode_btn = (ImageView) this.findViewById(R.id.ivPopUp);
		volume = (ImageView) this.findViewById(R.id.voice_rcd_hint_anim);
		rcChat_popup = this.findViewById(R.id.rcChat_popup);
		voice_rcd_hint_rcding = rcChat_popup
				.findViewById(R.id.voice_rcd_hint_rcding);
		voice_rcd_hint_loading = rcChat_popup
				.findViewById(R.id.voice_rcd_hint_loading);
		voice_rcd_hint_cancel_area = rcChat_popup
				.findViewById(R.id.voice_rcd_hint_cancel_area);
		voice_rcd_hint_tooshort = rcChat_popup
				.findViewById(R.id.voice_rcd_hint_tooshort);
		voice_rcd_hint_anim_area = rcChat_popup
				.findViewById(R.id.voice_rcd_hint_anim_area);

		et_send = (EditText) this.findViewById(R.id.et_sendmessage);
		et_send.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				gv_setting.setVisibility(View.GONE);
				et_send.requestFocus();
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);// 焦点在edittext时相应调整布局大小
				inputManager.showSoftInput(et_send, InputMethodManager.SHOW_FORCED);// 显示软键盘
				// Scrolls to the newest message once the keyboard resizes the layout.
				lv_msg.setSelection(adapter.getCount() - 1);
				return false;
			}
		});

		// 监听文字框
		et_send.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Swaps the settings icon for the send button as soon as the field has any text,
				// and swaps back when it is emptied, including by send's setText("").
				if (!s.toString().equals("")) {
					findViewById(R.id.ivSetting).setVisibility(View.GONE);
					findViewById(R.id.btn_send).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.ivSetting).setVisibility(View.VISIBLE);
					findViewById(R.id.btn_send).setVisibility(View.GONE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});

		// Created after the listeners that use them. Those listeners only fire on later touches,
		// by which point both fields are set.
		mSensor = new SoundMeter();
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);// 获取输入法管理

		chatting_mode_btn.setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.ivSetting).setOnClickListener(this);

		// 语音按钮触摸监听事件
		mBtnRcd.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Does not consume the touch. Recording is handled in onTouchEvent instead.
				return false;
			}
		});
	}

	public void initData() {
		msgList = new ArrayList<ZxConsultMesHis>();
		// A new adapter is created on every init, which drops any messages shown before a refresh.
		adapter = new ChatMsgViewAdapter(context);
		lv_msg.setAdapter(adapter);

		initChat();
		initSetting();
		// Looks up the peer's user record only to keep its voip account. Failures are ignored.
		Api.api_sysusersFindById(otherId, new HttpHelper.Listener() {
			@Override
			public void onSuccess(JSONObject jo) throws JSONException {
				SysUsers users = GsonTools.jsonToBean(jo.getString("data"), SysUsers.class);
				voip = users.ccpVoipaccount;
			}
			@Override
			public void onFail(String msg) {
			}
		});
	}

	private void initChat() {
		Api.api_zxconsultmeshisFind(consultId, new HttpHelper.Listener() {
			@Override
			public void onSuccess(JSONObject jo) throws JSONException {
				List<ZxConsultMesHis> hisList = GsonTools.jsonToT(jo.getString("data"),
						new TypeToken<List<ZxConsultMesHis>>() {
						}.getType());
				msgList.clear();
				// The server history replaces the adapter's contents, then the list jumps to its
				// last row.
				adapter.setData(hisList);
				lv_msg.setSelection(lv_msg.getCount() - 1);
			}

			@Override
			public void onFail(String msg) {
				hideDialog();
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 点击语音输入按钮
		case R.id.ivPopUp:
			// Toggles between voice mode and text mode. Leaving voice mode restores the send or
			// settings button to match the current text and moves the cursor to the end.
			if (btn_vocie) {
				mBtnRcd.setVisibility(View.GONE);
				mBottom.setVisibility(View.VISIBLE);
				btn_vocie = false;
				chatting_mode_btn
						.setImageResource(R.drawable.chatting_setmode_msg_btn);
				int length = et_send.getText().length();
				if (length == 0) {
					findViewById(R.id.btn_send).setVisibility(View.GONE);
				} else {
					findViewById(R.id.ivSetting).setVisibility(View.GONE);
				}
				et_send.setSelection(length);
				inputManager.showSoftInput(et_send, 0);
			} else {
				mBtnRcd.setVisibility(View.VISIBLE);
				mBottom.setVisibility(View.GONE);
				findViewById(R.id.ivSetting).setVisibility(View.VISIBLE);
				chatting_mode_btn
						.setImageResource(R.drawable.chatting_setmode_voice_btn);
				btn_vocie = true;
				inputManager.hideSoftInputFromWindow(et_send.getWindowToken(), 0);// 收起软键盘
			}
			break;
		case R.id.ivSetting:
			// The settings grid and the keyboard are shown one at a time: opening either one hides
			// the other.
			if (gv_setting.getVisibility() == View.VISIBLE) {
				gv_setting.setVisibility(View.GONE);
				inputManager.showSoftInput(et_send, InputMethodManager.SHOW_FORCED);// 显示软键盘
			} else {
				gv_setting.setVisibility(View.VISIBLE);
				if (inputManager.isActive()) {
					inputManager.hideSoftInputFromWindow(et_send.getWindowToken(), 0);// 收起软键盘
				}
			}
			lv_msg.setSelection(adapter.getCount() - 1);
			break;
		case R.id.btn_send:
			send(et_send.getText().toString(), 1);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The first back press only closes an open settings grid.
		if (gv_setting != null && gv_setting.getVisibility() == View.VISIBLE) {
			gv_setting.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			adapter.onDestory();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adapter != null) {
			adapter.onPause();
		}
		if (mSensor != null) {
			// Stops any recording in progress when the screen leaves the foreground.
			mSensor.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		MessageReceiver.setMsgListener(this,consultId);
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Clears the registration so pushes are not delivered while the screen is stopped.
		MessageReceiver.setMsgListener(null,0);
	}

	@Override
	public void onTextMessage(String payload) {
		// No chat is shown before the details load, to a viewer, or outside states 4, 5 and 7.
		if (adapter == null) {
			return;
		}
		// The payload is parsed as a single message and appended at the bottom of the list.
		ZxConsultMesHis entity = GsonTools.jsonToT(payload,ZxConsultMesHis.class);
		msgList.add(entity);
		adapter.insertData(entity);
		lv_msg.setSelection(lv_msg.getCount() - 1);
	}

	@Override
	public void onRefresh(int _consultId) {
		consultId = _consultId;
		// Reloads the details, which runs init again with a fresh adapter and history.
		getZxConsultInfo(consultId);
	}

	/**
	 * Runs the upload for one pending message. params[0] is the message text or a local file path,
	 * taken from ChatCache by sendMsg.
	 */
	class ChatTask extends AsyncTask {
		ZxConsultMesHis entity;

		public ChatTask(ZxConsultMesHis entity) {
			this.entity = entity;
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Uploads to the mesPath object name chosen in send. A null result counts as failure.
			return OssUtils.upload(entity.mesPath,(String)params[0],entity.fileType);
		}

		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);
			if (o != null) {
				// The message record is posted only after the upload has succeeded.
				Api.api_sendMes(entity, new HttpHelper.Listener() {
					@Override
					public void onSuccess(JSONObject jo) throws JSONException {
						Log.d("info","api,success");
						ZxConsultMesHis mesHis1 = GsonTools.jsonToBean(jo.getString("data"),ZxConsultMesHis.class);
						// The server's mesId and status 0 replace the pending status 1, so the
						// adapter can redraw the row as sent.
						entity.mesId = mesHis1.mesId;
						entity.status = 0;
						adapter.updateMsg(entity);
					}
					@Override
					public void onFail(String msg) {
						Log.d("info","api,fail");
						adapter.errorMsg(entity);
					}
				});
			} else {
				Log.d("info","o is null");
				adapter.errorMsg(entity);
			}
		}
	}

	/**
	 * 发送消息
	 *
	 * @param filePath 文件路径或者文字
	 * @param type 1文字,2图片,3录音,4视频
	 */
	private void send(String filePath,int type) {
		// Builds the message, shows it right away with status 1 (pending), then hands it to
		// sendMsg. For example, send("hi", 1) sets mes to "hi", caches "hi" under a new mesPath
		// and starts a ChatTask.
		ZxConsultMesHis entity = new ZxConsultMesHis();
		entity.sendId = myId;
		entity.toId = otherId;
		entity.consultId = consultId;
		entity.fileType = type;
		entity.mesPath = FileUtils.changeOssName(FileUtils.getOssPath(type), "nogc");
		// recordTime is taken from the time field, so a voice send must follow the recording that
		// set it.
		if(type == 3 ){
			entity.recordTime = String.valueOf(time);
		}
		if(type == 1){
			// Empty text returns before anything is shown or cached.
			if(filePath.length()<=0){
				return;
			}else{
				entity.mes = filePath;
			}
		}
		// The content is cached under mesPath so that sendMsg can look it up by the message alone.
		ChatCache.getInstance().put(entity.mesPath, filePath);
		entity.sendTime = DateUtils.getTime();
		entity.status = 1;
		msgList.add(entity);
		adapter.insertData(entity);
		lv_msg.setSelection(lv_msg.getCount() - 1);
		rcChat_popup.setVisibility(View.GONE);
		// Clearing the field also triggers the text watcher, which brings the settings icon back.
		et_send.setText("");
		sendMsg(entity);
	}

	public void sendMsg(ZxConsultMesHis entity){
		// Text is read back with getTxt and media paths with getFile, both keyed by mesPath.
		if(entity.fileType == 1){
			String contString = ChatCache.getInstance().getTxt(entity.mesPath);
			new ChatTask(entity).execute(contString);
		}else{
			String filePath = ChatCache.getInstance().getFile(entity.mesPath);
			new ChatTask(entity).execute(filePath);
		}
	}

	/**
	 * 按住说话器
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches not consumed by child views reach here. Recording needs external storage, so
		// without it the touch is refused.
		if (!Environment.getExternalStorageDirectory().exists()) {
			Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
			return false;
		}
		if (btn_vocie) {
			int[] location = new int[2];
			mBtnRcd.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
			int btn_rc_Y = location[1];
			int btn_rc_X = location[0];

			// A press starts recording only when it lands below the top and right of the left edge
			// of the record button. For example, with the button at (100, 1700), a touch at (300,
			// 1750) starts recording, but one at (300, 1600) does not.
			if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
				if (!Environment.getExternalStorageDirectory().exists()) {
					Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
					return false;
				}
				if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {// 判断手势按下的位置是否是语音录制按钮的范围内
					mBtnRcd.setBackgroundResource(R.drawable.voice_rcd_btn_pressed);
					rcChat_popup.setVisibility(View.VISIBLE);
					voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
					voice_rcd_hint_tooshort.setVisibility(View.GONE);
					voice_rcd_hint_loading.setVisibility(View.GONE);
					voice_rcd_hint_cancel_area.setVisibility(View.GONE);
					voicePath = FileUtils.getFilePath(3);
					start(voicePath);
					startVoiceT = System.currentTimeMillis();
					flag = 2;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) {// 松开手势时执行录制完成
				mBtnRcd.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
				if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {// 松开手势时判断是否是在录制完成按钮范围内
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					endVoiceT = System.currentTimeMillis();
					flag = 1;
					// Duration is truncated to whole seconds, e.g. 2999 ms gives 2.
					time = (int) ((endVoiceT - startVoiceT) / 1000);
					// A recording under one second is stopped and deleted. The "too short" hint
					// then clears after 500 ms.
					if (time < 1) { // 录音时间<1时显示录制时间过短 并删除录制文件
						voice_rcd_hint_loading.setVisibility(View.GONE);
						voice_rcd_hint_rcding.setVisibility(View.GONE);
						voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
						stop();
						flag = 1;
						File file = new File(voicePath);
						if (file.exists()) {
							file.delete();
						}
						mHandler.postDelayed(new Runnable() { // 0.5秒后关闭显示
									public void run() {
										voice_rcd_hint_tooshort.setVisibility(View.GONE);
										rcChat_popup.setVisibility(View.GONE);
									}
								}, 500);
						return false;
					}
					// Stopping and sending are delayed by 400 ms after release.
					mHandler.postDelayed(new Runnable() {
						public void run() {
							stop();
							send(voicePath,3);
						}
					}, 400);

				} else {// 松开手势时不在录制完成按钮范围内执行取消
					rcChat_popup.setVisibility(View.GONE);
					voice_rcd_hint_cancel_area.setVisibility(View.GONE);
					stop();
					flag = 1;
					File file = new File(voicePath);
					if (file.exists()) {
						file.delete();
					}
				}
			}
			// While the finger is held, moving above the button's top edge switches the popup to
			// the cancel hint.
			if (event.getY() < btn_rc_Y) {// 手势按下的位置不在语音录制按钮的范围内
				voice_rcd_hint_cancel_area.setVisibility(View.VISIBLE);
				voice_rcd_hint_anim_area.setVisibility(View.GONE);
			} else {
				voice_rcd_hint_cancel_area.setVisibility(View.GONE);
				voice_rcd_hint_anim_area.setVisibility(View.VISIBLE);
			}
		}
		return super.onTouchEvent(event);
	}

	private void start(String path) {
		mSensor.start(path);
		// The first amplitude poll happens one interval after recording starts.
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	private void stop() {
		// The poll is removed before the sensor stops, so no icon update follows. Exceptions from
		// stopping are ignored.
		mHandler.removeCallbacks(mPollTask);
		try {
			mSensor.stop();
		} catch (Exception e) {
		}

		volume.setImageResource(R.drawable.amp1);
	}

	private void updateDisplay(double signalEMA) {
		// The amplitude is truncated and mapped in pairs: 5.7 becomes 5 and shows amp3, while 12
		// or more, or any value below -1 after truncation, shows amp7.
		switch ((int) signalEMA) {
		case 0:
		case 1:
			volume.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			volume.setImageResource(R.drawable.amp2);
			break;
		case 4:
		case 5:
			volume.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			volume.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			volume.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			volume.setImageResource(R.drawable.amp6);
			break;
		default:
			volume.setImageResource(R.drawable.amp7);
			break;
		}
	}

	/**
	 * 短信咨询界面键盘下的功能键
	 */
	public void initSetting() {
		gv_setting = (GridView) findViewById(R.id.gv_setting);
		settings = new ArrayList<ChatSetting>();

		String type;
		// The receiver always gets the full menu. Otherwise consultType limits which options
		// appear.
		if(isOut){
			type = zxConsultInfo.consultType;
		}else{
			type= "4";
		}
		// Cases fall through on purpose: "3" or "4" add video, voice, camera and gallery; "2" adds
		// voice, camera and gallery; "1" adds camera and gallery; any other type adds nothing.
		switch (type) {
		case "4":
		case "3":
			settings.add(new ChatSetting(4, "视频通话", R.mipmap.ic_chat_video));
		case "2":
			settings.add(new ChatSetting(3, "语音通话", R.mipmap.ic_chat_record));
		case "1":
			settings.add(new ChatSetting(0, "拍照", R.mipmap.ic_chat_camera));
			settings.add(new ChatSetting(1, "图库", R.mipmap.ic_chat_pic));
			break;
		}
		// Sorting by id gives a fixed order, e.g. camera 0, gallery 1, voice 3, video 4.
		Collections.sort(settings, new Comparator<ChatSetting>() {

			@Override
			public int compare(ChatSetting lhs, ChatSetting rhs) {
				return new Integer(lhs.id).compareTo(new Integer(rhs.id));
			}
		});
		gv_setting.setAdapter(new ChatSettingAdapter(context, settings));// 自定义内容
		gv_setting.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (settings.get(position).id) {
				case 0: {// 拍照
					Intent intentPhote = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intentPhote.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					// The camera writes to imgPath, which onActivityResult sends when request 1
					// returns OK.
					imgPath = FileUtils.getFilePath(2);
					File out = new File(imgPath);
					Uri uri = Uri.fromFile(out);
					intentPhote.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intentPhote, 1); // 采用ForResult打开
					break;
				}
				case 1: {// 图库
					Intent intent = new Intent(context, AlbumActivity.class);
					startActivityForResult(intent, 4);
					break;
				}
				case 2: {
					Intent iWant = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
					videoPath = FileUtils.getFilePath(4);
					File file = new File(videoPath);
					Uri videoUri = Uri.fromFile(file);
					iWant.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
					iWant.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);//设定视频录制的质量，0为低质量，1为高质量
					startActivityForResult(iWant, 3);

					break;
				}
				case 3:// 语音通话
					getOtherDoctor(false);
					break;
				case 4:// 视频通话
					getOtherDoctor(true);
					break;
				case 5:// 模板
					PhraseDialog dialog = new PhraseDialog(ZxConsultInfoActivity.this.context,new PhraseDialog.PhraseListener() {
						@Override
						public void onPhrase(String txt) {
							send(txt,1);
						}
					});
					dialog.show();
					break;
				}
			}
		});
	}

	public void getOtherDoctor(final boolean isVideo) {
		// isTimer allows one call attempt, then blocks further attempts for 5 seconds. The Timer
		// thread sets it back to true afterwards.
		if(isTimer) {
			isTimer = false;
			TimerTask task = new TimerTask(){
				public void run() {
					isTimer = true;
				}
			};
			new Timer().schedule(task, 5000);
			// A receiver calls the sender straight away. A sender first fetches the receiver's
			// record and only calls if that doctor accepts video or voice (state 1).
			if(myId.equals(zxConsultInfo.toDcId)){
				invite(isVideo,""+zxConsultInfo.fromDcId,zxConsultInfo.fromDcName);
			}else {
				Api.api_dcdoctorFind(zxConsultInfo.toDcId,
						new HttpHelper.Listener() {

							@Override
							public void onSuccess(JSONObject jo) throws JSONException {
								List<DcDoctor> list = GsonTools.jsonToT(
										jo.getString("data"),
										new TypeToken<List<DcDoctor>>() {
										}.getType());
								// An empty doctor list, or a failed request, ends the attempt
								// silently.
								if (list.size() >= 1) {
									DcDoctor doctor_other = list.get(0);
									if (isVideo) {
										if (doctor_other.videoOrderState == 1) {
											invite(isVideo, "" + zxConsultInfo.toDcId,zxConsultInfo.toDcName);
										} else {
											ToastUtils.shortToast("该医师暂不接受视频");
										}
									} else {
										if (doctor_other.telOrderState == 1) {
											invite(isVideo, "" + zxConsultInfo.toDcId,zxConsultInfo.toDcName);
										} else {
											ToastUtils.shortToast("该医师暂不接受语音");
										}
									}
								}

							}

							@Override
							public void onFail(String msg) {

							}
						});
			}
		}else {
			ToastUtils.shortToast(R.string.setting_time);
		}
	}

	private void invite(boolean isVideo,String peerId,String peerName){
		QavsdkControl qavsdkControl = DoctorApplication.getInstance().getQavsdkControl();
		// Without an AV context, the context is started with the doctor's id and stored signature,
		// and the user must tap again once it is ready.
		if (qavsdkControl.hasAVContext()) {
			qavsdkControl.invite(peerId, isVideo);
			Intent intent = new Intent().setClass(this,
					AvPrepareActivity.class);
			intent.putExtra("isSender", true);
			intent.putExtra("extraName",peerName);
			startActivity(intent);
		} else {
			// 启动AV模块
			ToastUtils.shortToast("音视频服务正在启动，请稍后再试。");
			String identifier = "" + GetSharedMessage.getDoctor().userId;// 用户id
			String usersig = GetSharedMessage.getConfig().tls_Sin;
			DoctorApplication.getInstance().getQavsdkControl()
					.startContext(identifier, usersig);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than OK, including a cancelled camera, sends nothing.
		if (resultCode != RESULT_OK) {
			return;
		} else {
			if (requestCode == 1) {// 相机
				send(imgPath,2);
			} else if (requestCode == 4) {// 从相册选取图片-多
				List<String> imageList = data.getStringArrayListExtra("ImageList");
				// Each image picked from the album becomes its own image message.
				for (String str : imageList) {
					send(str,2);
				}
			} else if (requestCode == 2) {// 从相册选取图片-单
				String filepath = ImageUtils.getBitmapFormPic(data.getData(),this);
				// A null path means the picked item could not be read as an image.
				if (filepath == null) {
					ToastUtils.longToast("该文件不是图片，请重新选择。");
				} else {
					send(filepath,2);
				}
			} else if (requestCode == 3) {// 视频
				// Sends the clip from the path fixed before the camera was opened.
				send(videoPath,4);
			}
		}
	}

	public ChatMsgViewAdapter getChattingAdapter() {
		return adapter;
	}

	public ZxConsultInfo getZxConsultInfo() {
		return zxConsultInfo;
	}

	/**
	 * True when a voice or video call may be started. Cleared for 5 seconds by getOtherDoctor.
	 */
	boolean isTimer = true;
}
