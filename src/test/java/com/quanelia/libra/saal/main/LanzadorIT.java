/*
 * Runs the packaged launcher as a separate JVM with a throw-away `user.home`, against a
 * FormsServer on a free port. Each run waits until the logs hold an expected line or time runs
 * out, and the test then checks logs and files. `lanzar` first writes the scheduler file and
 * clears earlier logs, then starts the process, polls the logs with `leerLogs`, and always ends
 * the process. The server is static and shared by all tests. `home` is a new folder for each test,
 * and `copiarLanzador` and the portable test change `dirTrabajo`, `jar` and `raiz` for the test in
 * progress.
 */
package com.quanelia.libra.saal.main;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.quanelia.libra.saal.core.LoginSsoManager;
import com.quanelia.libra.saal.dns.ServidorDnsPrueba;
import com.quanelia.libra.saal.http.CertificadosTest;
import com.quanelia.libra.saal.lisa.AutoUpdateLisa;
import com.quanelia.libra.saal.utils.CriptoUtils;
import com.quanelia.libra.saal.utils.PropertiesUtils;

import formsserver.FormsServer;

/**
 * Starts the launcher as its user does (java -jar target/libra_app.jar) against the Forms server
 * stand-in, with a throw-away user.home.
 */
class LanzadorIT {

	/**
	 * Shared by every test: started once before all of them and stopped after all of them.
	 */
	static FormsServer server;
	static int puerto;

	/**
	 * An instance field, so each test method gets a fresh home folder.
	 */
	@TempDir
	Path home;
	/** Folder the launcher starts in, and where libra_app.jar stands (a copy for installed and portable starts). */
	Path dirTrabajo = Path.of("").toAbsolutePath();
	Path jar = Path.of("target/libra_app.jar").toAbsolutePath();
	/** Where the launcher keeps its files: under the home folder, or the working folder when portable. */
	Path raiz;

	Path raiz() {
		// Unless a test sets `raiz`, the launcher's files are looked for under `.libraf14c` in the
		// temporary home.
		return raiz != null ? raiz : home.resolve(".libraf14c");
	}

	/** Copies libra_app.jar and its lib/ into a folder of its own, as an installation holds them. */
	void copiarLanzador(Path destino) throws Exception {
		Files.createDirectories(destino.resolve("lib"));
		Files.copy(jar, destino.resolve("libra_app.jar"));
		try (Stream<Path> libs = Files.list(Path.of("target/lib"))) {
			for (Path lib : libs.toList()) {
				Files.copy(lib, destino.resolve("lib").resolve(lib.getFileName()));
			}
		}
		// From here on, `lanzar` runs the copy and starts it in the new folder.
		dirTrabajo = destino;
		jar = destino.resolve("libra_app.jar");
	}

	@BeforeAll
	static void arrancarServidor() throws Exception {
		server = new FormsServer(0, Path.of("stubs/forms-server/formsweb.cfg"), Path.of("target/forms").toAbsolutePath(), null, null);
		puerto = server.start();
	}

	@AfterAll
	static void pararServidor() {
		server.stop();
	}

	/** Runs the launcher until the log holds the expected line (or time runs out), then ends it. */
	private String lanzar(String esperado, String... args) throws Exception {
		return lanzar(List.of(), esperado, args);
	}

