/*
 * System-wide settings sent to the client. They cover the object-storage endpoint, bucket, access
 * data, per-media folder names and domains, plus VOIP account data. They also hold default prices
 * for picture, phone and video consultations, follow-ups and service, alongside data and app
 * version strings, the client download location, the service agreement text and a signature value.
 * SysLoginRet pairs one of these with the logged-in DcDoctor, so the client receives the settings
 * together with its login. Every field is a public String or Integer with no checks, so whoever
 * reads a value must handle a missing one.
 */
package com.calriria.dabaiyl.doctor.entity;

/**
 * 系统固化表数据 （IO地址、远程访问地址、默认图片等）
 */
public class SysConfig {
    //OSS EndPoint地址
    public String ossEndPointIsApp;
    //OSS Bucket名称
    public String ossBucket;
    //OSS接入编号
    public String ossAccessKeyID;
    //OSS密钥
    public String ossAccessKeySecret;
    //图片文件夹存储名
    public String ossImagePath;
    //语音文件夹存储名
    public String ossSoundPath;
    //视频文件夹存储名
    public String ossVideoPath;
    //文本文件夹存储名
    public String ossTxtPath;
    //缩略图文件夹名称
    public String ossThumbnailPath;
    //云讯通VOIP账号
    public String ccpVoipaccount;
    //云讯通子账户令牌
    public String ccpSubToken;
    //云讯通VOIP的密码
    public String ccpVoipPwd;
    //云讯通子账户SID
    public String ccpSubAccountSid;
    //图文问诊价格
    public Integer imgOrderPrice;
    //电话问诊价格
    public Integer telOrderPrice;
    //视频问诊价格
    public Integer videoOrderPrice;
    //复诊价格
    public Integer followUpPrice;
    //服务费
    public Integer servicePrice;
    //系统当前数据版本
    public String dicVersion;
    //服务端APP版本
    public String serverVersion;
    //客户端下载地址
    public String androidDownLoad;
    //定义在oss访问规则中的referer域名
    public String ossReferer;
    //OSS操作域名
    public String ossDomainName;
    //系统服务协议（具体内容）
    public String serviceAgreement;
    //缩略图域名
    public String thumbnailDomain;
    //腾讯TLS签名
    public String tls_Sin;

    @Override
    public String toString() {
        // Renders all 26 fields in declaration order, Strings in single quotes and the five
        // Integer prices bare; SysLoginRet.toString embeds this text whole.
        return "SysConfig{" +
                "ossEndPointIsApp='" + ossEndPointIsApp + '\'' +
                ", ossBucket='" + ossBucket + '\'' +
                ", ossAccessKeyID='" + ossAccessKeyID + '\'' +
                ", ossAccessKeySecret='" + ossAccessKeySecret + '\'' +
                ", ossImagePath='" + ossImagePath + '\'' +
                ", ossSoundPath='" + ossSoundPath + '\'' +
                ", ossVideoPath='" + ossVideoPath + '\'' +
                ", ossTxtPath='" + ossTxtPath + '\'' +
                ", ossThumbnailPath='" + ossThumbnailPath + '\'' +
                ", ccpVoipaccount='" + ccpVoipaccount + '\'' +
                ", ccpSubToken='" + ccpSubToken + '\'' +
                ", ccpVoipPwd='" + ccpVoipPwd + '\'' +
                ", ccpSubAccountSid='" + ccpSubAccountSid + '\'' +
                ", imgOrderPrice=" + imgOrderPrice +
                ", telOrderPrice=" + telOrderPrice +
                ", videoOrderPrice=" + videoOrderPrice +
                ", followUpPrice=" + followUpPrice +
                ", servicePrice=" + servicePrice +
                ", dicVersion='" + dicVersion + '\'' +
                ", serverVersion='" + serverVersion + '\'' +
                ", androidDownLoad='" + androidDownLoad + '\'' +
                ", ossReferer='" + ossReferer + '\'' +
                ", ossDomainName='" + ossDomainName + '\'' +
                ", serviceAgreement='" + serviceAgreement + '\'' +
                ", thumbnailDomain='" + thumbnailDomain + '\'' +
                ", tls_Sin='" + tls_Sin + '\'' +
                '}';
    }
}
