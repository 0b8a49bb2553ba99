// Stand-in for the public "what is my IP" services, which cannot be had: answers any path with the caller's address as plain text.
package formsserver;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

/**
 * Usage: ServicioIp PORT (bound to 127.0.0.1).
 */
public class ServicioIp {

	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", ex -> {
			byte[] ip = (ex.getRemoteAddress().getAddress().getHostAddress() + "\n").getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/plain");
			ex.sendResponseHeaders(200, ip.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(ip);
			}
		});
		server.start();
		System.out.println("ServicioIp listening on 127.0.0.1:" + server.getAddress().getPort());
	}
}
