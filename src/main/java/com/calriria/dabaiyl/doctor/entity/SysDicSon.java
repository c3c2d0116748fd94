package com.calriria.dabaiyl.doctor.entity;

/**
 * 数据字典子表
 */
public class SysDicSon {
    //父类主键
    public String dicKey;
    //字典值
    public String id;
    //字典描述
    public String text;
    //子项ID
    public String dicSonId;

}
