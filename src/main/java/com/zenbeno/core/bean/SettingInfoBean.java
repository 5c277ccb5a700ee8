/*
 * Basic device settings for the wearer. Unset values default to humanSex 1 and a fixed birthday
 * string rather than null. Height, weight and the step goal are kept as strings, and toString
 * omits humanStep and the inherited fields.
 */
package com.zenbeno.core.bean;

/**
 * @Description 设备的基本设置
 */
public class SettingInfoBean extends BaseBean {
	public String did;
	public String humanName;
	public int humanSex = 1;
	public String humanBirthday = "1985-05-01 00:00:00";
	public String humanHeight;
	public String humanWeight;
	public String headPortrait;
	public String humanStep;//步数目标

	@Override
	public String toString() {
		return "SettingInfoBean{" +
				"did='" + did + '\'' +
				", humanName='" + humanName + '\'' +
				", humanSex='" + humanSex + '\'' +
				", humanBirthday='" + humanBirthday + '\'' +
				", humanHeight='" + humanHeight + '\'' +
				", humanWeight='" + humanWeight + '\'' +
				", headPortrait='" + headPortrait + '\'' +
				'}';
	}
}
