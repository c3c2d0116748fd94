package com.calriria.dabaiyl.doctor.entity;

/**
 * 协诊信息表
 */
public class DcPatientDoctor {

    /**
     * 记录ID
     */
	public Integer pdId;

    /**
     * 用户ID
     */
	public Integer userId;

    /**
     * 用户姓名
     */
	public String userName;

    /**
     * 用户电话
     */
	public String userTel;

    /**
     * 工作单位
     */
	public String workOrg;

    /**
     * 所在科室(大科室)
     */
	public String workBigDep;

    /**
     * 所在科室
     */
	public String workDep;

    /**
     * 职称
     */
	public String workTitle;

    /**
     * 性别
     */
	public String sexId;

    /**
     * 问诊身份
     */
	public String dcRole;

    /**
     * 头像
     */
	public String headImg;

    /**
     * 患者ID
     */
	public Integer patientId;

    /**
     * 患者姓名
     */
	public String patientName;

    /**
     * 患者电话
     */
	public String patientTel;

    /**
     * 患者性别
     */
	public String patientSexId;

    /**
     * 出生日期
     */
	public String patientBirthDate;

    /**
     * 证件号
     */
	public String patientIdCard;

    /**
     * 协诊状态
     */
    public String consultState;
    
    
}
