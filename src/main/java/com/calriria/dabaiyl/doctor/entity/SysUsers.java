/*
 * System user record holding name, password, phone, login name, email and the four VOIP account
 * values.
 */
package com.calriria.dabaiyl.doctor.entity;

/**
 * 系统用户
 */
public class SysUsers {
    //用户ID
    public Integer userId;
    //用户姓名
    public String userName;
    //用户密码
    public String userPassword;
    //用户电话
    public String userTel;
    //用户登录名
    public String loginName;
    //用户邮箱
    public String email;
    //用户VOIP账号
    public String ccpVoipaccount;
    //用户子账户令牌
    public String ccpSubtoken;
    //用户VOIP密码
    public String ccpVoippwd;
    //用户云讯通账号SID
    public String ccpSubaccountsid;

    @Override
    public String toString() {
        // Prints all ten fields in declaration order, userId bare and the nine String fields in
        // single quotes; for example userId 5 with loginName null shows userId=5 and
        // loginName='null'.
        return "SysUsers{" +
                "userId=" + userId +
                ", userName='" + userName + '\'' +
                ", userPassword='" + userPassword + '\'' +
                ", userTel='" + userTel + '\'' +
                ", loginName='" + loginName + '\'' +
                ", email='" + email + '\'' +
                ", ccpVoipaccount='" + ccpVoipaccount + '\'' +
                ", ccpSubtoken='" + ccpSubtoken + '\'' +
                ", ccpVoippwd='" + ccpVoippwd + '\'' +
                ", ccpSubaccountsid='" + ccpSubaccountsid + '\'' +
                '}';
    }
}
