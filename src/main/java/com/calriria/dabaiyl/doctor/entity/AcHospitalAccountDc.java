package com.calriria.dabaiyl.doctor.entity;

/**
 * 营销医院账号关系表
 */
public class AcHospitalAccountDc {
    /**
     * 医院账号ID
     */
	public Integer hospitalAccountId;

    /**
     * 医院名称
     */
	public String hospitalName;

    /**
     * 医生ID
     */
	public Integer userId;

    /**
     * 营销人员账号ID
     */
	public Integer haDcId;

    /**
     * 营销人员名称
     */
	public String userName;

    
}
