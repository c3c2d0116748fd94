/*
 * Consultation message holding the consultation it belongs to and its text content.
 */
package com.calriria.dabaiyl.doctor.entity;

/**
 * 诊询消息实体类
 */
public class ZxMessage {
    //诊询ID
    public Integer consultId;
    //消息内容
    public String content;

    @Override
    public String toString() {
        // consultId prints bare and content in single quotes.
        return "ZxMessage{" +
                "consultId=" + consultId +
                ", content='" + content + '\'' +
                '}';
    }
}
