package com.calriria.dabaiyl.doctor.entity;

/**
 * 微信统一下单参数对象
 */
public class WxPay2APP {
    //应用ID
    public String appId;
    //商户号
    public String partnerId;
    //预支付交易会话ID
    public String prepayId;
    //随机码
    public String nonceStr;
    //时间戳
    public String timeStamp;
    //扩展字段，固定值
    public String packageValue="Sign=WXPay";
    //签名
    public String sign;
    //商家订单号
    public String outTradeNo;

}
