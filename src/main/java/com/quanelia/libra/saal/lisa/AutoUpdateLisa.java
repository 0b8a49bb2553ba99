package com.quanelia.libra.saal.lisa;

import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import com.quanelia.libra.saal.utils.StringUtils;

/**
 * Dirección del servicio de actualizaciones LISA del que el actualizador de install4j descarga
 * updates.xml. Lleva como parámetros el idCRM, la versión, si es beta y el uuid de la instalación.
 */
public class AutoUpdateLisa {

	private static final String URL_LISA = "https://lisa.vendor.example/updates/updates.xml";

	private static final String PARAM_ID_CRM = "idCRM";

	public static boolean isUrlUpdateLisa(String url) {
		return url != null && url.startsWith(URL_LISA);
	}

	/**
	 * Recalcula una dirección LISA. Un idCRM nulo conserva el de la dirección recibida.
	 */
	public static String getUrlLisaFromUpdatesUrl(String updatesUrl, String idCRM, String version, String beta, String uuid) {
		if (idCRM == null) {
			idCRM = getParametro(updatesUrl, PARAM_ID_CRM);
		}
		return getUrlLisa(idCRM, version, beta, uuid);
	}

	public static String getUrlLisa(String idCRM, String version, String beta, String uuid) {
		return URL_LISA + "?" + PARAM_ID_CRM + "=" + codificar(idCRM) + "&version=" + codificar(version)
				+ "&beta=" + codificar(beta) + "&uuid=" + codificar(uuid);
	}

	private static String codificar(String valor) {
		return valor == null ? "" : URLEncoder.encode(valor, StandardCharsets.UTF_8);
	}

	private static String getParametro(String url, String nombre) {
		String query = URI.create(url).getRawQuery();
		if (!StringUtils.isEmpty(query)) {
			for (String par : query.split("&")) {
				String[] claveValor = par.split("=", 2);
				if (claveValor[0].equals(nombre) && claveValor.length == 2) {
					return URLDecoder.decode(claveValor[1], StandardCharsets.UTF_8);
				}
			}
		}
		return null;
	}
}
