/*
 * Doctor payout account record holding the doctor's identity and phone plus the account, its type
 * and the holder name, with toString as its only behaviour.
 */
package com.calriria.dabaiyl.doctor.entity;

/**
 * 医生账号表
 */
public class DoctorAccount {
    //用户ID
    public Integer userId;
    //用户姓名
    public String userName;
    //电话
    public String userTel;
    //证件号
    public String idCard;
    //账户
    public String account;
    //账户类型
    public Integer accountType;
    //账户名称
    public String accountName;

    @Override
    public String toString() {
        // Covers all seven fields in declaration order, quoting the String fields and leaving the
        // two Integer fields bare.
        return "DoctorAccount{" +
                "userId=" + userId +
                ", userName='" + userName + '\'' +
                ", userTel='" + userTel + '\'' +
                ", idCard='" + idCard + '\'' +
                ", account='" + account + '\'' +
                ", accountType=" + accountType +
                ", accountName='" + accountName + '\'' +
                '}';
    }
}
