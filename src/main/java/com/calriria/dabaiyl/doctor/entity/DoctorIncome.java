package com.calriria.dabaiyl.doctor.entity;

import java.util.List;

/**
 * 医生收入对象
 */
public class DoctorIncome {
    //医生ID
    public Integer userId;
    // 医生姓名
    public String userName;
    //医生电话
    public String userTel;
    //本周总收入
    public String incomeWeek;
    //本月总收入
    public String incomeMonth;
    //总收入
    public String incomeTotal;
    //工作单位
    public String workOrg;
    //医生收入订单
    public List<DoctorIncomeOrder> incomeOrders;


}