	private String lanzar(List<String> opcionesJvm, String esperado, String... args) throws Exception {
		// Aceptar del aviso de sistema operativo ya dado para esta versión del cliente
		Path scheduler = raiz().resolve("scheduler");
		Files.createDirectories(scheduler);
		Files.writeString(scheduler.resolve("scheduler.properties"), "versionOsWarning=7.1.0\n");
		// Solo cuentan los logs de este arranque
		if (Files.exists(raiz().resolve("logs"))) {
			try (Stream<Path> s = Files.walk(raiz().resolve("logs"))) {
				s.map(Path::toFile).filter(File::isFile).forEach(File::delete);
			}
		}
		// Uses the `java` of the running JDK. Setting `user.home` keeps the launcher's files
		// inside the temporary home.
		List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Duser.home=" + home));
		// JVM options must come before `-jar`; anything after the jar path reaches the launcher as
		// its arguments.
		cmd.addAll(opcionesJvm);
		cmd.addAll(List.of("-jar", jar.toString()));
		cmd.addAll(Arrays.asList(args));
		// Standard error is merged into `consola.txt`, which `leerLogs` reads before the launcher
		// has created its log folder.
		Process p = new ProcessBuilder(cmd).directory(dirTrabajo.toFile()).redirectErrorStream(true).redirectOutput(home.resolve("consola.txt").toFile()).start();
		String log = "";
		try {
			// Polls every 500 ms, up to 60 times (about 30 seconds), until the expected text shows
			// up.
			for (int i = 0; i < 60 && !log.contains(esperado); i++) {
				Thread.sleep(500);
				log = leerLogs();
			}
		} finally {
			// In `finally`, so the launcher is ended and awaited even when the wait is
			// interrupted.
			p.destroy();
			p.waitFor();
		}
		// Reads again after the process has ended, so output written after the last poll is
		// included.
		return leerLogs();
	}

	/** The launcher's log files of this start, and its console (where it writes before they exist). */
	private String leerLogs() throws Exception {
		Path logs = raiz().resolve("logs");
		if (!Files.exists(logs)) {
			return Files.readString(home.resolve("consola.txt"));
		}
		try (Stream<Path> s = Stream.concat(Files.walk(logs), Stream.of(home.resolve("consola.txt")))) {
			// Only `.log` and `.txt` files count. A file that cannot be read yields an empty
			// string, so a poll during writing does not fail the test.
			return s.filter(f -> f.toString().endsWith(".log") || f.toString().endsWith(".txt")).map(f -> {
				try {
					return Files.readString(f);
				} catch (Exception e) {
					return "";
				}
			}).collect(Collectors.joining("\n"));
		}
	}

	@Test
	void urlDirectaDescargaComprueba_YAbreElCliente() throws Exception {
		String url = "http://127.0.0.1:" + puerto + "/forms/frmservlet?config=demo";
		String log = lanzar("Cliente Forms iniciado", "-url", url);
		assertTrue(log.contains("Cliente Forms iniciado: Libra Forms demo"), log);
		Path cache = home.resolve(".libraf14c/cache/14.1.2.0/__avanzada__");
		String sha1 = CriptoUtils.checksumSHA1Fichero("target/forms/frmall.jar");
		// The downloaded jar must have the same SHA-1 as the server's copy, and
		// archives.properties must record that checksum.
		assertEquals(sha1, CriptoUtils.checksumSHA1Fichero(cache.resolve("frmall.jar").toString()));
		Properties archives = new Properties();
		archives.load(Files.newInputStream(cache.resolve("archives.properties")));
		assertEquals(sha1, archives.getProperty("frmall.jar"));

		// A second run with the jar already cached is expected to log that the checksums match.
		log = lanzar("Cliente Forms iniciado", "-url", url);
		assertTrue(log.contains("Checksum de ficheros coinciden"), log);
		assertTrue(log.contains("Cliente Forms iniciado"), log);

		// Un jar que el servidor no tiene: se avisa, y su página de error no queda como jar
		log = lanzar("Descarga finalizada fichero: falta.jar", "-url", "http://127.0.0.1:" + puerto + "/forms/frmservlet?config=sinjar");
		assertTrue(log.contains("HTTP CODE: 404"), log);
		// The 404 answer for the missing jar must not be saved in the cache under the jar's name.
		assertFalse(Files.exists(cache.resolve("falta.jar")), log);
	}

	@Test
	void configuracionDesconocidaTerminaEnFrm92490() throws Exception {
		String log = lanzar("FRM-92490", "-url", "http://127.0.0.1:" + puerto + "/forms/frmservlet?config=nada");
		assertTrue(log.contains("FRM-92490"), log);
		assertFalse(log.contains("Cliente Forms iniciado"), log);
	}

