package com.calriria.dabaiyl.doctor.entity;

/**
 * 营销优惠券表
 */
public class AcDoctorCoupon {
    /**
     * 优惠券ID
     */
	
	public String couponId;

    /**
     * 用户ID
     */
	
	public Integer userId;

    /**
     * 用户姓名
     */
	
	public String userName;

    /**
     * 优惠券金额
     */
	public String couponSum;

    /**
     * 优惠券状态
     */
	public String state;

    /**
     * 优惠券有效期开始时间
     */
	public String couponBeginTime;

    /**
     * 优惠券有效期结束时间
     */
	public String couponEndTime;

    
}
