/*
 * Patient record with identity, phone, sex, ID number, birth date and an int head-image reference.
 */
package com.calriria.dabaiyl.doctor.entity;

import java.io.Serializable;

/**
 * 患者表
 */
public class PaPatient implements Serializable {
    //患者ID
    public Integer patientId;
    //患者姓名
    public String patientName;
    //患者电话
    public String patientTel;
    //患者性别
    public String patientSexId;
    //身份证号
    public String patientIdCard;
    //患者生日
    public String patientBirthDate;
    //关联头像
    public int patientHeadImg;

    @Override
    public String toString() {
        // patientHeadImg is a primitive int, so it prints 0 rather than null when never set; the
        // String fields print quoted, and an unset one shows as 'null'.
        return "PaPatient{" +
                "patientId=" + patientId +
                ", patientName='" + patientName + '\'' +
                ", patientTel='" + patientTel + '\'' +
                ", patientSexId='" + patientSexId + '\'' +
                ", patientIdCard='" + patientIdCard + '\'' +
                ", patientBirthDate='" + patientBirthDate + '\'' +
                ", patientHeadImg=" + patientHeadImg +
                '}';
    }
}
