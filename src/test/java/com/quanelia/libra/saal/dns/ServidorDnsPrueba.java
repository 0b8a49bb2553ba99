package com.quanelia.libra.saal.dns;

import java.net.DatagramSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/**
 * Test helper: the real dnsmasq serving the given TXT records on 127.0.0.1 at a free port.
 */
public class ServidorDnsPrueba implements AutoCloseable {

	public final int puerto;
	private final Process proceso;

	public ServidorDnsPrueba(Path dir, Map<String, String> registrosTxt) throws Exception {
		try (DatagramSocket s = new DatagramSocket(0)) {
			puerto = s.getLocalPort();
		}
		StringBuilder conf = new StringBuilder("port=" + puerto + "\nlisten-address=127.0.0.1\nbind-interfaces\nno-resolv\nno-hosts\n");
		// El texto va entre comillas: sin ellas dnsmasq parte el registro por las comas
		registrosTxt.forEach((nombre, texto) -> conf.append("txt-record=").append(nombre).append(",\"").append(texto).append("\"\n"));
		Path fichero = dir.resolve("dnsmasq-" + puerto + ".conf");
		Files.writeString(fichero, conf);
		proceso = new ProcessBuilder("/usr/sbin/dnsmasq", "--conf-file=" + fichero, "--keep-in-foreground",
				"--pid-file=" + dir.resolve("dnsmasq-" + puerto + ".pid")).inheritIO().start();
		Thread.sleep(500);
	}

	@Override
	public void close() throws Exception {
		proceso.destroy();
		proceso.waitFor();
	}
}