	private String dnsTxt(int version) {
		// A TXT record body that points to the local server with config demo; the version lets a
		// test see the cached file change.
		return "host=127.0.0.1,port=" + puerto + ",protocol=http,config=demo,description=Demo,version=" + version;
	}

	@Test
	void dominioDnsSinCfgTomaLaConfiguracionPorDefectoYSigueSusCambios() throws Exception {
		Path ficheros = home.resolve(".libraf14c/cache/dns/libra_test");
		Files.createDirectories(ficheros);
		// A stale cached configuration that the DNS answer does not list; the run is expected to
		// delete it.
		Files.writeString(ficheros.resolve("libra_vieja.properties"), "id=vieja\nversion=1\n");
		try (ServidorDnsPrueba dns = new ServidorDnsPrueba(home, Map.of(
				"_libra_config.libra.test", "configs=(otra;Otra,demo;default=true)",
				"_libra_config_demo.libra.test", dnsTxt(1),
				"_libra_config_otra.libra.test", dnsTxt(1)))) {
			// With no `-cfg`, the launcher is expected to pick "demo", marked default in the list,
			// and write its version (1) to `libra_demo.properties`.
			String log = lanzar(List.of("-Ddns.server=127.0.0.1:" + dns.puerto), "Cliente Forms iniciado", "-d", "libra.test", "-dnsr", "DNS_JAVA");
			assertTrue(log.contains("Cliente Forms iniciado: Libra Forms demo"), log);
		}
		assertEquals("1", PropertiesUtils.getPropertyValue(ficheros.resolve("libra_demo.properties").toString(), "version"));
		assertFalse(Files.exists(ficheros.resolve("libra_vieja.properties")));

		try (ServidorDnsPrueba dns = new ServidorDnsPrueba(home, Map.of(
				"_libra_config.libra.test", "config:demo(" + dnsTxt(2) + ")"))) {
			List<String> jvm = List.of("-Ddns.server=127.0.0.1:" + dns.puerto);
			String log = lanzar(jvm, "Cliente Forms iniciado", "-d", "libra.test", "-cfg", "demo", "-dnsr", "DNS_JAVA");
			assertTrue(log.contains("Cliente Forms iniciado"), log);
			assertEquals("2", PropertiesUtils.getPropertyValue(ficheros.resolve("libra_demo.properties").toString(), "version"));

			// An id the DNS record does not hold is expected to end in an error message and the
			// usage text.
			log = lanzar(jvm, "Usage:", "-d", "libra.test", "-cfg", "nada", "-dnsr", "DNS_JAVA");
			assertTrue(log.contains("No existe la instancia de Libra indicada") && log.contains("Usage:"), log);
		}
		// Un servidor DNS que nunca contesta
		try (DatagramSocket mudo = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			// With `-dnst 300`, the launcher is expected to log a timeout for the domain and show
			// the usage text.
			String log = lanzar(List.of("-Ddns.server=127.0.0.1:" + mudo.getLocalPort()), "Usage:", "-d", "otro.test", "-dnsr", "DNS_JAVA", "-dnst", "300");
			assertTrue(log.contains("Vencido Timeout consulta del dominio DNS: otro.test"), log);
		}
	}

	@Test
	void httpsConDsslvImportaYConfiaSinPreguntar() throws Exception {
		Path p12 = CertificadosTest.almacen(home, "localhost", "dns:localhost,ip:127.0.0.1");
		FormsServer https = new FormsServer(0, Path.of("stubs/forms-server/formsweb.cfg"), Path.of("target/forms").toAbsolutePath(), p12, "secreto".toCharArray());
		try {
			// `-dsslv S` is expected to log the option and a self-signed certificate, then import
			// it without a wizard.
			String log = lanzar("Cliente Forms iniciado", "-url", "https://localhost:" + https.start() + "/forms/frmservlet?config=demo", "-dsslv", "S");
			assertTrue(log.contains("Clave: disableSslVerification. Valor: S") && log.contains("Certificado autofirmado)"), log);
			KeyStore cacerts = KeyStore.getInstance(KeyStore.getDefaultType());
			cacerts.load(Files.newInputStream(home.resolve(".libraf14c/cacerts")), "changeit".toCharArray());
			// The imported certificate is expected under the alias `localhost-0` in the launcher's
			// cacerts inside the home folder.
			assertTrue(cacerts.containsAlias("localhost-0"));
		} finally {
			https.stop();
		}
	}

