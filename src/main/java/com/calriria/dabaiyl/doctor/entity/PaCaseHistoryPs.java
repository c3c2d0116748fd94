/*
 * Examination file attached to a case, holding its name, test time, type, text and sound
 * description, and storage path. It is tied to its case and patient by caseId and patientId, and
 * clone copies it.
 */
package com.calriria.dabaiyl.doctor.entity;

import java.io.Serializable;

/**
 * 患者的检查检验结果子表（图片，PDF,视频)
 */
public class PaCaseHistoryPs implements Serializable,Cloneable {
    //影像病历ID
    public Integer psId;
    //病历ID
    public Integer caseId;
    //患者ID
    public Integer patientId;
    //文件名称
    public String psName;
    //检查检验时间
    public String testTime;
    //文件类型
    public String psType;
    //文件描述（文字）
    public String psCommentText;
    //文件描述（语音）
    public String psCommentSound;
    //文件地址
    public String psPath;

    /**
     * Returns a field-by-field shallow copy; every field is an immutable Integer or String, so
     * changing the copy's fields leaves the source untouched.
     */
    @Override
    public PaCaseHistoryPs clone(){
        PaCaseHistoryPs pcps = null;
        // The class implements Cloneable, so Object.clone does not throw here and the returned
        // copy is not null.
        try {
            pcps  = (PaCaseHistoryPs) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return pcps;
    }

    @Override
    public String toString() {
        return "PaCaseHistoryPs{" +
                "psId=" + psId +
                ", caseId=" + caseId +
                ", patientId=" + patientId +
                ", psName='" + psName + '\'' +
                ", testTime='" + testTime + '\'' +
                ", psType='" + psType + '\'' +
                ", psCommentText='" + psCommentText + '\'' +
                ", psCommentSound='" + psCommentSound + '\'' +
                ", psPath='" + psPath + '\'' +
                '}';
    }
}
