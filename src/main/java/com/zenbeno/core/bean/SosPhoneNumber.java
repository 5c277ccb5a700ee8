/*
 * Holds up to three SOS phone numbers for a device, any of which may be null; toString prints all
 * three.
 */
package com.zenbeno.core.bean;

/**
 * @Description SOS电话号码
 */
public class SosPhoneNumber extends BaseBean {
	public String mobile1;
	public String mobile2;
	public String mobile3;

	@Override
	public String toString() {
		return "SosPhoneNumber{" +
				"mobile1='" + mobile1 + '\'' +
				", mobile2='" + mobile2 + '\'' +
				", mobile3='" + mobile3 + '\'' +
				'}';
	}
}
