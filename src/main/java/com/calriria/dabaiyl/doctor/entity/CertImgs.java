package com.calriria.dabaiyl.doctor.entity;

import java.util.List;

/**
 * 职业证书图片数据集合实体类
 */
public class CertImgs {
    //职业证书图片数据集合
    public List<DoctorCertImg> certImgs;
}
