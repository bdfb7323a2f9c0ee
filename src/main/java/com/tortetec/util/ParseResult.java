/*
 * Plain mutable holder that CameraApi fills from one XML answer. Every getter and setter returns
 * or stores its field as is, with no checks or defaults, so anything the answer lacked stays null.
 * Calls such as getParseResult and getStatusResult hand it back whole.
 */
package com.tortetec.util;

import java.util.ArrayList;
import java.util.Map;

/**
 * What CameraApi reads out of one XML answer of the camera.
 */
public class ParseResult {

	private String cmd;
	private String status;
	private String value;
	private String string;
	private String ssid;
	private String passphrase;
	/**
	 * A raw Map with no type arguments, so callers must cast its keys and values.
	 */
	private Map deviceStatusMap;
	/**
	 * The setter keeps the caller's list object itself, so later changes to that list show through
	 * the getter.
	 */
	private ArrayList<FileItem> fileItemList;
	private ArrayList<String> recIndexList;
	private ArrayList<String> recInfoList;

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getString() {
		return string;
	}

	public void setString(String string) {
		this.string = string;
	}

	public String getSSID() {
		return ssid;
	}

	public void setSSID(String ssid) {
		this.ssid = ssid;
	}

	public String getPASSPHRASE() {
		return passphrase;
	}

	public void setPASSPHRASE(String passphrase) {
		this.passphrase = passphrase;
	}

	public Map getDeviceStatusMap() {
		return deviceStatusMap;
	}

	public void setDeviceStatusMap(Map deviceStatusMap) {
		this.deviceStatusMap = deviceStatusMap;
	}

	public ArrayList<FileItem> getFileItemList() {
		return fileItemList;
	}

	public void setFileItemList(ArrayList<FileItem> fileItemList) {
		this.fileItemList = fileItemList;
	}

	public ArrayList<String> getRecIndexList() {
		return recIndexList;
	}

	public void setRecIndexList(ArrayList<String> recIndexList) {
		this.recIndexList = recIndexList;
	}

	public ArrayList<String> getRecInfoList() {
		return recInfoList;
	}

	public void setRecInfoList(ArrayList<String> recInfoList) {
		this.recInfoList = recInfoList;
	}
}
