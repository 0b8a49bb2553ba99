/*
 * Starts a local dnsmasq with TXT records for several test domains and points both DNS back ends
 * at it: the `dns.server` property and dnsjava resolver, and a JNDI factory builder. It then
 * checks discovery of records in the referenced form (one list record plus one record per id) and
 * the embedded form, parsing of a single record, the JNDI resolver with its timeout error, and the
 * desktop window. The server is static and shared by all tests. `@AfterAll` switches back to JNDI
 * before stopping it.
 */
package com.quanelia.libra.saal.dns;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;
import javax.naming.spi.NamingManager;
import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.quanelia.libra.saal.dns.txt.LibraConfigRecord;
import com.quanelia.libra.saal.dns.txt.LibraConfigTxtDiscover;
import com.quanelia.libra.saal.dns.txt.exceptions.DnsTimeoutException;
import com.quanelia.libra.saal.ui.LibraConfigTxtDesktop;
import com.quanelia.libra.saal.utils.DialogosTest;

class LibraConfigTxtDiscoverTest {

	@TempDir
	static Path dir;
	static ServidorDnsPrueba dns;

	@BeforeAll
	static void arrancarDns() throws Exception {
		// A LinkedHashMap keeps the records in this order when they are written to the dnsmasq
		// configuration.
		Map<String, String> txt = new LinkedHashMap<>();
		// Referenced form: the list names "uno" with a description and "dos" marked as default,
		// and each id has its own `_libra_config_<id>` record.
		txt.put("_libra_config.ref.test", "configs=(uno;Primera,dos;default=true)");
		txt.put("_libra_config_uno.ref.test", "host=a.test|b.test,port=8080,protocol=http,config=uno,version=1");
		txt.put("_libra_config_dos.ref.test", "host=c.test,port=8443,protocol=https,config=dos,version=2");
		txt.put("_libra_config.emb.test", "config:uno(host=a.test,port=80,protocol=http,config=uno)config:dos(host=c.test,port=81,protocol=http,config=dos,default=true)");
		// Redirects to ref.test; the window test expects "ref.test" to appear in the raw text
		// shown for this domain.
		txt.put("_libra_config.publico.test", "dominiofinal=ref.test");
		// Same layout as ref.test, but the description holds a space, which makes the TXT text
		// come back quoted through JNDI.
		txt.put("_libra_config.espacios.test", "configs=(uno;Primera parte,dos;default=true)");
		txt.put("_libra_config_uno.espacios.test", "host=a.test,port=80,protocol=http,config=uno,version=1");
		txt.put("_libra_config_dos.espacios.test", "host=c.test,port=81,protocol=http,config=dos,version=1");
		dns = new ServidorDnsPrueba(dir, txt);
		System.setProperty("dns.server", "127.0.0.1:" + dns.puerto);
		LibraConfigTxtDiscover.activarDNSDiscoverDnsJava();
		// JNDI pregunta al mismo dnsmasq: su contexto DNS se crea con la dirección de este servidor
		InitialContextFactory jndiDns = ServiceLoader.load(InitialContextFactory.class).stream().map(ServiceLoader.Provider::get)
				.filter(f -> f.getClass().getName().equals("com.sun.jndi.dns.DnsContextFactory")).findFirst().get();
		// Every JNDI initial context from here on is created with the local server as provider
		// URL. The JVM accepts only one such builder, so this runs once for the whole class.
		NamingManager.setInitialContextFactoryBuilder(entorno -> e -> {
			Hashtable<Object, Object> h = new Hashtable<>(e);
			h.put(Context.PROVIDER_URL, "dns://127.0.0.1:" + dns.puerto);
			return jndiDns.getInitialContext(h);
		});
	}

	@AfterAll
	static void pararDns() throws Exception {
		LibraConfigTxtDiscover.activarDNSDiscoverJNDI();
		dns.close();
	}

	/**
	 * Keeps the set's iteration order, so comparing the result with a List also checks the
	 * sorting.
	 */
	private static List<String> ids(Set<LibraConfigRecord> records) {
		List<String> ids = new ArrayList<>();
		records.forEach(r -> ids.add(r.getId()));
		return ids;
	}

