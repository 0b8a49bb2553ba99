/*
 * Installs a TLS context whose trust manager accepts any certificate chain, and makes
 * HttpsURLConnection use it together with a host-name verifier that accepts every name. The
 * settings are process-wide and apply to connections created after the call. A failure is only
 * logged at level 4, and no exception reaches the caller.
 */
package com.quanelia.libra.saal.http.trust;

import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import com.quanelia.libra.saal.utils.LoggerUtils;
import com.quanelia.libra.saal.utils.StringUtils;

/**
 * Desactiva la verificación SSL del proceso (elección "Ignorar" del usuario o -dsslv): a partir de
 * entonces se confía en todos los certificados y nombres de servidor.
 */
public class SSLTrustManager {
	private static final String CLASSNAME = "SSLTrustManager";

	public static void disableSslVerification() {
		try {
			// The check methods have empty bodies, so no chain is ever rejected, and
			// getAcceptedIssuers reports no issuers.
			TrustManager[] confiarTodos = new TrustManager[] { new X509TrustManager() {
				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}

				public void checkClientTrusted(X509Certificate[] certs, String authType) {
				}

				public void checkServerTrusted(X509Certificate[] certs, String authType) {
				}
			} };
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, confiarTodos, new java.security.SecureRandom());
			// setDefault covers code that asks SSLContext for its default. HttpsURLConnection
			// keeps its own defaults, so the next two lines set those separately.
			SSLContext.setDefault(sslContext);
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
			HttpsURLConnection.setDefaultHostnameVerifier((hostname, session) -> true);
			LoggerUtils.log(3, CLASSNAME, "disableSslVerification", "Verificación SSL desactivada");
		} catch (Exception e) {
			LoggerUtils.log(4, CLASSNAME, "disableSslVerification", "ERROR - Mensaje: " + e.getMessage() + ". Traza:\n" + StringUtils.exceptionStackTraceToString(e));
		}
	}
}
