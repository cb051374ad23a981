/*
 * Obtains the TelephonyManager once in the constructor and returns the device id and software
 * version straight from it, passing through whatever that service reports.
 */
package com.braretix.lib.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 获取设备信息类
 */
public class DeviceInfo {
	private Context mContext;
	private TelephonyManager tm;

	public DeviceInfo(Context context) {
		this.mContext = context;
		tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 获取IMEI
	 * 
	 * @return IMEI信息
	 */
	public String getDeviceID() {
		return tm.getDeviceId();
	}

	/**
	 * 获取系统版本信息
	 * 
	 * @return 系统版本
	 */
	public String getDeviceSoftwareVersion() {
		return tm.getDeviceSoftwareVersion();
	}
}
