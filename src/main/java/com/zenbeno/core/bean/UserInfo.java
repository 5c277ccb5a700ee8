package com.zenbeno.core.bean;

/**
 * A member of the family group, as returned by getGroupUser. The name is the member's user id.
 */
public class UserInfo {

    private String name;
    private String nickname;
    private String remark;
    private String portrait;

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRemark() {
        return remark;
    }

    public String getPortrait() {
        return portrait;
    }
}
