package com.calriria.dabaiyl.doctor.entity;

/**
 * 医生收入订单
 */
public class DoctorIncomeOrder {
    //订单ID
    public Integer orderId;
    //医生ID
    public Integer userId;
    //订单金额
    public String incomePrice;
    //收入来源
    public String incomeCause;
    // 订单状态
    public String incomeState;
    //订单号
    public String orderNum;

    
    
}
