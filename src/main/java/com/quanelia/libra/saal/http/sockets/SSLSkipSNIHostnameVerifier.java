/*
 * Hostname verifier that logs each hostname and session it is asked about and then rejects it,
 * since verify returns false on every call.
 */
package com.quanelia.libra.saal.http.sockets;

import com.quanelia.libra.saal.utils.LoggerUtils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class SSLSkipSNIHostnameVerifier implements HostnameVerifier {

	private static final String CLASSNAME = SSLSkipSNIHostnameVerifier.class.getSimpleName();
	
	@Override
	public boolean verify(String hostname, SSLSession session) {
		LoggerUtils.log(2, CLASSNAME, "verify", "hostname: "+hostname+". session: "+session);
		return false;
	}
}