	@Test
	void ambasFormasPonenPrimeroLaConfiguracionPorDefecto() throws Exception {
		// Both forms are expected to yield "dos" (the default) before "uno".
		assertEquals(List.of("dos", "uno"), ids(LibraConfigTxtDiscover.getDnsSortedRecordFromDomain("ref.test")));
		assertEquals(List.of("dos", "uno"), ids(LibraConfigTxtDiscover.getDnsSortedRecordFromDomain("emb.test")));
		assertEquals("https://c.test:8443/forms/frmservlet?config=dos", LibraConfigTxtDiscover.getDnsSortedRecordByIndexFromDomain("ref.test", 0).getUrl());
		assertEquals("uno", LibraConfigTxtDiscover.getDnsSortedRecordByIndexFromDomain("emb.test", 1).getId());
		// An index past the two records gives null rather than an exception.
		assertNull(LibraConfigTxtDiscover.getDnsSortedRecordByIndexFromDomain("emb.test", 5));
		assertEquals(2, LibraConfigTxtDiscover.getDnsRecordFromDomain("ref.test", "dos").getVersion());
		assertNull(LibraConfigTxtDiscover.getDnsRecordFromDomain("ref.test", "nada"));
	}

	@Test
	void hostDeClusterEligeUnoDeEllos() {
		Set<String> hosts = new HashSet<>();
		// With a host list "a.test|b.test", 40 draws are expected to hit both hosts at least once.
		for (int i = 0; i < 40; i++) {
			hosts.add(LibraConfigRecord.fromString("uno", "host=a.test|b.test,port=1").getHost());
		}
		assertEquals(Set.of("a.test", "b.test"), hosts);
	}

	@Test
	void registroDesdeTexto() {
		LibraConfigRecord r = LibraConfigRecord.fromString("\"demo{host=h.test,port=7000,protocol=https,config=c,description=D,default=true,version=3}\"");
		assertEquals("demo", r.getId());
		assertEquals("https://h.test:7000/forms/frmservlet?config=c", r.getUrl());
		assertTrue(r.isDefaultConfig());
		assertEquals(3, r.getVersion());
		// No WebLogic version is given in the text, so the record is expected to report
		// 14.1.2.0.0.
		assertEquals("14.1.2.0.0", r.getWlVersion());
		// An unclosed parenthesis and a bare word are both expected to parse to null.
		assertNull(LibraConfigRecord.fromString("demo(host=h.test"));
		assertNull(LibraConfigRecord.fromString("x"));
	}

	@Test
	void jndiLeeLosRegistrosYSuErrorEsTimeout() throws Exception {
		// The try/finally restores dnsjava so that later tests keep using it even when an
		// assertion fails.
		LibraConfigTxtDiscover.activarDNSDiscoverJNDI();
		try {
			// JNDI devuelve entre comillas el texto que lleva espacios
			assertEquals(List.of("dos", "uno"), ids(LibraConfigTxtDiscover.getDnsSortedRecordFromDomain("espacios.test")));
			// "mal..test" has an empty label; the lookup is expected to end in a
			// DnsTimeoutException whose message names the domain.
			DnsTimeoutException e = assertThrows(DnsTimeoutException.class, () -> LibraConfigTxtDiscover.getLibraConfigDataFromNameServiceDomain("mal..test"));
			assertTrue(e.getMessage().contains("mal..test"));
		} finally {
			LibraConfigTxtDiscover.activarDNSDiscoverDnsJava();
		}
	}

	@Test
	void ventanaMuestraRegistroTxtYDatosProcesados() throws Exception {
		LibraConfigTxtDesktop.main(new String[0]);
		Frame ventana = null;
		// Keeps the last LibraConfigTxtDesktop among all frames, which is the window just opened
		// by main.
		for (Frame f : Frame.getFrames()) {
			if (f instanceof LibraConfigTxtDesktop) {
				ventana = f;
			}
		}
		JTextField dominio = DialogosTest.buscar(ventana, JTextField.class, new ArrayList<>()).get(0);
		JTextArea area = DialogosTest.buscar(ventana, JTextArea.class, new ArrayList<>()).get(0);
		// The test relies on the button order: button 0 shows the raw TXT text, and button 1 the
		// parsed records.
		List<AbstractButton> botones = DialogosTest.buscar(ventana, AbstractButton.class, new ArrayList<>());
		// Runs on the event thread and waits for it, so the text area is filled before the
		// assertions read it.
		SwingUtilities.invokeAndWait(() -> {
			dominio.setText("publico.test");
			botones.get(0).doClick();
		});
		assertTrue(area.getText().contains("ref.test"), area.getText());
		assertTrue(area.getText().contains("configs=(uno;Primera,dos;default=true)"), area.getText());
		SwingUtilities.invokeAndWait(() -> botones.get(1).doClick());
		String texto = area.getText();
		assertTrue(texto.indexOf("dos") < texto.indexOf("uno") && texto.contains("c.test"), texto);
		SwingUtilities.invokeAndWait(() -> {
			// An empty domain is expected to produce an error text rather than an exception.
			dominio.setText("");
			botones.get(1).doClick();
		});
		assertTrue(area.getText().contains("ERROR") || area.getText().contains("NO SE HA RECUPERADO"), area.getText());
		ventana.dispose();
	}
}
