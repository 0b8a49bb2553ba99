package com.quanelia.libra.saal.http;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.junit.jupiter.api.Test;

import com.quanelia.libra.saal.http.sockets.NoSNISSLSocketFactory;

class NoSNISSLSocketFactoryTest {

	@Test
	void susSocketsNoLlevanNombreDeServidor() throws Exception {
		SSLSocketFactory base = SSLContext.getDefault().getSocketFactory();
		try (ServerSocket server = new ServerSocket(0);
				Socket a = new Socket("127.0.0.1", server.getLocalPort());
				Socket b = new Socket("127.0.0.1", server.getLocalPort())) {
			SSLSocket conSni = (SSLSocket) base.createSocket(a, "forms.example", server.getLocalPort(), true);
			SSLSocket sinSni = (SSLSocket) new NoSNISSLSocketFactory(base).createSocket(b, "forms.example", server.getLocalPort(), true);
			assertFalse(conSni.getSSLParameters().getServerNames().isEmpty());
			assertTrue(sinSni.getSSLParameters().getServerNames().isEmpty());
		}
	}
}
