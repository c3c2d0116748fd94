/*
 * One opinion thumbnail reference tied to a consultation by consultId; ZxConsultInfo holds a list
 * of these.
 */
package com.calriria.dabaiyl.doctor.entity;

/**
 * 诊询意见缩略图
 */
public class ZxConsultOpinionImage {
    //诊询ID
    public Integer consultId;
    //缩略图
    public String consultOpinionImage;

    @Override
    public String toString() {
        // Prints consultId bare and the thumbnail string in single quotes.
        return "ZxConsultOpinionImage{" +
                "consultId=" + consultId +
                ", consultOpinionImage='" + consultOpinionImage + '\'' +
                '}';
    }

}
