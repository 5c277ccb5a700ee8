/*
 * Step-count record; its toString prints only its own three fields, not the inherited id and
 * deviceSn.
 */
package com.zenbeno.core.bean;

/**
 * @Description 修改步数
 */
public class LastStepBean extends BaseBean {
    public String createDate;
    public String updateDate;
    public int step;

    @Override
    public String toString() {
        return "LastStepBean{" +
                "createDate='" + createDate + '\'' +
                ", updateDate='" + updateDate + '\'' +
                ", step=" + step +
                '}';
    }
}
