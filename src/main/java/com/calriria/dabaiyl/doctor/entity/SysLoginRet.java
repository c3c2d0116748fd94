/*
 * Login reply that pairs the logged-in doctor's profile with the system settings.
 */
package com.calriria.dabaiyl.doctor.entity;

/**
 * 客户端登陆后返回对象
 */
public class SysLoginRet {
    //登陆用户实体
    public DcDoctor dcDoctor;
    //系统常量实体
    public SysConfig sysConfig;

    @Override
    public String toString() {
        // Nests the full DcDoctor and SysConfig texts; a missing part prints as null.
        return "SysLoginRet{" +
                "dcDoctor=" + dcDoctor +
                ", sysConfig=" + sysConfig +
                '}';
    }
}
