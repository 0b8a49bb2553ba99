package com.quanelia.libra.saal.main;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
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

import com.quanelia.libra.saal.dns.ServidorDnsPrueba;
import com.quanelia.libra.saal.http.CertificadosTest;
import com.quanelia.libra.saal.utils.CriptoUtils;
import com.quanelia.libra.saal.utils.PropertiesUtils;

import formsserver.FormsServer;

/**
 * Starts the launcher as its user does (java -jar target/libra_app.jar) against the Forms server
 * stand-in, with a throw-away user.home.
 */
class LanzadorIT {

	static FormsServer server;
	static int puerto;

	@TempDir
	Path home;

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
		Path scheduler = home.resolve(".libraf14c/scheduler");
		Files.createDirectories(scheduler);
		Files.writeString(scheduler.resolve("scheduler.properties"), "versionOsWarning=7.1.0\n");
		// Solo cuentan los logs de este arranque
		if (Files.exists(home.resolve(".libraf14c/logs"))) {
			try (Stream<Path> s = Files.walk(home.resolve(".libraf14c/logs"))) {
				s.map(Path::toFile).filter(File::isFile).forEach(File::delete);
			}
		}
		List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Duser.home=" + home));
		cmd.addAll(opcionesJvm);
		cmd.addAll(List.of("-jar", "target/libra_app.jar"));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(home.resolve("consola.txt").toFile()).start();
		String log = "";
		try {
			for (int i = 0; i < 60 && !log.contains(esperado); i++) {
				Thread.sleep(500);
				log = leerLogs();
			}
		} finally {
			p.destroy();
			p.waitFor();
		}
		return leerLogs();
	}

	private String leerLogs() throws Exception {
		Path logs = home.resolve(".libraf14c/logs");
		if (!Files.exists(logs)) {
			return "";
		}
		try (Stream<Path> s = Files.walk(logs)) {
			return s.filter(f -> f.toString().endsWith(".log")).map(f -> {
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
		assertEquals(sha1, CriptoUtils.checksumSHA1Fichero(cache.resolve("frmall.jar").toString()));
		Properties archives = new Properties();
		archives.load(Files.newInputStream(cache.resolve("archives.properties")));
		assertEquals(sha1, archives.getProperty("frmall.jar"));

		log = lanzar("Cliente Forms iniciado", "-url", url);
		assertTrue(log.contains("Checksum de ficheros coinciden"), log);
		assertTrue(log.contains("Cliente Forms iniciado"), log);
	}

	@Test
	void configuracionDesconocidaTerminaEnFrm92490() throws Exception {
		String log = lanzar("FRM-92490", "-url", "http://127.0.0.1:" + puerto + "/forms/frmservlet?config=nada");
		assertTrue(log.contains("FRM-92490"), log);
		assertFalse(log.contains("Cliente Forms iniciado"), log);
	}

	private String dnsTxt(int version) {
		return "host=127.0.0.1,port=" + puerto + ",protocol=http,config=demo,description=Demo,version=" + version;
	}

	@Test
	void dominioDnsSinCfgTomaLaConfiguracionPorDefectoYSigueSusCambios() throws Exception {
		Path ficheros = home.resolve(".libraf14c/cache/dns/libra_test");
		Files.createDirectories(ficheros);
		Files.writeString(ficheros.resolve("libra_vieja.properties"), "id=vieja\nversion=1\n");
		try (ServidorDnsPrueba dns = new ServidorDnsPrueba(home, Map.of(
				"_libra_config.libra.test", "configs=(otra;Otra,demo;default=true)",
				"_libra_config_demo.libra.test", dnsTxt(1),
				"_libra_config_otra.libra.test", dnsTxt(1)))) {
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

			log = lanzar(jvm, "Usage:", "-d", "libra.test", "-cfg", "nada", "-dnsr", "DNS_JAVA");
			assertTrue(log.contains("No existe la instancia de Libra indicada") && log.contains("Usage:"), log);
		}
	}

	@Test
	void httpsConDsslvImportaYConfiaSinPreguntar() throws Exception {
		Path p12 = CertificadosTest.almacen(home, "localhost", "dns:localhost,ip:127.0.0.1");
		FormsServer https = new FormsServer(0, Path.of("stubs/forms-server/formsweb.cfg"), Path.of("target/forms").toAbsolutePath(), p12, "secreto".toCharArray());
		try {
			String log = lanzar("Cliente Forms iniciado", "-url", "https://localhost:" + https.start() + "/forms/frmservlet?config=demo", "-dsslv", "S");
			assertTrue(log.contains("Clave: disableSslVerification. Valor: S") && log.contains("Certificado autofirmado)"), log);
			KeyStore cacerts = KeyStore.getInstance(KeyStore.getDefaultType());
			cacerts.load(Files.newInputStream(home.resolve(".libraf14c/cacerts")), "changeit".toCharArray());
			assertTrue(cacerts.containsAlias("localhost-0"));
		} finally {
			https.stop();
		}
	}
}
