/*
 * Groups the reminders of one date; toString prints the list through each RemindBean's own
 * toString.
 */
package com.zenbeno.core.bean;

import java.util.List;

/**
 * @Description 提醒的内容实体
 */
public class RemindContentBean {

    public String date;
    public List<RemindBean> remind;

    @Override
    public String toString() {
        return "RemindContentBean{" +
                "date='" + date + '\'' +
                ", remind=" + remind +
                '}';
    }
}
