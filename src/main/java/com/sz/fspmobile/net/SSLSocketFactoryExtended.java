package com.sz.fspmobile.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * 플랫폼 TLS 소켓에 지원하는 모든 프로토콜을 켜서 돌려주는 SSLSocketFactory
 */
public class SSLSocketFactoryExtended extends SSLSocketFactory {
	private final SSLSocketFactory factory;

	public SSLSocketFactoryExtended() throws GeneralSecurityException {
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, null, new SecureRandom());
		factory = context.getSocketFactory();
	}

	private Socket extend(Socket socket) {
		if (socket instanceof SSLSocket) {
			SSLSocket ssl = (SSLSocket) socket;
			ssl.setEnabledProtocols(ssl.getSupportedProtocols());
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
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		return extend(factory.createSocket(s, host, port, autoClose));
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return extend(factory.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return extend(factory.createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return extend(factory.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return extend(factory.createSocket(address, port, localAddress, localPort));
	}
}
