/*
 * Makes Commons HttpClient TLS sockets from one SSLContext, built on first use and kept for the
 * factory's lifetime. Every createSocket form goes through getSSLContext. The form that takes
 * connection params opens an unconnected socket, binds its local end and connects with the
 * timeout, and uses the plain form when params is null or gives 0.
 */
package com.renlara.mo.xml;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * HTTPS sockets to a chassis, which certifies itself: every server certificate is accepted, so
 * the connection is encrypted but the chassis is not authenticated.
 */
public class EasySSLProtocolSocketFactory implements SecureProtocolSocketFactory {

	private SSLContext sslContext = null;

	/**
	 * Synchronized so that concurrent first calls build only one context; the field is set only
	 * after init succeeds, so a failure leaves it null and the next call tries again.
	 */
	private synchronized SSLContext getSSLContext() throws IOException {
		if (sslContext == null) {
			TrustManager trustAll = new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			};
			try {
				SSLContext context = SSLContext.getInstance("TLS");
				// With null key managers no client certificate is offered, and a null SecureRandom
				// lets the platform pick its default.
				context.init(null, new TrustManager[] { trustAll }, null);
				sslContext = context;
			} catch (GeneralSecurityException e) {
				// The GeneralSecurityException is reported as an IOException, the only checked
				// exception these methods throw.
				throw new IOException("Cannot set up SSL: " + e.getMessage());
			}
		}
		return sslContext;
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
		return getSSLContext().getSocketFactory().createSocket(host, port, localAddress, localPort);
	}

	/** The connection timeout of params (0: none) applies. */
	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort,
		HttpConnectionParams params) throws IOException {
		int timeout = params == null ? 0 : params.getConnectionTimeout();
		if (timeout == 0)
			return createSocket(host, port, localAddress, localPort);
		Socket socket = getSSLContext().getSocketFactory().createSocket();
		// Binding before connecting uses the same local address and port as the form without
		// params.
		socket.bind(new InetSocketAddress(localAddress, localPort));
		socket.connect(new InetSocketAddress(host, port), timeout);
		return socket;
	}

	public Socket createSocket(String host, int port) throws IOException {
		return getSSLContext().getSocketFactory().createSocket(host, port);
	}

	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		// Layers TLS over an already connected socket; with autoClose, closing the TLS socket also
		// closes the given one.
		return getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose);
	}
}
