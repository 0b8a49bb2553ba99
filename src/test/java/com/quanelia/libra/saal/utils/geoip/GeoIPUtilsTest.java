/*
 * Checks reading the public IP from a geoip.php page in two ways. GeoIPUtils is run against the
 * stub Forms server, which answers with the caller's address. GeoIPImplProxyGeoIp is run once per
 * canned body against a throwaway local HTTP server.
 */
package com.quanelia.libra.saal.utils.geoip;

import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.quanelia.libra.saal.utils.geoip.implement.GeoIPImplProxyGeoIp;
import com.sun.net.httpserver.HttpServer;

import formsserver.FormsServer;

class GeoIPUtilsTest {

	@Test
	void ipPublicaDesdeGeoipDelServidorForms() throws Exception {
		// Port 0 lets the system pick a free port, which start() returns for building the URL.
		FormsServer server = new FormsServer(0, Path.of("stubs/forms-server/formsweb.cfg"), Path.of("target/forms"), null, null);
		try {
			assertEquals("127.0.0.1", GeoIPUtils.getPublicIp("http://127.0.0.1:" + server.start()));
		} finally {
			server.stop();
		}
	}

	/** geoip.php answering the given body. */
	private static String respuesta(String cuerpo) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// The length sent is the char count, which matches the byte count only for ASCII
			// bodies like the ones below.
			ex.sendResponseHeaders(200, cuerpo.length());
			try (OutputStream os = ex.getResponseBody()) {
				os.write(cuerpo.getBytes());
			}
		});
		server.start();
		try {
			return new GeoIPImplProxyGeoIp("http://127.0.0.1:" + server.getAddress().getPort()).getPublicIp();
		} finally {
			server.stop(0);
		}
	}

	@Test
	void respuestasSinDireccionValidaDanNulo() throws Exception {
		// The address is found whatever the key's case, while an unparseable value or a missing
		// key gives null.
		assertEquals("192.0.2.7", respuesta("HTTP_HOST: x<br>remote_addr: 192.0.2.7<br>"));
		assertNull(respuesta("REMOTE_ADDR: no-es-ip<br>"));
		assertNull(respuesta("HTTP_HOST: x<br>"));
	}
}
