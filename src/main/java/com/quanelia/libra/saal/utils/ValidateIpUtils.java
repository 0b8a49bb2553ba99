package com.quanelia.libra.saal.utils;

import org.xbill.DNS.Address;

public class ValidateIpUtils {

	/**
	 * Cierto si es una dirección IPv4 o IPv6 literal. No se resuelven nombres.
	 */
	public static boolean isIpAddress(String ip) {
		return ip != null && (Address.toByteArray(ip, Address.IPv4) != null || Address.toByteArray(ip, Address.IPv6) != null);
	}
}
