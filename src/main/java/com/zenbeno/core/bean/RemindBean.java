/*
 * Reminder record with a title, a type, and the reminder time kept both as given and in UTC; it
 * inherits id and deviceSn.
 */
package com.zenbeno.core.bean;

/**
 * @Description 提醒
 */
public class RemindBean extends BaseBean {
    public String title;
    public String remindTime;
    public int type;
    public String remindTimeUTC;


    @Override
    public String toString() {
        return "RemindBean{" +
                "title='" + title + '\'' +
                ", remindTime='" + remindTime + '\'' +
                ", type=" + type +
                ", remindTimeUTC='" + remindTimeUTC + '\'' +
                '}';
    }
}
