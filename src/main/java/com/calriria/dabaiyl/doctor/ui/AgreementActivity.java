/*
 * Shows the service agreement: the serviceAgreement text from the cached system config when it has
 * any non-blank content, and the built-in text otherwise.
 */
package com.calriria.dabaiyl.doctor.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.base.BaseActivity;
import com.calriria.dabaiyl.doctor.config.GetSharedMessage;
import com.calriria.dabaiyl.doctor.entity.SysConfig;

/**
 * 服务协议：优先显示服务端下发（缓存的 SysConfig）的协议内容
 */
public class AgreementActivity extends BaseActivity {

    /**
     * The fallback shown when no config is cached or its agreement text is null or blank.
     */
    private static final String DEFAULT_AGREEMENT = "医生服务协议\n\n"
            + "一、注册医生须保证所填写的姓名、医院、科室、职称及执业资质等资料真实、准确、完整，平台将对资料进行审核，审核通过后方可使用咨询、会诊等服务。\n\n"
            + "二、医生应妥善保管账号和密码，因账号使用产生的一切行为由该医生负责。\n\n"
            + "三、医生在咨询、会诊中给出的意见应符合医疗规范，并对其专业意见负责；平台仅提供信息交流服务。\n\n"
            + "四、医生应保护患者隐私，不得泄露或将患者资料、病历用于咨询与会诊以外的用途。\n\n"
            + "五、咨询与会诊的费用、收益结算按平台公布的规则执行。\n\n"
            + "六、医生违反本协议或法律法规的，平台有权暂停或终止其账号的使用。\n\n"
            + "七、平台可根据需要修改本协议，修改后的协议在应用内公布后生效。";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        setToolbar("服务协议");
        SysConfig config = GetSharedMessage.getConfig();
        String text = DEFAULT_AGREEMENT;
        // A text of only whitespace counts as missing; text that does have content is shown as
        // received, untrimmed.
        if (config != null && config.serviceAgreement != null && config.serviceAgreement.trim().length() > 0) {
            text = config.serviceAgreement;
        }
        ((TextView) findViewById(R.id.tv_agreement)).setText(text);
    }
}
