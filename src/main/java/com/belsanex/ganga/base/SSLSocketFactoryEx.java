/*
 * Supplies the HTTPS sockets for the Apache client built in IUtils. Each socket comes from its own
 * TLS SSLContext rather than from the parent factory. Layered sockets are checked against the
 * hostname verifier set on this factory before they are returned.
 */
package com.belsanex.ganga.base;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

class SSLSocketFactoryEx extends SSLSocketFactory
{

	/**
	 * Initialized in the constructor after super runs; both createSocket overrides depend on that
	 * having happened.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");

	public SSLSocketFactoryEx(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException
	{
		super(truststore);

		// null trust managers select the platform's default certificate validation
		sslContext.init(null, null, null);
	}

	@Override
	public Socket createSocket() throws IOException
	{
		return sslContext.getSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
	{
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		// The verifier throws on a host mismatch, so the socket is never returned to the client
		// for a wrong host.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

}
