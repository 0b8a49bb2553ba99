package com.quanelia.libra.saal.install4j;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.quanelia.libra.saal.core.InstalacionManager;

class Install4jUtilsTest {

	private final Path fichero = Path.of(InstalacionManager.getDirectorioEjecucionJar(Install4jUtils.class), ".install4j", "i4jparams.conf");

	@AfterEach
	void borrar() throws Exception {
		Files.deleteIfExists(fichero);
	}

	@Test
	void leeYEscribeParametrosDeLaInstalacion() throws Exception {
		assertNull(Install4jUtils.getCurrentUpdatesUrl());
		assertNull(Install4jUtils.getCurrentVersion());
		Files.createDirectories(fichero.getParent());
		Files.writeString(fichero, "<?xml version=\"1.0\"?><config><general applicationVersion=\"7.1.0\" mediaName=\"m\"/>"
				+ "<variables><variable name=\"sys.updatesUrl\" value=\"https://a.example/u.xml\"/><variable name=\"beta\" value=\"N\"/>"
				+ "<variable name=\"subversion\" value=\"3\"/></variables></config>");
		assertEquals("7.1.0", Install4jUtils.getCurrentVersion());
		assertEquals("N", Install4jUtils.getCurrentBeta());
		assertEquals("3", Install4jUtils.getCurrentSubversion());
		assertEquals("https://a.example/u.xml", Install4jUtils.getCurrentUpdatesUrl());
		Install4jUtils.actualizarUpdatesUrl("https://b.example/u.xml?x=1&y=2");
		assertEquals("https://b.example/u.xml?x=1&y=2", Install4jUtils.getCurrentUpdatesUrl());
		assertEquals("7.1.0", Install4jUtils.getCurrentVersion());
		assertTrue(Files.readString(fichero).contains("mediaName=\"m\""));
	}
}
