/*
 * Looks up the local host name and the MAC address of a network interface. When either cannot be
 * obtained, it logs at level 3 and returns null.
 */
package com.quanelia.libra.saal.utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HexFormat;

public class HostUtils {
	private static final String CLASSNAME = "HostUtils";

	public static HostUtils newInstance() {
		return new HostUtils();
	}

	public String getHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			LoggerUtils.log(3, CLASSNAME, "getHostName", "No se puede obtener el nombre del equipo: " + e.getMessage());
			return null;
		}
	}

	/**
	 * MAC de la primera interfaz activa, no loopback, con dirección física. Null si no hay.
	 */
	public String getMac() {
		try {
			// Interfaces are visited in the order the platform reports them, so which one counts
			// as first depends on that order. A null or empty hardware address skips the
			// interface.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				if (ni.isUp() && !ni.isLoopback() && mac != null && mac.length > 0) {
					// Formats each byte as two uppercase hex digits joined by dashes. For example,
					// bytes 0x00, 0x1A, 0x2B become "00-1A-2B".
					return HexFormat.ofDelimiter("-").withUpperCase().formatHex(mac);
				}
			}
		} catch (Exception e) {
			LoggerUtils.log(3, CLASSNAME, "getMac", "No se puede obtener la MAC del equipo: " + e.getMessage());
		}
		return null;
	}
}
