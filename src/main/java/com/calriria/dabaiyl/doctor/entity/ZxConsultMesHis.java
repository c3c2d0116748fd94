package com.calriria.dabaiyl.doctor.entity;

/**
 * 会诊历史消息实体
 */
public class ZxConsultMesHis {
    //消息ID,
    public Integer mesId;
    //诊询ID
    public Integer consultId;
    //消息发送者
    public Integer sendId;
    // 消息接受者
    public Integer toId;
    //消息类型
    public Integer fileType;
    //消息内容
    public String mes;
    //资源路径
    public String mesPath;
    //发送时间
    public String sendTime;
    //文件名称
    public String fileName;
    //录制时间
    public String recordTime;
    // 状态
    public int status = 0;

    
}
