/*
 * Asks once over UDP. requestTime sends a request, reads the reply's transmit timestamp, adds half
 * the round trip and records a local monotonic reference; the getters are meaningful only after it
 * returned true.
 */
package com.norvavel.ule.post.sdk.net;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/** Asks an NTP server (RFC 4330, port 123) for the time. */
public class SntpClient {
	/**
	 * 25567 days, the 70 years plus 17 leap days, make 2208988800 seconds.
	 */
	private static final long OFFSET_1900_TO_1970 = (365L * 70 + 17) * 24 * 60 * 60;
	private long ntpTime;
	private long ntpTimeReference;

	/** True when the server answered within timeout milliseconds. */
	public boolean requestTime(String host, int timeout) {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setSoTimeout(timeout);
			byte[] buffer = new byte[48];
			buffer[0] = 0x1b; // version 3, client mode
			socket.send(new DatagramPacket(buffer, buffer.length, InetAddress.getByName(host), 123));
			DatagramPacket response = new DatagramPacket(buffer, buffer.length);
			long sent = System.currentTimeMillis();
			socket.receive(response);
			long received = System.currentTimeMillis();
			ntpTimeReference = System.nanoTime() / 1000;
			long transmit = readTimeStamp(buffer, 40);
			// Half the round trip is added: with sent and received 80 ms apart, ntpTime is the
			// transmit time plus 40 ms.
			ntpTime = transmit + (received - sent) / 2;
			return true;
		} catch (Exception e) {
			// Timeouts and socket or lookup errors end here, leaving the earlier ntpTime in place.
			return false;
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}

	private static long readTimeStamp(byte[] b, int offset) {
		long seconds = 0;
		long fraction = 0;
		for (int i = 0; i < 4; i++) {
			seconds = (seconds << 8) | (b[offset + i] & 0xff);
			fraction = (fraction << 8) | (b[offset + 4 + i] & 0xff);
		}
		// fraction * 1000 stays below 2^42, so it fits a long; a fraction of 0x80000000 gives 500
		// ms.
		return (seconds - OFFSET_1900_TO_1970) * 1000 + fraction * 1000 / 0x100000000L;
	}

	/** The time the server gave, in milliseconds since 1970. */
	public long getNtpTime() {
		return ntpTime;
	}

	/** System.nanoTime() / 1000 when the answer came. */
	public long getNtpTimeReference() {
		return ntpTimeReference;
	}
}
