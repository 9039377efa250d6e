/*
 * Adds the stored diffTime correction to device time and formats the result to the minute. For
 * example, device 12:00:40 with diffTime 30000 gives 12:01:10, formatted with minutes 01.
 */
package com.renrirex.otp.timesync.security;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 校准后的时间
 */
public class TimeUtil {

	/**
	 * 设备时间加上校准得到的时差diffTime，精确到分钟，即动态密码的周期
	 *
	 * @return yyyyMMddHHmm
	 */
	public static String getCurrentTime() {
		long now = System.currentTimeMillis() + SharePreUtil.getLong("diffTime");
		return new SimpleDateFormat("yyyyMMddHHmm").format(new Date(now));
	}
}
