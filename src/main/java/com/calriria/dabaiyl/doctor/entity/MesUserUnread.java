/*
 * Unread-message envelope, generic over its payload type T, that wraps the payload with its type,
 * send time and title.
 */
package com.calriria.dabaiyl.doctor.entity;

import java.io.Serializable;

/**
 * 未读消息对象
 */
public class MesUserUnread<T> implements Serializable {
    //消息类型
    public Integer mesType;
    //消息发送时间
    public String sendTime;
    //消息标题
    public String mesTitle;
    //消息实体
    public T message;

    /**
     * Java serialization of an instance succeeds only when message is null or a serializable
     * object, since T is unconstrained; message is rendered through its own toString.
     */
    @Override
    public String toString() {
        return "MesUserUnread{" +
                "mesType=" + mesType +
                ", sendTime='" + sendTime + '\'' +
                ", mesTitle=" + mesTitle +
                ", message=" + message +
                '}';
    }
}
