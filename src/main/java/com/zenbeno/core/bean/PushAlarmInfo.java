package com.zenbeno.core.bean;

/**
 * The extras of a pushed message; msgType 4 is a family alarm.
 */
public class PushAlarmInfo {

    public String title;
    public int msgType;
    public String equipId;

    @Override
    public String toString() {
        return "PushAlarmInfo{title='" + title + "', msgType=" + msgType + ", equipId='" + equipId + "'}";
    }
}
