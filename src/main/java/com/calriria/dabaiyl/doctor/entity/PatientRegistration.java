package com.calriria.dabaiyl.doctor.entity;

/**
 * 患者门诊预约表
 */
public class PatientRegistration {
    //预约ID
    public Integer registrationId;
    //门诊ID
    public Integer outpatientId;
    //用户ID
    public Integer userId;
    //用户姓名
    public String userName;
    //医院名称
    public String hospitalName;
    //医院地址
    public String hospitalAddress;
    // 门诊费用
    public Integer price;
    // 约诊时间（时间戳）
    public String outpatientTime;
    //时间段
    public String timeState;
    //预约状态
    public String regState;
    //就诊人姓名
    public String patientName;
    //电话
    public String patientTel;
    //性别
    public String patientSexId;
    //生日
    public String patientBirthDate;

    
}
