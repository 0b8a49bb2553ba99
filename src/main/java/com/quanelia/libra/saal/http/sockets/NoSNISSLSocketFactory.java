/*
 * Wraps another SSL socket factory so that the sockets it returns carry no server names in their
 * SSL parameters, which keeps the SNI extension out of the TLS handshake. Every createSocket
 * overload delegates to the wrapped factory and passes the result through sinSNI. Cipher-suite
 * queries go straight to the wrapped factory.
 */
package com.quanelia.libra.saal.http.sockets;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Collections;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Envuelve una factoría SSL para que sus sockets no envíen el nombre del servidor (SNI) en el
 * Client Hello.
 */
public class NoSNISSLSocketFactory extends SSLSocketFactory {

	private final SSLSocketFactory factory;

	public NoSNISSLSocketFactory(SSLSocketFactory factory) {
		this.factory = factory;
	}

	/**
	 * Reads the socket's SSLParameters, empties their server-name list and writes them back with
	 * setSSLParameters so the change applies to the handshake. A socket that is not an SSLSocket
	 * is returned unchanged.
	 */
	private Socket sinSNI(Socket socket) {
		if (socket instanceof SSLSocket) {
			SSLSocket sslSocket = (SSLSocket) socket;
			SSLParameters params = sslSocket.getSSLParameters();
			params.setServerNames(Collections.emptyList());
			sslSocket.setSSLParameters(params);
		}
		return socket;
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return factory.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return factory.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket() throws IOException {
		// The socket is still unconnected here, so the empty server-name list is already in place
		// when it is later connected and the handshake runs.
		return sinSNI(factory.createSocket());
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		return sinSNI(factory.createSocket(s, host, port, autoClose));
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return sinSNI(factory.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return sinSNI(factory.createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return sinSNI(factory.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return sinSNI(factory.createSocket(address, port, localAddress, localPort));
	}
}
