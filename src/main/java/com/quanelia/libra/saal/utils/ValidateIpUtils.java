package com.quanelia.libra.saal.utils;

import java.util.regex.Pattern;

public class ValidateIpUtils {

	private static final Pattern IPV4 = Pattern.compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
	private static final Pattern IPV6_HEX = Pattern.compile("^[0-9a-fA-F]{1,4}$");

	/**
	 * Cierto si es una dirección IPv4 o IPv6 literal. No se resuelven nombres.
	 */
	public static boolean isIpAddress(String ip) {
		return ip != null && (IPV4.matcher(ip).matches() || isIpv6(ip));
	}

	private static boolean isIpv6(String ip) {
		String[] mitades = ip.split("::", -1);
		if (!ip.contains(":") || mitades.length > 2) {
			return false;
		}
		int grupos = 0;
		for (String mitad : mitades) {
			if (mitad.isEmpty()) {
				continue;
			}
			String[] partes = mitad.split(":", -1);
			for (int i = 0; i < partes.length; i++) {
				boolean ultimo = i == partes.length - 1 && mitad == mitades[mitades.length - 1];
				if (ultimo && IPV4.matcher(partes[i]).matches()) {
					grupos += 2;
				} else if (IPV6_HEX.matcher(partes[i]).matches()) {
					grupos++;
				} else {
					return false;
				}
			}
		}
		return mitades.length == 2 ? grupos < 8 : grupos == 8;
	}
}
