package com.calriria.dabaiyl.doctor.entity;

import java.io.Serializable;

/**
 * 专家列表
 */
public class Expert implements Serializable {
    //专家ID
    public String userId;
    //专家姓名
    public String userName;
    //头像
    public String headImg;
    //二级职称
    public String workTitle2;
    //工作机构
    public String workOrg;
    // 工作科室
    public String workDep;
    //工作职称
    public String workTitle;
    //专家座右铭
    public String dmotto;
    //专家专长
    public String personalSpecialty;
    //专家简历
    public String dresume;
    //专家成就
    public String dachievement;

    
    
}
