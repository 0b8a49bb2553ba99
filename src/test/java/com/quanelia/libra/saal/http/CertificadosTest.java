/*
 * Tests certificate handling against local TLS servers. Keystores are built with the JDK's
 * keytool, and are served either by FormsServer or by an HttpsServer whose key manager picks a
 * chain from the client's SNI name. GestorCertificados is run on each URL, and the tests check its
 * verdicts (self-signed, validity period, host match, verified), the import wizard, imports into
 * the application's trust store, and CertChainValidator. The wizard is answered by a background
 * thread started before the call that opens it. Imports accumulate in the application trust store,
 * and the wizard test's second run relies on the first import. Every FormsServer goes into a
 * static list that `@AfterAll` stops.
 */
package com.quanelia.libra.saal.http;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.ExtendedSSLSession;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.quanelia.libra.saal.core.InstalacionManager;
import com.quanelia.libra.saal.http.apache_http_client.HttpClientUtils;
import com.quanelia.libra.saal.http.certs.GestorCertificados;
import com.quanelia.libra.saal.http.certs.TrustStoreUtils;
import com.quanelia.libra.saal.http.certs.verification.CertChainValidator;
import com.quanelia.libra.saal.utils.DialogosTest;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import formsserver.FormsServer;

public class CertificadosTest {

	@TempDir
	static Path dir;
	/**
	 * Collects every FormsServer started by `servidor`, so that `parar` can stop them all after
	 * the last test.
	 */
	static final List<FormsServer> servidores = new ArrayList<>();

	/**
	 * Runs keytool in this class's temporary folder.
	 */
	static void keytool(String... args) throws Exception {
		keytool(dir, args);
	}

	public static void keytool(Path dir, String... args) throws Exception {
		// Uses the keytool of the running JDK, with a fixed store and key password and PKCS12
		// stores, so that `entrada` and the servers can open the result with the same password.
		List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-storepass", "secreto", "-keypass", "secreto", "-storetype", "PKCS12"));
		cmd.addAll(List.of(args));
		// The output goes to keytool.log, and a non-zero exit code fails the test at once rather
		// than leaving a missing keystore for later steps.
		assertEquals(0, new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(dir.resolve("keytool.log").toFile()).start().waitFor());
	}

	/** A self-signed certificate for the given subject alternative names, in NOMBRE.p12. */
	static Path almacen(String nombre, String san, String... extra) throws Exception {
		return almacen(dir, nombre, san, extra);
	}

	public static Path almacen(Path dir, String nombre, String san, String... extra) throws Exception {
		Path p12 = dir.resolve(nombre + ".p12");
		// The alias is always "srv" and the subject CN is the store name. `extra` is appended as
		// further keytool options; for example, "-startdate -60d -validity 30" gives a certificate
		// whose 30 days of validity ended 30 days ago.
		List<String> args = new ArrayList<>(List.of("-genkeypair", "-alias", "srv", "-keyalg", "RSA", "-dname", "CN=" + nombre, "-ext", "SAN=" + san, "-keystore", p12.toString()));
		args.addAll(List.of(extra));
		keytool(dir, args.toArray(new String[0]));
		return p12;
	}

	static int servidor(Path p12) throws Exception {
		// Port 0 lets the server bind a free port, and `start` returns the port it bound. The
		// server serves this keystore over TLS.
		FormsServer s = new FormsServer(0, Path.of("stubs/forms-server/formsweb.cfg"), Path.of("target/forms").toAbsolutePath(), p12, "secreto".toCharArray());
		servidores.add(s);
		return s.start();
	}

	static X509Certificate certificado(Path p12) throws Exception {
		return (X509Certificate) entrada(p12).getCertificate();
	}

