/*
 * Shows a doctor's account screen with two tabs: earnings totals with an order list, and a form to
 * bind a payout account. init reads the doctor from shared storage, starts two requests (current
 * binding and income), and wires up the tabs, the radio group and the submit button. The radio
 * group sets type and decides which pair of input fields can be edited, and setAccount prefills
 * the form from the server. Submitting checks the fields for the chosen type, builds a
 * DoctorAccount, posts it and closes the screen on success. The bank field keeps a dictionary id
 * in its tag and the readable name as its text.
 */
package com.calriria.dabaiyl.doctor.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.adapter.IncomeAdapter;
import com.calriria.dabaiyl.doctor.base.BaseActivity;
import com.calriria.dabaiyl.doctor.base.DoctorApplication;
import com.calriria.dabaiyl.doctor.config.GetSharedMessage;
import com.calriria.dabaiyl.doctor.db.SysDicDao;
import com.calriria.dabaiyl.doctor.dialog.DicDialog;
import com.calriria.dabaiyl.doctor.entity.DcDoctor;
import com.calriria.dabaiyl.doctor.entity.DoctorAccount;
import com.calriria.dabaiyl.doctor.entity.DoctorIncome;
import com.calriria.dabaiyl.doctor.entity.DoctorIncomeOrder;
import com.calriria.dabaiyl.doctor.entity.SysDicSon;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.http.HttpHelper;
import com.calriria.dabaiyl.doctor.utils.DicUtils;
import com.calriria.dabaiyl.doctor.utils.GsonTools;
import com.calriria.dabaiyl.doctor.utils.ToastUtils;
import com.calriria.dabaiyl.doctor.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  账户信息：我的收益 / 绑定账户
 */
