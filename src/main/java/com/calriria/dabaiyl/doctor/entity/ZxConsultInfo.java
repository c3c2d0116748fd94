/*
 * Consultation record between an initiating doctor (the fromDc fields) and a receiving doctor (the
 * toDc fields) about one case. It holds the department the consultation currently sits in, its
 * state and end state, order number, times and price. It also holds patient data, the denial type
 * with its text or sound, the consultation type, and the first opinion as text and sound. Opinion
 * thumbnails are kept as ZxConsultOpinionImage entries that share its consultId. Times are kept as
 * Strings, so their format is whatever the producer wrote.
 */
package com.calriria.dabaiyl.doctor.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 诊询信息表
 */
public class ZxConsultInfo implements Serializable {
    //诊询ID
    public Integer consultId;
    //病历ID
    public Integer caseId;
    //发起方ID
    public Integer fromDcId;
    //发起方电话
    public String fromDcTel;
    //发起方姓名
    public String fromDcName;
    //发起方医院
    public String fromDcHospital;
    //发起方头像
    public String fromDcHeadImg;
    //接受方ID
    public Integer toDcId;
    //接受方电话
    public String toDcTel;
    //接受方姓名
    public String toDcName;
    //接受方医院
    public String toDcHospital;
    //接受方头像
    public String toDcHeadImg;
    //目前流转科室
    public String consultDep;
    //科室分类（大科室）
    public String consultBigDep;
    //当前诊询状态
    public String consultState;
    //订单号
    public String orderNumber;
    //订单时间
    public String ctime;
    //订单截至时间
    public String endTime;
    //诊询终结状态
    public String consultStateEnd;
    //订单价格
    public Integer consultPrice;
    //患者姓名
    public String patientName;
    //患者ID
    public Integer patientId;
    //患者电话
    public String patientTel;
    //患者性别
    public String patientSexId;
    //患者生日
    public String patientBirthDate;
    //驳回问题分类
    public String denialType;
    //驳回文本
    public String denialText;
    //驳回语音
    public String denialSound;
    //诊询类型
    public String consultType;
    //首诊意见(文字)
    public String consultOpinionText;
    //首诊意见（语音）
    public String consultOpinionSound;
    //诊询意见缩略图集合
    public List<ZxConsultOpinionImage> consultOpinionImgList;

    /**
     * Covers most fields but leaves out fromDcHospital, toDcHospital, consultStateEnd and
     * consultOpinionImgList, and lists the rest in its own order rather than declaration order.
     */
    @Override
    public String toString() {
        // endTime is a String but prints without quotes, while ctime and the other String fields
        // are quoted, so a null endTime shows as endTime=null and a null ctime as ctime='null'.
        return "ZxConsultInfo{" +
                "consultId=" + consultId +
                ", caseId=" + caseId +
                ", fromDcId=" + fromDcId +
                ", fromDcTel='" + fromDcTel + '\'' +
                ", fromDcName='" + fromDcName + '\'' +
                ", fromDcHeadImg='" + fromDcHeadImg + '\'' +
                ", toDcId=" + toDcId +
                ", toDcTel='" + toDcTel + '\'' +
                ", toDcName='" + toDcName + '\'' +
                ", toDcHeadImg='" + toDcHeadImg + '\'' +
                ", consultDep='" + consultDep + '\'' +
                ", consultBigDep='" + consultBigDep + '\'' +
                ", consultState='" + consultState + '\'' +
                ", patientName='" + patientName + '\'' +
                ", patientId=" + patientId +
                ", patientTel='" + patientTel + '\'' +
                ", patientSexId='" + patientSexId + '\'' +
                ", patientBirthDate='" + patientBirthDate + '\'' +
                ", denialType='" + denialType + '\'' +
                ", denialText='" + denialText + '\'' +
                ", denialSound='" + denialSound + '\'' +
                ", consultType='" + consultType + '\'' +
                ", consultPrice=" + consultPrice +
                ", ctime='" + ctime + '\'' +
                ", consultOpinionText='" + consultOpinionText + '\'' +
                ", consultOpinionSound='" + consultOpinionSound + '\'' +
                ", orderNumber='" + orderNumber + '\'' +
                ", endTime=" + endTime +
                '}';
    }
}
