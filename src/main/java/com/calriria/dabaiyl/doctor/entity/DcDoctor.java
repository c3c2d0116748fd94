/*
 * Doctor profile record passed between layers as a plain data holder. It carries identity and
 * contact data, location, workplace and department, certificate and head images, and free-text
 * profile. It also holds the review state, one availability flag and one discount price per
 * consultation kind, and the current online state. It has no behaviour beyond toString, so callers
 * read and write every field directly, and any of them may be null. SysLoginRet nests one of these
 * beside SysConfig as the login result, and its toString embeds the text produced here.
 */
package com.calriria.dabaiyl.doctor.entity;

import java.io.Serializable;

/**
 * Serializable so an instance can go through Java serialization; every field is a String or an
 * Integer, both serializable, so a whole instance can be written without extra handling.
 */
public class DcDoctor implements Serializable {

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
     * 用户邮箱
     */
	public String email;

    /**
     * 用户性别
     */
	public String sexId;

    /**
     * 用户证件号
     */
	public String idCard;

    /**
     * 用户所在省
     */
	public String province;

    /**
     * 用户所在市
     */
	public String city;

    /**
     * 用户所在区
     */
	public String town;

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
     * 职业证书图片默认显示图片
     */
	public String certTip;

	/**
	 * 头像
	 */
	public String headImg;

    /**
     * 职业证书图片
     */
	public String certImg;

    /**
     * 个人座右铭
     */
	public String dmotto;

    /**
     * 个人专长
     */
	public String personalSpecialty;

    /**
     * 个人简历
     */
	public String dresume;

    /**
     * 个人成就
     */
	public String dachievement;

    /**
     * 审核状态
     */
	public Integer checkState;

    /**
     * 是否能视频问诊
     */
	public Integer videoOrderState;

    /**
     * 是否能图文问诊
     */
	public Integer imgOrderState;

    /**
     * 是否能电话问诊
     */
	public Integer telOrderState;

    /**
     * 出生年月
     */
	public String birthDate;

    /**
     * 问诊身份
     */
	public Integer dcRole;

    /**
     * 图文折扣价格
     */
    public Integer imgOrderPrice;

    /**
     * 视频折扣价格
     */
    public Integer videoOrderPrice;

    /**
     * 电话折扣价格
     */
    public Integer telOrderPrice;

    /**
     * 复诊折扣价格
     */
    public Integer followUpPrice;

    /**
     * 是否能特需求购
     */
	public Integer begOrderState;
    /**
     * 当前在线状态
     */
	public String onLineState;

    /**
     * 原来头像
     */
	public String oldHeadImg;

    
    
    /**
     * Builds a one-line text of all 33 fields in declaration order for logging; it only reads
     * fields and changes no state.
     */
    @Override
	public String toString() {
		// String fields are wrapped in single quotes and Integer fields are left bare, so a null
		// String prints as 'null' and a null Integer prints as null; for example userId 7 with
		// userName null gives DcDoctor{userId=7, userName='null', and so on.
		return "DcDoctor{userId=" + userId + ", userName='" + userName + "', userTel='" + userTel + "', email='" + email
				+ "', sexId='" + sexId + "', idCard='" + idCard + "', province='" + province + "', city='" + city
				+ "', town='" + town + "', workOrg='" + workOrg + "', workBigDep='" + workBigDep + "', workDep='"
				+ workDep + "', workTitle='" + workTitle + "', certTip='" + certTip + "', headImg='" + headImg
				+ "', certImg='" + certImg + "', dmotto='" + dmotto + "', personalSpecialty='" + personalSpecialty
				+ "', dresume='" + dresume + "', dachievement='" + dachievement + "', checkState=" + checkState
				+ ", videoOrderState=" + videoOrderState + ", imgOrderState=" + imgOrderState + ", telOrderState="
				+ telOrderState + ", birthDate='" + birthDate + "', dcRole=" + dcRole + ", imgOrderPrice="
				+ imgOrderPrice + ", videoOrderPrice=" + videoOrderPrice + ", telOrderPrice=" + telOrderPrice
				+ ", followUpPrice=" + followUpPrice + ", begOrderState=" + begOrderState + ", onLineState='"
				+ onLineState + "', oldHeadImg='" + oldHeadImg + "'}";
	}
}
