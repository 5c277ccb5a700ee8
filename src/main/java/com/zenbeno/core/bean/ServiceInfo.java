/*
 * Server-sent viewing-connection details. Every field, the port included, is a string, and
 * toString prints all of them.
 */
package com.zenbeno.core.bean;

/**
 * 功能描述： SOS直播 服务器返回的观看信息
 *
 */
public class ServiceInfo {

	public String username;
	public String connCountry;
	public String connid;
	public String connName;
	public String connPort;

	@Override
	public String toString() {
		return "ServiceInfo{" +
				"username='" + username + '\'' +
				", connCountry='" + connCountry + '\'' +
				", connid='" + connid + '\'' +
				", connName='" + connName + '\'' +
				", connPort='" + connPort + '\'' +
				'}';
	}
}
