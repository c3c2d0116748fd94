package com.calriria.dabaiyl.doctor.entity;

/**
 * 职业证书图片
 */
public class DoctorCertImg {
    //医生ID
    public Integer userId;
    //职业证书图片key
    public String certImg;
    //显示顺序
    public Integer showOrder;

    
    

    
}
