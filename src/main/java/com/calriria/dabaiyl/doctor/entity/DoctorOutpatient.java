package com.calriria.dabaiyl.doctor.entity;

import java.io.Serializable;

/**
 * 医生门诊设置表
 */
public class DoctorOutpatient implements Serializable {
    //门诊ID
    public Integer outpatientId;
    //用户ID
    public Integer userId;
    //医院名称
    public String hospitalName;
    //门诊地址
    public String hospitalAddress;
    //最大出诊人次
    public Integer outpatientNumber;
    //预约费
    public Integer price;
    //门诊时间
    public String outpatientTime;
    //门诊星期几
    public String outpatientWeek;
    //门诊预约总数
    public Integer outpatientTotal;
    //可选时间
    public String timeState;

    
}