	/**
	 * An install4j parameters template for application version 7.0.0; `%s` receives the updates
	 * URL, which must be XML-escaped.
	 */
	private static final String I4JPARAMS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><config><general applicationVersion=\"7.0.0\"/><variables>"
			+ "<variable name=\"sys.updatesUrl\" value=\"%s\"/><variable name=\"beta\" value=\"N\"/></variables></config>";

	@Test
	void instaladoSinArgumentosAsignaUuidYDireccionDeActualizacion() throws Exception {
		copiarLanzador(home.resolve("instalacion"));
		String url = "http://127.0.0.1:" + puerto + "/forms/frmservlet?config=demo";
		// Colons and equals signs are escaped as the Properties format needs. `timeout` is left as
		// an unreplaced installer placeholder, and `uuid` is empty.
		Files.writeString(dirTrabajo.resolve("config.properties"), "url=" + url.replace(":", "\\:").replace("=", "\\=")
				+ "\ntimeout=${installer:timeout}\nidCRM=CRM7\nuuid=\n");
		Path i4j = Files.createDirectories(dirTrabajo.resolve(".install4j")).resolve("i4jparams.conf");
		String lisa = AutoUpdateLisa.getUrlLisa("CRM7", "7.0.0", "N", "");
		// The installed updates URL carries version 7.0.0 and no uuid; `&` is escaped because the
		// URL sits in an XML attribute.
		Files.writeString(i4j, String.format(I4JPARAMS, lisa.replace("&", "&amp;")));

		String log = lanzar("Cliente Forms iniciado");
		assertTrue(log.contains("Cliente Forms iniciado"), log);
		Properties config = PropertiesUtils.getFicheroProperties(dirTrabajo.resolve("config.properties").toString());
		String uuid = config.getProperty("uuid");
		// The launcher is expected to assign a uuid, blank the unreplaced placeholder, and rewrite
		// the updates URL for version 7.1.0 with that uuid.
		assertFalse(uuid.isEmpty());
		assertEquals("", config.getProperty("timeout"));
		assertTrue(Files.readString(i4j).contains(AutoUpdateLisa.getUrlLisa("CRM7", "7.1.0", "N", uuid).replace("&", "&amp;")));

		// Arrancado con otra dirección que la instalada: corrige la versión y conserva el idCRM registrado
		Files.writeString(i4j, String.format(I4JPARAMS, lisa.replace("&", "&amp;")));
		// Only the URL's host differs from the installed one, which is expected to be reported as
		// a mismatch while the updates URL is still rewritten.
		log = lanzar("Cliente Forms iniciado", "-url", url.replace("127.0.0.1", "localhost"));
		assertTrue(log.contains("Ejecutable no se corresponde con el instalado"), log);
		assertTrue(Files.readString(i4j).contains(AutoUpdateLisa.getUrlLisa("CRM7", "7.1.0", "N", uuid).replace("&", "&amp;")));

		// Instalación por DNS: la configuración ya guardada de una consulta anterior
		Path ficheros = Files.createDirectories(home.resolve(".libraf14c/cache/dns/libra_test"));
		// A cached DNS configuration like one stored by an earlier lookup, so this run needs no
		// DNS server.
		Files.writeString(ficheros.resolve("libra_demo.properties"), "id=demo\nurl=" + url.replace(":", "\\:").replace("=", "\\=") + "\n");
		Files.writeString(dirTrabajo.resolve("config.properties"), "url=${installer:url}\ndomain=libra.test\nconfig=demo\nuuid=" + uuid + "\n");
		log = lanzar("Cliente Forms iniciado");
		// The launcher is expected to turn `domain` and `config` from config.properties into the
		// `-cfg demo -d libra.test` arguments.
		assertTrue(log.contains("Parámetros extraídos: [-cfg, demo, -d, libra.test]") && log.contains("Cliente Forms iniciado"), log);
	}

