package com.quanelia.libra.saal.utils;

public class FormsUtils {
	
	public static String getUrlApplet(final String protocol, final String host, final int port, final String config) {
		return protocol + "://" + host + 
				   (":" + String.valueOf(port)) + "/forms/frmservlet?config=" + config;
	}
	
}
