/*
 * Checks DomainUtils in two ways. It reads the domain part of a mail address directly. It also
 * runs a child JVM whose host lookups read a temporary hosts file and whose DNS server is a local
 * ServidorDnsPrueba, and checks the computer's domain and the public domain that the child prints.
 */
package com.quanelia.libra.saal.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.quanelia.libra.saal.dns.ServidorDnsPrueba;
import com.quanelia.libra.saal.dns.txt.LibraConfigTxtDiscover;

class DomainUtilsTest {

	@TempDir
	Path dir;

	/** Runs in a JVM whose name lookups read only the test's hosts file. */
	public static void main(String[] args) throws Exception {
		LibraConfigTxtDiscover.activarDNSDiscoverDnsJava();
		// Prints both domains on one line; the parent test checks them as the last words of the
		// child's output.
		System.out.println(DomainUtils.getComputerDomain() + " " + DomainUtils.getPublicDomainFromDns());
	}

	@Test
	void dominiosDelEquipoPublicoYCorreo() throws Exception {
		assertEquals("corp.test", DomainUtils.getDomainFromMail("ana@corp.test"));
		assertNull(DomainUtils.getDomainFromMail("ana"));

		// Reads the hostname from Linux's /proc; the hosts line maps it to name.corp.test, so the
		// child should report corp.test as the computer's domain.
		String equipo = Files.readString(Path.of("/proc/sys/kernel/hostname")).trim();
		Path hosts = dir.resolve("hosts");
		Files.writeString(hosts, "127.0.0.1 " + equipo + ".corp.test " + equipo + " localhost\n");
		try (ServidorDnsPrueba dns = new ServidorDnsPrueba(dir, Map.of("_libra_config.corp.test", "dominiofinal=publico.test"))) {
			Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
					"-Djdk.net.hosts.file=" + hosts, "-Ddns.server=127.0.0.1:" + dns.puerto,
					"-cp", System.getProperty("java.class.path") + File.pathSeparator + "target/classes", DomainUtilsTest.class.getName())
					.redirectErrorStream(true).start();
			String salida = new String(p.getInputStream().readAllBytes());
			// Output is read to the end before waiting, with stderr merged in, so the child can't
			// stall on a full pipe and any error text shows in the failure message.
			p.waitFor();
			assertTrue(salida.trim().endsWith("corp.test publico.test"), salida);
		}
	}
}
