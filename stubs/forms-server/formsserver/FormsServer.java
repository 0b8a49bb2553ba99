// Stand-in for the Forms server (frmservlet), which cannot be had: serves applet parameters, the client jars and geoip.php on 127.0.0.1.
package formsserver;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Usage: FormsServer PORT CONFIG_FILE JAR_DIR [KEYSTORE_PKCS12 PASSWORD]
 * CONFIG_FILE holds [name] sections of key=value applet parameters (formsweb.cfg style).
 */
public class FormsServer {

	private final Map<String, Map<String, String>> configs = new LinkedHashMap<>();
	private final Path jarDir;
	private final HttpServer server;

	public FormsServer(int port, Path configFile, Path jarDir, Path keystore, char[] password) throws Exception {
		this.jarDir = jarDir;
		Map<String, String> section = null;
		for (String line : Files.readAllLines(configFile)) {
			line = line.trim();
			if (line.startsWith("[") && line.endsWith("]")) {
				section = new LinkedHashMap<>();
				configs.put(line.substring(1, line.length() - 1), section);
			} else if (section != null && line.contains("=") && !line.startsWith("#")) {
				String[] kv = line.split("=", 2);
				section.put(kv[0].trim(), kv[1].trim());
			}
		}
		InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
		if (keystore == null) {
			server = HttpServer.create(address, 0);
		} else {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(keystore.toFile())) {
				ks.load(in, password);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, password);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(address, 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			server = https;
		}
		server.createContext("/", this::handle);
	}

	public int start() {
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			if (path.equals("/forms/frmservlet")) {
				frmservlet(ex);
			} else if (path.equals("/geoip.php")) {
				send(ex, 200, "text/html", "REMOTE_ADDR: " + ex.getRemoteAddress().getAddress().getHostAddress() + "<br>");
			} else {
				file(ex, path);
			}
		} finally {
			ex.close();
		}
	}

	private void frmservlet(HttpExchange ex) throws IOException {
		Map<String, String> config = configs.get(query(ex.getRequestURI().getRawQuery()).get("config"));
		if (config == null) {
			send(ex, 500, "text/html", "<html><body><h1>FRM-92490</h1><p>Configuration not found</p></body></html>");
			return;
		}
		StringBuilder body = new StringBuilder();
		config.forEach((k, v) -> body.append(k).append('=').append(v).append('\n'));
		if (config.containsKey("ARCHIVE_CHECKSUM")) {
			send(ex, 200, "text/plain", body.toString());
			return;
		}
		StringBuilder checksums = new StringBuilder();
		for (String jar : config.getOrDefault("ARCHIVE", "").split(",")) {
			Path file = jarDir.resolve(jar.trim());
			if (!jar.isBlank() && Files.isRegularFile(file)) {
				checksums.append(checksums.length() > 0 ? "," : "").append(jar.trim()).append(':').append(sha1(file));
			}
		}
		body.append("ARCHIVE_CHECKSUM=").append(checksums).append('\n');
		send(ex, 200, "text/plain", body.toString());
	}

	private void file(HttpExchange ex, String path) throws IOException {
		for (Map<String, String> config : configs.values()) {
			String codebase = config.getOrDefault("CODEBASE", "/forms/java");
			String prefix = codebase.endsWith("/") ? codebase : codebase + "/";
			if (path.startsWith(prefix)) {
				Path file = jarDir.resolve(path.substring(prefix.length())).normalize();
				if (file.startsWith(jarDir) && Files.isRegularFile(file)) {
					byte[] data = Files.readAllBytes(file);
					ex.getResponseHeaders().set("Content-Type", "application/java-archive");
					ex.sendResponseHeaders(200, data.length);
					try (OutputStream os = ex.getResponseBody()) {
						os.write(data);
					}
					return;
				}
			}
		}
		send(ex, 404, "text/html", "<html><body>404 Not Found</body></html>");
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> params = new LinkedHashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return params;
	}

	private static String sha1(Path file) throws IOException {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(file)));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] data = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(status, data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}

	public static void main(String[] args) throws Exception {
		Path keystore = args.length > 4 ? Path.of(args[3]) : null;
		FormsServer server = new FormsServer(Integer.parseInt(args[0]), Path.of(args[1]), Path.of(args[2]).toAbsolutePath().normalize(),
				keystore, keystore != null ? args[4].toCharArray() : null);
		System.out.println("FormsServer listening on 127.0.0.1:" + server.start());
	}
}
