/*
 * Tests several launcher components: the size-limited output stream, localized FRM messages,
 * importing a server certificate into a copy of the trust store, and parsing of SSH tunnel rules.
 * The certificate test starts a local HTTPS Forms server stub and stops it in finally. Temporary
 * files go into a directory managed by JUnit.
 */
package com.quanelia.libra.saal.core;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.quanelia.libra.saal.core.redirect_stds.LimitedOutputStream;
import com.quanelia.libra.saal.http.CertificadosTest;
import com.quanelia.libra.saal.http.certs.TrustStoreUtils;
import com.quanelia.libra.saal.oracle.forms.registry.MessageGenerator;

import formsserver.FormsServer;

class BibliotecaTest {

	@TempDir
	Path dir;

	@Test
	void limitedOutputStreamDescartaLoQueNoCabeYAvisaUnaVez() throws Exception {
		ByteArrayOutputStream destino = new ByteArrayOutputStream();
		// With a limit of 10, the first nine bytes pass through. The test expects them to be
		// followed by a line break and a single SEVERE warning, with neither "abc" nor the final
		// 'z' written.
		LimitedOutputStream salida = new LimitedOutputStream(destino, 10);
		salida.write("12345678".getBytes());
		salida.write('9');
		salida.write("abc".getBytes());
		salida.write('z');
		String texto = destino.toString(StandardCharsets.UTF_8);
		assertTrue(texto.startsWith("123456789" + System.lineSeparator() + "[SEVERE]"), texto);
		// Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus one
		// equals the number of times the warning text appears.
		assertEquals(1, texto.split("Alcanzado el tamaño máximo", -1).length - 1);
		assertFalse(texto.contains("abc") || texto.endsWith("z"));
	}

	@Test
	void textosFrmPorIdioma() {
		String bundle = "com.quanelia.libra.saal.oracle.forms.engine.ErrorMessageBundle";
		// Locale.ROOT gives the base English text. Both "es" and "es_ES" must return the same
		// Spanish text, and the constructor without a locale must match Locale.getDefault().
		assertEquals("FRM-92490: Unable to fetch applet parameters from server.", new MessageGenerator(bundle, Locale.ROOT).getMessage("FRM-92490"));
		String es = new MessageGenerator(bundle, Locale.of("es")).getMessage("FRM-92490");
		assertEquals("FRM-92490: No se han podido recuperar los parámetros de applet del servidor.", es);
		assertEquals(es, new MessageGenerator(bundle, Locale.of("es", "ES")).getMessage("FRM-92490"));
		assertEquals(new MessageGenerator(bundle, Locale.getDefault()).getMessage("FRM-92490"), new MessageGenerator(bundle).getMessage("FRM-92490"));
	}

	@Test
	void trustStoreImportaYVerificaElCertificadoDelServidor() throws Exception {
		// Port 0 lets the server pick a free port, which start returns. The key store is built for
		// the name localhost with a DNS alternative name localhost.
		FormsServer https = new FormsServer(0, Path.of("stubs/forms-server/formsweb.cfg"), Path.of("target/forms"),
				CertificadosTest.almacen(dir, "localhost", "dns:localhost"), "secreto".toCharArray());
		int puerto = https.start();
		try {
			File cacerts = dir.resolve("cacerts").toFile();
			// Works on a copy of the default trust store so the JVM's own file stays untouched.
			// The certificate is expected to be untrusted before import, stored under alias
			// "localhost-0" after import, and trusted afterwards.
			Files.copy(TrustStoreUtils.getDefaultTrustStore().toPath(), cacerts.toPath());
			assertFalse(TrustStoreUtils.verifySSLCert(cacerts, "localhost", puerto, 5000));
			assertTrue(TrustStoreUtils.importSSLCert2Cacerts(cacerts, "localhost", puerto, 5000));
			KeyStore ks = TrustStoreUtils.loadKeyStoreFromCacerts(cacerts);
			assertTrue(ks.containsAlias("localhost-0"));
			assertTrue(TrustStoreUtils.verifySSLCert(cacerts, "localhost", puerto, 5000));
		} finally {
			https.stop();
		}
	}

	@Test
	void tunelesSshIgnoranEntradasMalFormadasYReescribenPorElPrefijoMasLargo() {
		// Rules are separated by "|" and written as url>port. Entries without ">", with an empty
		// URL, with an empty port or with a non-numeric port are expected to be dropped. For
		// forms.example:8443 the map keeps 9444 from the longer /app/sub prefix. Rewriting picks
		// the longest matching prefix, and a URL under no prefix gives null.
		InstalacionManager.setTunelesSsh("https://forms.example:8443/app>9443| sin-separador |>1|https://x.example/>|http://otro.example/a>no|"
				+ "https://forms.example:8443/app/sub>9444|http://plano.example/>8080");
		assertEquals(Map.of("forms.example:8443", 9444, "plano.example:80", 8080), InstalacionManager.getTunelesSsh());
		// Host matching is expected to ignore case. An http URL without a port maps to port 80,
		// yet a lookup with port 81 still returns 8080.
		assertEquals(8080, InstalacionManager.getPuertoTunel("PLANO.example", 80));
		assertEquals(8080, InstalacionManager.getPuertoTunel("plano.example", 81));
		assertNull(InstalacionManager.getPuertoTunel("otro.example", 80));
		assertEquals("https://localhost:9444/x.jsp", InstalacionManager.reescribirUrlTunel("https://forms.example:8443/app/sub/x.jsp"));
		assertEquals("https://localhost:9443/y", InstalacionManager.reescribirUrlTunel("https://forms.example:8443/app/y"));
		assertNull(InstalacionManager.reescribirUrlTunel("https://forms.example:8443/otra"));
		// Clearing the rules with null must leave tunnels inactive.
		InstalacionManager.setTunelesSsh(null);
		assertFalse(InstalacionManager.isTunelesSshActivo());
	}
}
