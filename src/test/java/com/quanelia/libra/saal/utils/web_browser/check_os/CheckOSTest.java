package com.quanelia.libra.saal.utils.web_browser.check_os;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.quanelia.libra.saal.jxbrowser.JxBrowserUtils;
import com.quanelia.libra.saal.utils.OSUtils;

class CheckOSTest {

	@Test
	void sinJxBrowserDecidenLasReglasLegacyYLaVersionDeLaDistribucion() {
		// Como el lanzador cuando el aviso ya se aceptó para esta versión: sin ventana
		CheckOS check = new CheckOS().setDesactivarMensajeAdvertencia(true);
		check.ejecutar();
		assertFalse(JxBrowserUtils.isAvailable());
		// Linux certificado si el nombre de la distribución lleva una versión, con o sin punto:
		// "Debian GNU/Linux 12 (bookworm)", "Ubuntu 22.04.3 LTS"
		String plataforma = OSUtils.getOs().getPlatformName();
		assertEquals(plataforma.matches(".*\\d.*"), check.isCertificado(), plataforma);
		assertEquals(LegacyOSCertified.getInstance().isOsSupported(), check.isCertificado());
		assertFalse(check.isMensajeLanzado() || check.isRespuestaAceptar() || check.isRespuestaCancelar() || check.isRespuestaIgnorar());

		// Versión mínima de la distribución: Ubuntu desde 20.04
		assertTrue(JxBrowserOsCertified.getInstance().checkLinuxDestributionVersionCompatibility("Ubuntu 22.04.3 LTS", "22.04.3"));
		assertFalse(JxBrowserOsCertified.getInstance().checkLinuxDestributionVersionCompatibility("Ubuntu 18.04.6 LTS", "18.04.6"));
		// Comparación numérica: Debian desde 10, así que 9.13 no
		assertFalse(JxBrowserOsCertified.getInstance().checkLinuxDestributionVersionCompatibility("Debian GNU/Linux 9.13", "9.13"));
	}
}
