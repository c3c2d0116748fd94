package com.calriria.dabaiyl.doctor.entity;

import java.util.List;

/**
 * 医生工作时间集合
 */
public class WorkTimes {
    //医生工作时间集合
    public List<DoctorWorkTime> workTimes;

}
