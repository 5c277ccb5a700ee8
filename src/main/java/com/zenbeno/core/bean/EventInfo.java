/*
 * Message object carrying an integer code plus optional text and payload. Each constructor fills
 * only the values it is given and leaves the others null or 0.
 */
package com.zenbeno.core.bean;

/**
 * 功能描述：用于接收服务器以及其他传送过来的消息。
 */
public class EventInfo {
    public int eventCode;
    public String content;
    public Object object;

    public EventInfo() {
        super();
    }

    public EventInfo(int eventCode) {
        super();
        this.eventCode = eventCode;
    }

    public EventInfo(int eventCode, Object object) {
        super();
        this.eventCode = eventCode;
        this.object = object;
    }

    public EventInfo(int eventCode, String content, Object object) {
        super();
        this.eventCode = eventCode;
        this.content = content;
        this.object = object;
    }
}
