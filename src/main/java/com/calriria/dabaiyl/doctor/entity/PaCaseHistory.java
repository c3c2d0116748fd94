/*
 * Case record for one patient. It holds symptom, treatment and diagnosis, each as text plus a
 * sound reference, along with consultation state, workplace and department, and creator data and
 * timestamp. It also holds a list of attached examination files (PaCaseHistoryPs) that point back
 * to it through caseId.
 */
package com.calriria.dabaiyl.doctor.entity;

import java.sql.Timestamp;
import java.util.List;

/**
 * 病历表
 */
public class PaCaseHistory {
    //病历ID
    public Integer caseId;
    //患者ID
    public Integer patientId;
    //症状描述(文字)
    public String symptomText;
    //症状描述（语音）
    public String symptomSound;
    //诊疗过程(文字)
    public String processText;
    //诊疗过程（语音）
    public String processSound;
    //诊断过程(文字)
    public String diacrisisText;
    //诊断过程（语音）
    public String diacrisisSound;
    //问诊状态
    public String consultState;
    //工作单位
    public String workOrg;
    //工作科室(大科室)
    public String workBigDep;
    //工作科室
    public String workDep;
    //创建时间
    public Timestamp ctime;
    //创建人姓名/状态
    public String cname;
    //创建人ID
    public String cuser;
    //文件列表
    public List<PaCaseHistoryPs> casePsList;

    //其他检查文本（备注）
    public String otherCheckText;

    /**
     * Lists every field except workBigDep and otherCheckText, so those two never appear in log
     * output.
     */
    @Override
    public String toString() {
        // ctime renders through Timestamp.toString in the form yyyy-mm-dd hh:mm:ss.fffffffff.
        // casePsList renders through the list's own toString, which for standard JDK lists calls
        // PaCaseHistoryPs.toString on each element. A null list prints as null.
        return "PaCaseHistory{" +
                "caseId=" + caseId +
                ", patientId=" + patientId +
                ", symptomText='" + symptomText + '\'' +
                ", symptomSound='" + symptomSound + '\'' +
                ", processText='" + processText + '\'' +
                ", processSound='" + processSound + '\'' +
                ", diacrisisText='" + diacrisisText + '\'' +
                ", diacrisisSound='" + diacrisisSound + '\'' +
                ", consultState='" + consultState + '\'' +
                ", workOrg='" + workOrg + '\'' +
                ", workDep='" + workDep + '\'' +
                ", ctime=" + ctime +
                ", cname='" + cname + '\'' +
                ", cuser='" + cuser + '\'' +
                ", casePsList=" + casePsList +
                '}';
    }
}