	/** The key and certificate chain of the keystore's only entry. */
	static KeyStore.PrivateKeyEntry entrada(Path p12) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new FileInputStream(p12.toFile()), "secreto".toCharArray());
		// Reads the entry under the first alias, which is the only one the stores built here hold.
		return (KeyStore.PrivateKeyEntry) ks.getEntry(ks.aliases().nextElement(), new KeyStore.PasswordProtection("secreto".toCharArray()));
	}

	/** A TLS server that presents the chain named by the client's SNI, else the one under "". */
	static HttpsServer servidorTls(Map<String, KeyStore.PrivateKeyEntry> cadenas) throws Exception {
		X509ExtendedKeyManager km = new X509ExtendedKeyManager() {
			@Override
			public String chooseEngineServerAlias(String keyType, Principal[] issuers, SSLEngine engine) {
				List<SNIServerName> nombres = ((ExtendedSSLSession) engine.getHandshakeSession()).getRequestedServerNames();
				// The encoded SNI name holds the host name the client asked for. With no SNI, the
				// name is the empty string.
				String nombre = nombres.isEmpty() ? "" : new String(nombres.get(0).getEncoded());
				// Only RSA requests get an alias: the SNI name when the map has it, else "". The
				// map must therefore hold an entry under "" for any other client.
				return "RSA".equals(keyType) ? (cadenas.containsKey(nombre) ? nombre : "") : null;
			}

			public X509Certificate[] getCertificateChain(String alias) {
				return (X509Certificate[]) cadenas.get(alias).getCertificateChain();
			}

			public PrivateKey getPrivateKey(String alias) {
				return cadenas.get(alias).getPrivateKey();
			}

			public String[] getClientAliases(String keyType, Principal[] issuers) {
				return null;
			}

			public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
				return null;
			}

			public String[] getServerAliases(String keyType, Principal[] issuers) {
				return null;
			}

			public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
				return null;
			}
		};
		SSLContext ssl = SSLContext.getInstance("TLS");
		// No trust managers are given, so the server does not ask clients for certificates.
		ssl.init(new KeyManager[] {km}, null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", ex -> {
			// Every path answers 204 with no body; the tests only need a completed TLS handshake.
			ex.sendResponseHeaders(204, -1);
			ex.close();
		});
		server.start();
		return server;
	}

	static GestorCertificados gestor(String url, boolean sinVerificacion) throws Exception {
		// The checks run inside `ejecutar`, with a 5000 ms timeout. When `sinVerificacion` is
		// false, the import wizard may open and block until it is answered.
		GestorCertificados g = new GestorCertificados().setUrl(URI.create(url).toURL()).setTimeout(5000).setDeshabilitarVerificacion(sinVerificacion);
		g.ejecutar();
		return g;
	}

	static boolean enCacerts(X509Certificate cert) throws Exception {
		// A certificate counts as imported when the application's trust store has an alias for it.
		return TrustStoreUtils.loadKeyStoreFromCacerts(TrustStoreUtils.getTrustStore()).getCertificateAlias(cert) != null;
	}

	@AfterAll
	static void parar() {
		servidores.forEach(FormsServer::stop);
	}

	@Test
	void decisionesSobreAutofirmadoCaducadoYHost() throws Exception {
		Path propio = almacen("propio", "dns:localhost,ip:127.0.0.1");
		GestorCertificados g = gestor("https://localhost:" + servidor(propio) + "/", true);
		assertTrue(g.isAutofirmado() && g.isVigencia() && g.isHostValido());
		assertTrue(enCacerts(certificado(propio)));

		Path caducado = almacen("caducado", "dns:localhost", "-startdate", "-60d", "-validity", "30");
		assertFalse(gestor("https://localhost:" + servidor(caducado) + "/", true).isVigencia());

		// A wildcard name `*.libra.test` is expected to match `srv.libra.test` but not
		// `localhost`.
		int comodin = servidor(almacen("comodin", "dns:*.libra.test"));
		assertTrue(gestor("https://srv.libra.test:" + comodin + "/", true).isHostValido());
		assertFalse(gestor("https://localhost:" + comodin + "/", true).isHostValido());

		// El host solo en el CN del sujeto, o solo en los nombres alternativos
		keytool("-genkeypair", "-alias", "srv", "-keyalg", "RSA", "-dname", "CN=localhost", "-keystore", dir.resolve("solocn.p12").toString());
		assertTrue(gestor("https://localhost:" + servidor(dir.resolve("solocn.p12")) + "/", true).isHostValido());
		keytool("-genkeypair", "-alias", "srv", "-keyalg", "RSA", "-dname", "O=Libra", "-ext", "SAN=dns:localhost", "-keystore", dir.resolve("sincn.p12").toString());
		assertTrue(gestor("https://localhost:" + servidor(dir.resolve("sincn.p12")) + "/", true).isHostValido());
	}

	/**
	 * Presses the wizard's button with that text on the poll after the wizard shows (once it waits
	 * for its closing); records whether it did.
	 */
	static Thread pulsar(String texto, AtomicBoolean mostrado) {
		Set<Frame> vistos = new HashSet<>();
		Thread t = new Thread(() -> {
			// Polls up to 100 times at 100 ms, about 10 seconds, and stops once a button has been
			// pressed.
			for (int i = 0; i < 100 && !mostrado.get(); i++) {
				for (Frame f : Frame.getFrames()) {
					// `add` returns false only for a frame already recorded, so the first poll
					// that sees a showing frame only records it, and the click comes on a later
					// poll.
					if (f.isShowing() && !vistos.add(f)) {
						for (AbstractButton b : DialogosTest.buscar(f, AbstractButton.class, new ArrayList<>())) {
							if (texto.equals(b.getText())) {
								mostrado.set(true);
								// The click is queued on the event thread. `mostrado` is set
								// first, which ends the polling after this pass.
								SwingUtilities.invokeLater(b::doClick);
							}
						}
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		t.start();
		return t;
	}

	@Test
	void asistenteImportarYLaSiguienteVezNoPregunta() throws Exception {
		Path p12 = almacen("asistente", "dns:srv.libra.test");
		String url = "https://srv.libra.test:" + servidor(p12) + "/";
		AtomicBoolean mostrado = new AtomicBoolean();
		Thread t = pulsar("Importar", mostrado);
		GestorCertificados g = gestor(url, false);
		t.join();
		// The wizard must have shown, and the manager must record the answer "Importar".
		assertTrue(mostrado.get() && g.isRespuestaImportar());
		assertTrue(enCacerts(certificado(p12)));

		AtomicBoolean otraVez = new AtomicBoolean();
		// The certificate is now in the trust store, so no wizard is expected. The poller is
		// interrupted once the check returns, which ends it at its next sleep, and `otraVez` must
		// stay false.
		Thread t2 = pulsar("Cancelar", otraVez);
		gestor(url, false);
		t2.interrupt();
		assertFalse(otraVez.get());
	}

	@Test
	void cadenaDeCertificadosDeUnaCa() throws Exception {
		// `bc:c` marks this key pair as a CA, so that it can sign the leaf below.
		keytool("-genkeypair", "-alias", "ca", "-keyalg", "RSA", "-dname", "CN=CA Pruebas", "-ext", "bc:c", "-keystore", dir.resolve("ca.p12").toString());
		keytool("-genkeypair", "-alias", "srv", "-keyalg", "RSA", "-dname", "CN=localhost", "-keystore", dir.resolve("hoja.p12").toString());
		keytool("-certreq", "-alias", "srv", "-keystore", dir.resolve("hoja.p12").toString(), "-file", dir.resolve("hoja.csr").toString());
		// The leaf's signing request is signed with the CA key, giving a leaf whose issuer is the
		// CA.
		keytool("-gencert", "-alias", "ca", "-keystore", dir.resolve("ca.p12").toString(), "-infile", dir.resolve("hoja.csr").toString(), "-outfile", dir.resolve("hoja.cer").toString());
		X509Certificate ca = certificado(dir.resolve("ca.p12"));
		X509Certificate hoja = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new FileInputStream(dir.resolve("hoja.cer").toFile()));
		X509Certificate otra = certificado(almacen("otra", "dns:otra.test"));
		assertTrue(CertChainValidator.validateKeyChain(hoja, ca));
		assertFalse(CertChainValidator.validateKeyChain(hoja, otra));
		assertTrue(CertChainValidator.isSelfSigned(ca));
		assertFalse(CertChainValidator.isSelfSigned(hoja));

		// Una raíz con identificadores de clave de autoridad y de sujeto (iguales) es autofirmada
		byte[] ski = ca.getExtensionValue("2.5.29.14");
		keytool("-certreq", "-alias", "ca", "-keystore", dir.resolve("ca.p12").toString(), "-file", dir.resolve("ca.csr").toString());
		keytool("-gencert", "-alias", "ca", "-keystore", dir.resolve("ca.p12").toString(), "-infile", dir.resolve("ca.csr").toString(), "-outfile", dir.resolve("raiz.cer").toString(), "-ext", "bc:c",
			"-ext", "2.5.29.35=30168014" + HexFormat.of().formatHex(ski, ski.length - 20, ski.length));
		assertTrue(CertChainValidator.isSelfSigned((X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new FileInputStream(dir.resolve("raiz.cer").toFile()))));

		// La hoja de una CA desconocida seguida de una raíz de confianza que no la firma: no verificada, se pregunta
		KeyStore jdk = TrustStoreUtils.loadKeyStoreFromCacerts(TrustStoreUtils.getDefaultTrustStore());
		// Takes the first root of the JDK's default trust store; it did not sign the leaf.
		X509Certificate raizJdk = (X509Certificate) jdk.getCertificate(jdk.aliases().nextElement());
		// Under "", every client gets the chain of the leaf followed by that unrelated root.
		HttpsServer server = servidorTls(Map.of("", new KeyStore.PrivateKeyEntry(entrada(dir.resolve("hoja.p12")).getPrivateKey(), new X509Certificate[] {hoja, raizJdk})));
		try {
			AtomicBoolean mostrado = new AtomicBoolean();
			Thread t = pulsar("Cancelar", mostrado);
			GestorCertificados g = gestor("https://localhost:" + server.getAddress().getPort() + "/", false);
			t.join();
			assertTrue(mostrado.get());
			assertFalse(g.isVerificado() || enCacerts(hoja));

			// Otra vez: el asistente muestra solo su propio contenido
			Thread t2 = pulsar("Cancelar", new AtomicBoolean());
			gestor("https://localhost:" + server.getAddress().getPort() + "/", false);
			t2.join();
			for (Frame f : Frame.getFrames()) {
				// After a second run, no frame may hold more than one "Importar" button; a wizard
				// whose content is added again would show two.
				assertTrue(DialogosTest.buscar(f, AbstractButton.class, new ArrayList<>()).stream().filter(b -> "Importar".equals(b.getText())).count() <= 1);
			}
		} finally {
			server.stop(0);
		}
	}

	@Test
	void seImportaLaCadenaDelNombrePedidoNoLaDelReintentoSinSni() throws Exception {
		KeyStore.PrivateKeyEntry nombrado = entrada(almacen("nombrado", "dns:srv.libra.test"));
		KeyStore.PrivateKeyEntry porDefecto = entrada(almacen("pordefecto", "dns:otro.test"));
		// A client sending the SNI name `srv.libra.test` gets `nombrado`, and a client without SNI
		// gets `porDefecto`.
		HttpsServer server = servidorTls(Map.of("srv.libra.test", nombrado, "", porDefecto));
		try {
			gestor("https://srv.libra.test:" + server.getAddress().getPort() + "/", true);
			// The certificate imported must be the one served for the requested name, not the
			// chain a connection without SNI would get.
			assertTrue(enCacerts((X509Certificate) nombrado.getCertificate()));
			assertFalse(enCacerts((X509Certificate) porDefecto.getCertificate()));
		} finally {
			server.stop(0);
		}
	}

	@Test
	void almacenDeConfianzaVacioSeRecreaYUnFalloAlGuardarNoImporta() throws Exception {
		// An empty file at the application trust store path is expected to load as a store with
		// entries rather than fail.
		Files.write(Path.of(InstalacionManager.getFicheroTrustStore()), new byte[0]);
		KeyStore ks = TrustStoreUtils.loadKeyStoreFromCacerts(TrustStoreUtils.getTrustStore());
		assertTrue(ks.size() > 0);
		// El destino es una carpeta: no se puede guardar
		X509Certificate cert = certificado(almacen("singuardar", "dns:localhost"));
		// The directory cannot be written as a keystore, and the import is expected to report
		// false instead of throwing.
		assertFalse(TrustStoreUtils.importSSLCert2Cacerts(dir.toFile(), ks, new X509Certificate[] {cert}, "localhost"));
	}

	@Test
	void segundoIntentoSinSniCuandoElServidorRechazaElNombre() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new FileInputStream(almacen("sinsni", "dns:srv.libra.test").toFile()), "secreto".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "secreto".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
			@Override
			public void configure(HttpsParameters params) {
				SSLParameters sp = getSSLContext().getDefaultSSLParameters();
				// The server accepts only the SNI name matching `ninguno\.test`, so any client
				// that sends a different name fails the handshake.
				sp.setSNIMatchers(List.of(SNIHostName.createSNIMatcher("ninguno\\.test")));
				params.setSSLParameters(sp);
			}
		});
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(204, -1);
			ex.close();
		});
		server.start();
		try {
			// Con SNI el servidor rechaza la conexión
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(ks);
			SSLContext cliente = SSLContext.getInstance("TLS");
			cliente.init(null, tmf.getTrustManagers(), null);
			// Creating the socket with a host name makes the client send that name as SNI, so this
			// handshake is expected to fail.
			try (SSLSocket conSni = (SSLSocket) cliente.getSocketFactory().createSocket("srv.libra.test", server.getAddress().getPort())) {
				assertThrows(SSLException.class, conSni::startHandshake);
			}
			String url = "https://srv.libra.test:" + server.getAddress().getPort() + "/";
			// The same host is expected to answer 204 through HttpClientUtils, where the plain
			// handshake with SNI failed.
			HttpClientUtils.HttpClientUtilsResponse r = HttpClientUtils.doGet(url, 5000, null, true);
			assertEquals(204, r.getHttpResponse().getCode());
			r.close();
		} finally {
			server.stop(0);
		}
	}
}