public class AccountActivity extends BaseActivity  implements View.OnClickListener{
    private Context context;
    /**
     * Read once in init; its userId keys every request here, and its phone and idCard are copied
     * into each submitted account.
     */
    private DcDoctor doctor;
    /**
     * Payout option chosen in the radio group: 0 until one is checked, 1 for rb_alipay and 3 for
     * rb_unionpay. The submit button refuses to run while it is 0.
     */
    private int type ;
    private SysDicDao dicDao;
    private MyListView lv_income;
    /**
     * Stays null when the income response has no "data", and setIncome then shows zeros.
     */
    private DoctorIncome doctorIncome;
    private IncomeAdapter adapter;
    /**
     * Backing list shared with the adapter. It is filled in place and then notified, so it must
     * not be replaced after the adapter is built.
     */
    private List<DoctorIncomeOrder> incomeOrders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        init();

    }

    private void init() {
        setToolbar("账户信息");
        context = this;
        // Must be assigned before getAccount and getIncome run, because both read doctor.userId.
        doctor = GetSharedMessage.getDoctor();
        dicDao = DoctorApplication.getDicDao();

        // Both requests start before the list and adapter below exist. setIncome depends on those
        // objects, so the income callback must not run before they are created.
        getAccount();  //获取账户信息
        // Registers the radio listener. Until a radio is checked, the bank click listener set
        // further down stays attached, so the bank dialog can open before any type is chosen.
        initRadio();
        //初始化ListView列表
        getIncome();
        lv_income = (MyListView)findViewById(R.id.lv_income);
        incomeOrders = new ArrayList<>();
        adapter = new IncomeAdapter(context,incomeOrders);

        lv_income.setAdapter(adapter);

        // All four views share this activity as listener, and onClick tells them apart by view id.
        findViewById(R.id.btn_account).setOnClickListener(this);
        findViewById(R.id.et_unionpay_bank).setOnClickListener(this);
        findViewById(R.id.tv_income).setOnClickListener(this);
        findViewById(R.id.tv_account).setOnClickListener(this);

    }
    private void getIncome(){
        showProgressLoading();
        Api.api_doctorincomeGet(doctor.userId, new HttpHelper.Listener() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                dismissProgressLoading();
                // A null "data" leaves doctorIncome as it was, and setIncome falls back to zero
                // totals.
                if(!response.isNull("data")) doctorIncome = GsonTools.jsonToBean(response.getString("data"), DoctorIncome.class);
                setIncome();
            }

            @Override
            public void onFail(String response) {
                dismissProgressLoading();
            }
        });

    }

    /**
     * Prefixes each amount with the currency sign after passing it through DicUtils.isMoneyNull.
     */
    private void setIncome() {
        if(doctorIncome != null){
            ((TextView) findViewById(R.id.income_all)).setText("￥"+DicUtils.isMoneyNull(doctorIncome.incomeTotal));
            ((TextView) findViewById(R.id.income_week)).setText("￥"+DicUtils.isMoneyNull(doctorIncome.incomeWeek));
            ((TextView) findViewById(R.id.income_month)).setText("￥"+DicUtils.isMoneyNull(doctorIncome.incomeMonth));
            // Appends rather than replaces, so each call adds the server orders to whatever the
            // list already holds.
            incomeOrders.addAll(doctorIncome.incomeOrders);
            adapter.notifyDataSetChanged();
        }else {
            ((TextView) findViewById(R.id.income_all)).setText("￥"+"0");
            ((TextView) findViewById(R.id.income_week)).setText("￥"+"0");
            ((TextView) findViewById(R.id.income_month)).setText("￥"+"0");
        }
    }

    @Override
    public void onClick(View view) {
        // The two tab cases mirror each other: show one layout, hide the other, and swap the blue
        // and plain tab images and text colours.
        switch (view.getId()) {
            case R.id.tv_income://我的收益
                findViewById(R.id.layout_income).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_account).setVisibility(View.GONE);
                findViewById(R.id.tv_income).setBackgroundResource(R.mipmap.tab_left_blue);
                ((TextView) findViewById(R.id.tv_income)).setTextColor(getResources().getColor(R.color.text_white));
                findViewById(R.id.tv_account).setBackgroundResource(R.mipmap.tab_right);
                ((TextView) findViewById(R.id.tv_account)).setTextColor(getResources().getColor(R.color.text_blue));
                break;
            case R.id.tv_account://绑定账户
                findViewById(R.id.layout_account).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_income).setVisibility(View.GONE);
                findViewById(R.id.tv_account).setBackgroundResource(R.mipmap.tab_right_blue);
                ((TextView) findViewById(R.id.tv_account)).setTextColor(getResources().getColor(R.color.text_white));
                findViewById(R.id.tv_income).setBackgroundResource(R.mipmap.tab_left);
                ((TextView) findViewById(R.id.tv_income)).setTextColor(getResources().getColor(R.color.text_blue));
                break;
            case R.id.et_unionpay_bank: //选择银行卡
                showDialog();
                break;
            case R.id.btn_account://提交绑定账户信息
                // type stays 0 until a radio is checked, so this guard stops submission with no
                // option chosen.
                if (type == 0){
                    ToastUtils.shortToast("请先输入账户信息");
                    break;
                }
                String account = null;
                String name = null;
                DoctorAccount doctorAccount = new DoctorAccount();
                // The early returns leave onClick completely, so nothing is submitted while a
                // required field is empty. For example, type 3 with a bank chosen but an empty
                // card number shows the number prompt and stops there.
                switch (type){
                    case 1: //支付宝
                        // Concatenating with an empty string turns the Editable into a String, so
                        // the equals check compares plain text.
                        account = ""+((EditText)findViewById(R.id.et_alipay_account)).getText();
                        if (account.equals("")){
                            ToastUtils.shortToast("请输入账号\\卡号！");
                            return;
                        }
                        name = ""+((EditText)findViewById(R.id.et_alipay_name)).getText();
                        if (name.equals("")){
                            ToastUtils.shortToast("请输入账户姓名！");
                            return;
                        }
                        // Only the rb_unionpay option carries a bank, so accountName is sent empty
                        // for type 1.
                        doctorAccount.accountName = null;
                        break;
                    case 3: //银联
                        // Checks the visible bank text, while the value sent is the tag set by
                        // showDialog or setAccount.
                        if((""+((TextView)findViewById(R.id.et_unionpay_bank)).getText()).equals("")){
                            ToastUtils.shortToast("请输入银行名称！");
                            return;
                        }
                        account = ""+((EditText)findViewById(R.id.et_unionpay_account)).getText();
                        if (account.equals("")){
                            ToastUtils.shortToast("请输入账号\\卡号！");
                            return;
                        }
                        name = ""+((EditText)findViewById(R.id.et_unionpay_name)).getText();
                        if (name.equals("")){
                            ToastUtils.shortToast("请输入账户姓名！");
                            return;
                        }
                        // The tag holds the dictionary id, not the displayed bank name.
                        doctorAccount.accountName = (String) findViewById(R.id.et_unionpay_bank).getTag();
                        break;
                }
                // Only types 1 and 3 reach this point, because the 0 case breaks out earlier and
                // the inner switch handles no other value.
                doctorAccount.accountType = type;
                doctorAccount.account = account;
                doctorAccount.userName = name ;
                doctorAccount.userId = doctor.userId;
                doctorAccount.userTel =doctor.userTel ;
                doctorAccount.idCard = doctor.idCard;
                submit(doctorAccount);
                break;
        }
    }

    /**
     * Each option enables its own two fields and disables the other pair, so only the chosen
     * option's input can be edited when submitting.
     */
    private void initRadio() {
        RadioGroup rg_pay = (RadioGroup) findViewById(R.id.rg_pay);
        rg_pay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radioButtonId = group.getCheckedRadioButtonId();
                switch (radioButtonId) {
                    case R.id.rb_alipay:
                        type = 1;
                        findViewById(R.id.layout_rb_alipay).setBackgroundColor(getResources().getColor(R.color.text_white));
                        findViewById(R.id.layout_rb_unionpay).setBackgroundColor(getResources().getColor(R.color.title_gery));
                        findViewById(R.id.et_alipay_account).setEnabled(true);  //支付宝账号
                        // Removing the listener stops the bank dialog from opening while the
                        // rb_alipay option is active.
                        findViewById(R.id.et_unionpay_bank).setOnClickListener(null); //关闭银行卡对话框
                        findViewById(R.id.et_alipay_name).setEnabled(true); //开户姓名
                        findViewById(R.id.et_unionpay_account).setEnabled(false);  //银行卡
                        findViewById(R.id.et_unionpay_name).setEnabled(false);
                        break;
                    case R.id.rb_unionpay:
                        type = 3;
                        findViewById(R.id.layout_rb_unionpay).setBackgroundColor(getResources().getColor(R.color.text_white));
                        findViewById(R.id.layout_rb_alipay).setBackgroundColor(getResources().getColor(R.color.title_gery));
                        findViewById(R.id.et_unionpay_account).setEnabled(true); //银行卡
                        // Reattaches this activity so onClick's bank case can open the dictionary
                        // dialog again.
                        findViewById(R.id.et_unionpay_bank).setOnClickListener(AccountActivity.this);  //打开银行卡对话框
                        findViewById(R.id.et_unionpay_name).setEnabled(true); //开户姓名
                        findViewById(R.id.et_alipay_account).setEnabled(false); //支付宝
                        findViewById(R.id.et_alipay_name).setEnabled(false);
                        break;
                }
            }
        });
    }

    /**
     * 获取当前账户绑定信息
     */
    private void getAccount(){
        showProgressLoading();
        Api.api_doctoraccountFind(doctor.userId, new HttpHelper.Listener() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                dismissProgressLoading();
                // The parsed bean may be null, and setAccount ignores a null account.
                DoctorAccount doctorAccount = GsonTools.jsonToBean(response.getString("data"), DoctorAccount.class);
                setAccount(doctorAccount);
            }

            @Override
            public void onFail(String response) {
                dismissProgressLoading();
            }
        });
    }

    /**
     * 初始化账户信息
     * @param doctorAccount
     */
    public void  setAccount (DoctorAccount doctorAccount){
        // When nothing is bound (null account, or accountType null or 0), only the status text
        // changes and the form stays empty with type 0.
        if (doctorAccount !=null){
            if (doctorAccount.accountType==null ||doctorAccount.accountType==0){
                ((TextView)findViewById(R.id.tv_binding)).setText("当前账户绑定：未绑定");
            }else{
                ((TextView)findViewById(R.id.tv_binding)).setText("当前账户绑定：已绑定");
                ((TextView)findViewById(R.id.tv_binding)).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_prompt1,0,0,0);
                ((TextView)findViewById(R.id.tv_binding)).setTextColor(getResources().getColor(R.color.text_blue));
                findViewById(R.id.layout_bangding).setBackgroundResource(R.drawable.shape_bg_blue_light);
                // Checking a radio below passes through the listener from initRadio once it is
                // registered, which sets type and the field states to match the saved account.
                switch (doctorAccount.accountType){
                    case 1:
                        findViewById(R.id.layout_rb_alipay).setBackgroundColor(getResources().getColor(R.color.text_white));  //当前是支付宝 背景色变白色
                        ((RadioButton)findViewById(R.id.rb_alipay)).setChecked(true);  //选择支付宝
                        ((EditText)findViewById(R.id.et_alipay_account)).setText(doctorAccount.account);  //支付宝账号
                        ((EditText)findViewById(R.id.et_alipay_name)).setText(doctorAccount.userName); //开户姓名
                        findViewById(R.id.et_alipay_account).setEnabled(true);  //支付宝账号可编辑
                        findViewById(R.id.et_alipay_name).setEnabled(true);
                        break;
                    case 3:
                        findViewById(R.id.layout_rb_unionpay).setBackgroundColor(getResources().getColor(R.color.text_white));
                        ((RadioButton)findViewById(R.id.rb_unionpay)).setChecked(true);  //选择银联
                        ((TextView)findViewById(R.id.et_unionpay_bank)).setText(dicDao.getName("26",doctorAccount.accountName).text);
                        // Keeping the id in the tag lets an unchanged form be resubmitted with the
                        // same bank id.
                        findViewById(R.id.et_unionpay_bank).setTag(doctorAccount.accountName);  //保存时提交的银行
                        ((EditText)findViewById(R.id.et_unionpay_account)).setText(doctorAccount.account);
                        ((EditText)findViewById(R.id.et_unionpay_name)).setText(doctorAccount.userName);
                        findViewById(R.id.et_unionpay_account).setEnabled(true);
                        findViewById(R.id.et_unionpay_name).setEnabled(true);
                        break;
                }
            }
        }

    }

    /**
     * 提交保存账户信息
     * @param doctorAccount
     */
    private void submit(DoctorAccount doctorAccount) {
        // Base class progress dialog, tagged with the request URL.
        showDialog(Api.api_doctoraccount);
        Api.api_doctoraccount(doctorAccount,new HttpHelper.Listener() {
            @Override
            public void onSuccess(JSONObject response) {
                hideDialog();
                ToastUtils.shortToast("账户信息已保存！");
                // Closes the screen after saving, so it does not reload to show the new binding.
                finish();
            }

            @Override
            public void onFail(String response) {
                // On failure the dialog is only hidden, and the form stays as typed so the user
                // can retry.
                hideDialog();
            }
        });
    }
    // 显示银行字典对话框，选择结果写入银行输入框
    @Override
    public void showDialog() {
        // The options are the children of dictionary "26" read from dicDao.
        new DicDialog(context,"26", dicDao.getDicSon("26"), new DicDialog.DicListener() {
            @Override
            public void onDic(SysDicSon son) {
                // Stores the chosen child's id for submission and shows its text, keeping both in
                // step for the checks in onClick.
                findViewById(R.id.et_unionpay_bank).setTag(son.id);
                ((TextView)findViewById(R.id.et_unionpay_bank)).setText(son.text);
            }
        }).show();
    }

}