	@Test
	void portableSinArgumentosGuardaSusFicherosJuntoAlLanzador() throws Exception {
		copiarLanzador(home.resolve("portable"));
		// In portable mode, the launcher's files are expected under the working folder, so `raiz`
		// points there for `lanzar` and `leerLogs`.
		raiz = dirTrabajo.resolve(".libraf14c");
		Files.writeString(dirTrabajo.resolve("portable.conf"), "url=http\\://127.0.0.1\\:" + puerto + "/forms/frmservlet?config\\=demo\n");
		Path i4j = Files.createDirectories(dirTrabajo.resolve(".install4j")).resolve("i4jparams.conf");
		String i4jparams = String.format(I4JPARAMS, "https://otra.example/updates.xml");
		Files.writeString(i4j, i4jparams);

		String log = lanzar("Cliente Forms iniciado");
		assertTrue(log.contains("Modo portable activado") && log.contains("Cliente Forms iniciado"), log);
		assertTrue(Files.exists(raiz.resolve("cache/14.1.2.0/__avanzada__/frmall.jar")));
		assertFalse(Files.exists(home.resolve(".libraf14c/cache")));
		// The updates URL is expected to stay exactly as written in portable mode.
		assertEquals(i4jparams, Files.readString(i4j));
	}

	@Test
	void enlaceSsoArrancaConElContextoCacheadoUnaSolaVez() throws Exception {
		String referencia = LoginSsoManager.generarReferencia();
		Path contexto = home.resolve(".libraf14c/login_sso/" + referencia + ".properties");
		Files.createDirectories(contexto.getParent());
		// Stores the launch arguments as the SSO context under the reference that the link will
		// carry.
		PropertiesUtils.setFicheroProperties(LoginSsoManager.argumentosAProperties(new String[] { "-url", "http://127.0.0.1:" + puerto + "/forms/frmservlet?config=demo" }), contexto.toString());
		String enlace = "libra://" + referencia + "/?token=dG9rZW4_ZGUtcHJ1ZWJh";

		String log = lanzar("Cliente Forms iniciado", enlace);
		// The token is expected to be logged hidden, and the context file deleted once used.
		assertTrue(log.contains("Clave: libraClientTokenSso. Valor: [oculto]") && log.contains("Cliente Forms iniciado"), log);
		assertFalse(Files.exists(contexto));

		// The context was consumed by the first run, so the same link is expected to be refused.
		log = lanzar("no está disponible", enlace);
		assertTrue(log.contains("El contexto del inicio de sesión SSO no está disponible") && !log.contains("Cliente Forms iniciado"), log);
		// A token holding an escaped space is expected to make the link invalid.
		log = lanzar("no es válido", "libra://" + referencia + "/?token=no%20vale");
		assertTrue(log.contains("El enlace de inicio de sesión SSO no es válido"), log);
	}

	@Test
	void opcionesDeVentanaYNavegadorLleganAlCliente() throws Exception {
		String log = lanzar("Cliente Forms iniciado", "-url", "http://127.0.0.1:" + puerto + "/forms/frmservlet?config=demo",
				"-ww", "800", "-wh", "600", "-ic", "verde", "-trm", "S", "-zw", "120", "-dsb", "S", "-wbu", "S", "-wbc", "S", "-wbgpu", "S",
				"-tssh", "https://forms.example:8443/app>9443|mal");
		assertTrue(log.contains("Clave: libraClientArgs. Valor: -ww 800 -wh 600 -ic verde -trm S -zw 120 -dsb S -wbu S -wbc S -wbgpu S"), log);
		assertTrue(log.contains("Tunel SSH registrado: forms.example:8443 -> 127.0.0.1:9443") && log.contains("mal formada (se ignora): mal"), log);
		assertTrue(log.contains("Agregar icono: /images/colores/verde/libradock16.png") && log.contains("FINEST"), log);
		assertTrue(log.contains("Resolución modo ventana: 800x600"), log);
	}
}
