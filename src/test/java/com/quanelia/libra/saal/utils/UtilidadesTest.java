package com.quanelia.libra.saal.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.quanelia.libra.saal.utils.web_browser.ObjectUtils;

class UtilidadesTest {

	@TempDir
	Path dir;

	@Test
	void propertiesFicheroAusenteVacioYActualizarConservaClaves() {
		String ruta = dir.resolve("sub/a.properties").toString();
		assertTrue(PropertiesUtils.getFicheroProperties(ruta).isEmpty());
		Properties props = new Properties();
		props.setProperty("x", "1");
		props.setProperty("y", "2");
		PropertiesUtils.setFicheroProperties(props, ruta);
		PropertiesUtils.updatePropertyValue(ruta, "y", "3");
		assertEquals("1", PropertiesUtils.getPropertyValue(ruta, "x"));
		assertEquals("3", PropertiesUtils.getPropertyValue(ruta, "y"));
		assertNull(PropertiesUtils.getPropertyValue(ruta, "z"));
	}

	@Test
	void sha1DeFichero() throws Exception {
		Path f = dir.resolve("abc.txt");
		Files.writeString(f, "abc", StandardCharsets.US_ASCII);
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", CriptoUtils.checksumSHA1Fichero(f.toString()));
	}

	@Test
	void direccionesIp() {
		assertTrue(ValidateIpUtils.isIpAddress("127.0.0.1"));
		assertTrue(ValidateIpUtils.isIpAddress("2001:db8::1"));
		assertTrue(ValidateIpUtils.isIpAddress("::ffff:10.0.0.1"));
		assertTrue(ValidateIpUtils.isIpAddress("fe80:0:0:0:0:0:0:1"));
		assertFalse(ValidateIpUtils.isIpAddress("256.1.1.1"));
		assertFalse(ValidateIpUtils.isIpAddress("1.2.3"));
		assertFalse(ValidateIpUtils.isIpAddress("localhost"));
		assertFalse(ValidateIpUtils.isIpAddress("1::2::3"));
		assertFalse(ValidateIpUtils.isIpAddress("<html>"));
		assertFalse(ValidateIpUtils.isIpAddress(null));
	}

	@Test
	void enteros() {
		assertTrue(ObjectUtils.isInteger("-15"));
		assertFalse(ObjectUtils.isInteger("1.5"));
		assertFalse(ObjectUtils.isInteger(null));
	}

	@Test
	void plataformaLinuxDesdeOsRelease() {
		String plataforma = OSUtils.getOs().getPlatformName();
		assertNotEquals(System.getProperty("os.name"), plataforma);
		assertTrue(plataforma.matches(".*\\d.*"), plataforma);
		assertFalse(plataforma.contains("\""));
	}
}
