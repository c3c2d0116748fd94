package com.calriria.dabaiyl.doctor.entity;

import java.util.List;

/**
 * 数据字典信息
 */
public class SysDicMain {
    //字典主键
    public String dicKey;
    //字典名称
    public String dicName;
    //字典子集合
    public List<SysDicSon> dicsonList;

    
    
}
