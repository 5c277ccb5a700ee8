/*
 * Server version record with a forced-update flag, description, mark, download URL and version
 * name; toString leaves out mark and the inherited fields.
 */
package com.zenbeno.core.bean;

/**
 * 功能描述： 服务器返回的版本信息
 *
 */
public class VersionObj extends BaseBean {

	public int isForceUpdate;
	public String description;
	public String mark;
	public String urlApk;
	public String version;

	@Override
	public String toString() {
		return "VersionObj{"
				+ ", isForceUpdate=" + isForceUpdate
				+ ", description='" + description + '\'' 
				+ ", urlApk='" + urlApk + '\''
				+ ", version='" + version + '\''
				+ '}';
	}
}
