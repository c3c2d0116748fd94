/*
 * One availability slot for a doctor, keyed by weekday number and time-slot number; WorkTimes
 * wraps a list of these.
 */
package com.calriria.dabaiyl.doctor.entity;

/**
 * 医生工作时间
 */
public class DoctorWorkTime {
    //医生ID
    public Integer userId;
    //星期
    public Integer weekNum;
    //时间段
    public Integer timeSlot;

    @Override
    public String toString() {
        // All three Integer fields print bare, e.g. DoctorWorkTime{userId=3, weekNum=1,
        // timeSlot=2}.
        return "DoctorWorkTime{" +
                "userId=" + userId +
                ", weekNum=" + weekNum +
                ", timeSlot=" + timeSlot +
                '}';
    }
}
