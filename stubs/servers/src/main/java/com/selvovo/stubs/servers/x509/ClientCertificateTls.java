// Stand-in for a tool that asks for a client certificate (see X509Server): the TLS in front of the stand-in.
package com.selvovo.stubs.servers.x509;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

/**
 * HTTPS (TLS 1.2) on a port of this machine that asks every connection for a client certificate and lets it through to
 * a plain HTTP server on this machine only when the certificate is a valid self-signed one for {@code CN=<user>};
 * otherwise the handshake fails. Its own certificate, for localhost, is made at start with the JDK's keytool.
 */
public final class ClientCertificateTls implements Closeable {

	private final SSLServerSocket serverSocket;
	private final int backendPort;

	ClientCertificateTls(int port, String user, int backendPort) throws IOException {
		this.backendPort = backendPort;
		serverSocket = (SSLServerSocket) context(new X500Principal("CN=" + user)).getServerSocketFactory()
				.createServerSocket(port, 50, InetAddress.getLoopbackAddress());
		serverSocket.setNeedClientAuth(true);
		// TLS 1.2 checks the client's certificate within the handshake, so a refused one fails the handshake itself
		serverSocket.setEnabledProtocols(new String[] { "TLSv1.2" });
		Thread acceptor = new Thread(this::accept, "ClientCertificateTls");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public String url() {
		return "https://localhost:" + serverSocket.getLocalPort();
	}

	@Override
	public void close() throws IOException {
		serverSocket.close();
	}

	private void accept() {
		while (!serverSocket.isClosed()) {
			try {
				SSLSocket client = (SSLSocket) serverSocket.accept();
				daemon(() -> forward(client));
			} catch (IOException e) {
				// closed
			}
		}
	}

	/**
	 * After the handshake, passes the bytes both ways between the client and the plain server.
	 */
	private void forward(SSLSocket client) {
		try (SSLSocket tls = client; Socket plain = new Socket(InetAddress.getLoopbackAddress(), backendPort)) {
			tls.startHandshake();
			daemon(() -> copy(plain, tls));
			copy(tls, plain);
		} catch (IOException e) {
			// a refused certificate, or a connection closed
		}
	}

	private static void copy(Socket from, Socket to) {
		try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
			byte[] buffer = new byte[8192];
			for (int read; (read = in.read(buffer)) >= 0;) {
				out.write(buffer, 0, read);
				out.flush();
			}
		} catch (IOException e) {
			// closed
		} finally {
			try {
				from.close();
				to.close();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private static void daemon(Runnable work) {
		Thread thread = new Thread(work, "ClientCertificateTls");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * A TLS context with a new certificate for localhost, made with the JDK's keytool, that trusts only a valid
	 * self-signed client certificate of the subject.
	 */
	private static SSLContext context(X500Principal subject) throws IOException {
		char[] password = "stand-in".toCharArray();
		File folder = Files.createTempDirectory("x509-stand-in").toFile();
		File keyStoreFile = new File(folder, "server.p12");
		String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		try {
			Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA",
					"-keysize", "2048", "-validity", "2", "-dname", "CN=localhost", "-ext",
					"san=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(),
					"-storepass", new String(password)).redirectErrorStream(true).start();
			process.getInputStream().readAllBytes();
			if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
				throw new IOException("keytool could not make the stand-in's certificate");
			}
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(keyStoreFile)) {
				keyStore.load(in, password);
			}
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keyStore, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keyManagers.getKeyManagers(), new TrustManager[] { clientTrust(subject) }, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException(e);
		} finally {
			keyStoreFile.delete();
			folder.delete();
		}
	}

	private static X509TrustManager clientTrust(X500Principal subject) {
		return new X509TrustManager() {

			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				X509Certificate certificate = chain[0];
				if (!subject.equals(certificate.getSubjectX500Principal())) {
					throw new CertificateException("Not a certificate of " + subject.getName() + ": "
							+ certificate.getSubjectX500Principal().getName());
				}
				certificate.checkValidity();
				try {
					certificate.verify(certificate.getPublicKey());
				} catch (GeneralSecurityException e) {
					throw new CertificateException("Not a self-signed certificate", e);
				}
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				throw new CertificateException("Trusts clients only");
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
	}
}
