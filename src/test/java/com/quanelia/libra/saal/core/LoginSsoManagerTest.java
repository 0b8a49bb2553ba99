/*
 * Tests the SSO login flow. Starting a login stores the launch context under a reference and opens
 * the portal with it, and the callback URI is parsed and checked. The start test runs main in a
 * child JVM with user.home set to the temporary directory and a fake xdg-open first on PATH, so
 * the stored file and opened URL can be checked without a browser.
 */
package com.quanelia.libra.saal.core;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.quanelia.libra.saal.utils.PropertiesUtils;

class LoginSsoManagerTest {

	/**
	 * 32 lowercase hexadecimal characters, the reference form that parsearUri is expected to
	 * accept.
	 */
	static final String REFERENCIA = "0123456789abcdef0123456789abcdef";

	@TempDir
	Path dir;

	/** Runs in a JVM of its own, with the launcher's kind of context provider registered. */
	public static void main(String[] args) {
		// The provider supplies the given arguments as properties. The reference printed here is
		// what the parent test reads from the child's standard output.
		LoginSsoManager.registrarProveedorContexto(() -> LoginSsoManager.argumentosAProperties(new String[] { "-url", "http://a.test/forms/frmservlet?config=demo" }));
		System.out.println(LoginSsoManager.iniciarLogin("https://portal.test/login?app=libra"));
	}

	@Test
	void iniciarLoginCacheaElContextoYAbreElPortal() throws Exception {
		// An empty portal URL must produce no reference.
		assertNull(LoginSsoManager.iniciarLogin(""));
		Path bin = Files.createDirectories(dir.resolve("bin"));
		Path abierto = dir.resolve("abierto.txt");
		// The fake xdg-open writes its first argument to abierto.txt. It needs execute permission,
		// so this test relies on a POSIX file system.
		Path xdgOpen = Files.writeString(bin.resolve("xdg-open"), "#!/bin/sh\necho \"$1\" > " + abierto + "\n");
		Files.setPosixFilePermissions(xdgOpen, PosixFilePermissions.fromString("rwxr-xr-x"));
		// The child JVM runs headless, with user.home pointed at the temporary directory and
		// target/classes added to the classpath.
		ProcessBuilder pb = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Djava.awt.headless=true",
				"-Duser.home=" + dir, "-cp", System.getProperty("java.class.path") + File.pathSeparator + "target/classes", LoginSsoManagerTest.class.getName());
		pb.environment().put("PATH", bin + File.pathSeparator + System.getenv("PATH"));
		Process p = pb.start();
		String referencia = new String(p.getInputStream().readAllBytes()).trim();
		p.waitFor();
		assertTrue(LoginSsoManager.esReferenciaValida(referencia), referencia);
		String contexto = dir.resolve(".libraf14c/login_sso/" + referencia + ".properties").toString();
		assertEquals("-url", PropertiesUtils.getPropertyValue(contexto, "arg.000"));
		// The portal opens asynchronously, so the test polls up to 50 times at 100 ms, about 5
		// seconds, for the file.
		for (int i = 0; i < 50 && !Files.exists(abierto); i++) {
			Thread.sleep(100);
		}
		// The portal URL already has a query, so libra_ref is expected to be appended with "&".
		assertEquals("https://portal.test/login?app=libra&libra_ref=" + referencia, Files.readString(abierto).trim());
	}

	@Test
	void parsearUriRechazaEsquemaReferenciaTokenYLongitud() {
		// An uppercase reference is expected to come back lowercase, and the parameter name TOKEN
		// is accepted. Rejected are another scheme, a short reference, "+" in the token, a missing
		// token and a 2048-character token.
		LoginSsoManager.DatosLoginSso datos = LoginSsoManager.parsearUri("libra://" + REFERENCIA.toUpperCase() + "/?TOKEN=ab_c-1");
		assertEquals(REFERENCIA, datos.getReferencia());
		assertEquals("ab_c-1", datos.getToken());
		assertNull(LoginSsoManager.parsearUri("https://" + REFERENCIA + "/?token=abc"));
		assertNull(LoginSsoManager.parsearUri("libra://0123/?token=abc"));
		assertNull(LoginSsoManager.parsearUri("libra://" + REFERENCIA + "/?token=a+b"));
		assertNull(LoginSsoManager.parsearUri("libra://" + REFERENCIA + "/"));
		assertNull(LoginSsoManager.parsearUri("libra://" + REFERENCIA + "/?token=" + "a".repeat(2048)));
	}

	@Test
	void argumentosIdaYVuelta() {
		// Repeated "-fs S" pairs and the argument order must survive the round trip. Null
		// properties must give an empty array.
		String[] args = { "-url", "http://a.test/x?y=1", "-fs", "S", "-fs", "S", "-ww", "1", "-wh", "2", "-t", "9" };
		assertArrayEquals(args, LoginSsoManager.propertiesAArgumentos(LoginSsoManager.argumentosAProperties(args)));
		assertEquals(0, LoginSsoManager.propertiesAArgumentos(null).length);
	}
}
