/*
 * SNTP client that measures the server clock against the device clock. It sends one 48-byte packet
 * carrying the current time in the transmit field and waits for the reply in the same buffer. It
 * then estimates the clock offset from the four timestamps. The result is kept in mNtpTime for
 * getNtpTime, and any failure returns false.
 */
package com.renrirex.otp.timesync.security;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * SNTP客户端（RFC 4330），通过UDP 123端口向NTP服务器请求时间
 */
public class SntpClientAndroid {
	private static final String TAG = SntpClientAndroid.class.getSimpleName();
	private static final int NTP_PORT = 123;
	private static final int NTP_PACKET_SIZE = 48;
	private static final int ORIGINATE_TIME_OFFSET = 24;
	private static final int RECEIVE_TIME_OFFSET = 32;
	private static final int TRANSMIT_TIME_OFFSET = 40;
	/** 1900年到1970年的秒数 */
	private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

	private long mNtpTime;

	/**
	 * 请求服务器时间
	 *
	 * @return 是否成功
	 */
	public boolean requestTime(String host, int timeout) {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			// With the timeout set, receive throws after timeout ms without a reply, and
			// requestTime returns false.
			socket.setSoTimeout(timeout);
			// Connecting fixes the remote address, so receive only accepts packets from that host.
			socket.connect(InetAddress.getByName(host), NTP_PORT);
			byte[] buffer = new byte[NTP_PACKET_SIZE];
			// LI = 0, VN = 3, Mode = 3（客户端）
			buffer[0] = 3 << 3 | 3;
			long requestTime = System.currentTimeMillis();
			writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);
			socket.send(new DatagramPacket(buffer, buffer.length));

			// The reply overwrites the request buffer. The server copies the request's transmit
			// time into the originate field.
			DatagramPacket response = new DatagramPacket(buffer, buffer.length);
			socket.receive(response);
			long responseTime = System.currentTimeMillis();

			long originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET);
			long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
			long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);
			// Worked example: originate 1000, receive 1600, transmit 1700, response 1300 gives
			// ((600)+(400))/2 = 500. The server time at receipt is therefore 1300 + 500 = 1800 ms.
			long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
			mNtpTime = responseTime + clockOffset;
			return true;
		} catch (Exception e) {
			Log.d(TAG, "request time failed: " + host + " " + e);
			return false;
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}

	/**
	 * @return 收到应答时服务器的时间（毫秒）
	 */
	public long getNtpTime() {
		// Stays 0 until a request succeeds.
		return mNtpTime;
	}

	private static long readTimeStamp(byte[] buffer, int offset) {
		long seconds = readUnsigned32(buffer, offset);
		long fraction = readUnsigned32(buffer, offset + 4);
		// Seconds are moved from the 1900 epoch to 1970. The fraction counts units of 1/2^32 s, so
		// 0x80000000 becomes 500 ms.
		return (seconds - OFFSET_1900_TO_1970) * 1000 + (fraction * 1000L) / 0x100000000L;
	}

	private static long readUnsigned32(byte[] buffer, int offset) {
		long value = 0;
		for (int i = 0; i < 4; i++) {
			// Masking with 0xff keeps negative bytes from sign-extending into the higher bits.
			value = (value << 8) | (buffer[offset + i] & 0xff);
		}
		return value;
	}

	private static void writeTimeStamp(byte[] buffer, int offset, long time) {
		long seconds = time / 1000L + OFFSET_1900_TO_1970;
		// The millisecond remainder is scaled to 1/2^32 units, so 500 ms becomes 0x80000000. The
		// loop writes big-endian, with the low byte at offset+3.
		long fraction = (time % 1000L) * 0x100000000L / 1000L;
		for (int i = 3; i >= 0; i--) {
			buffer[offset + i] = (byte) seconds;
			buffer[offset + 4 + i] = (byte) fraction;
			seconds >>= 8;
			fraction >>= 8;
		}
	}
}
