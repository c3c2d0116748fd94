package com.calriria.dabaiyl.doctor.entity;

import java.util.List;

/**
 * 医生返回已约时间戳对象
 */
public class DoctorOutpatientList {
    //门诊设置实体
    public DoctorOutpatient doctorOutpatient;
    //已约时间戳
    public List<String> timestamps;
    
}
