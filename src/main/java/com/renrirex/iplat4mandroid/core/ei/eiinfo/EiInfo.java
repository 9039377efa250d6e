/*
 * Holds one service call's named string values in insertion order, plus a status code and a
 * message. Requests fill only the values, and replies from EiServiceAgent also set status and msg.
 * A new instance starts with status 0 and an empty msg, and getAttr returns the live map rather
 * than a copy.
 */
package com.renrirex.iplat4mandroid.core.ei.eiinfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 服务调用的数据：按名称存取的值，以及调用的状态和信息
 */
public class EiInfo {
	private int status = 0;
	private String msg = "";
	private Map<String, String> attr = new LinkedHashMap<String, String>();

	public void set(String name, String value) {
		attr.put(name, value);
	}

	public String getString(String name) {
		return attr.get(name);
	}

	public Map<String, String> getAttr() {
		return attr;
	}

	/**
	 * @return 1表示成功
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
