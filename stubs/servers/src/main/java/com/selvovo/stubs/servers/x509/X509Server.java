// Stand-in for a tool that asks for a client certificate, as the X.509 authenticator (061) reaches it: HTTPS with
// client authentication in front of the XL Release connector's (102) validation call, GET /api/v1/releases. Not the
// tool: it checks the certificate and the user and secret so that the project's code runs.
package com.selvovo.stubs.servers.x509;

import com.google.gson.JsonArray;
import com.selvovo.stubs.servers.Exchange;
import com.selvovo.stubs.servers.StandIn;

import java.io.IOException;

/**
 * Stand-in for a tool behind TLS with client certificates. Its own server (plain HTTP on this machine) answers
 * {@code GET /api/v1/releases} (the XL Release connector's validation, an empty list) to basic credentials of the user
 * and secret it was started with, otherwise 401; {@link #startTls(int)} puts HTTPS in front of it that lets through
 * only connections whose client certificate is for {@code CN=<user>}. The shared start of the stand-ins can't ask for
 * client certificates, so it starts with its own main:
 * {@code java -cp servers.jar com.selvovo.stubs.servers.x509.X509Server <port> <user> <secret>}.
 */
public class X509Server extends StandIn {

	public X509Server(String user, String secret) {
		super(user, secret);
	}

	@Override
	protected void routes() {
		route("GET", "/api/v1/releases", exchange -> exchange.json(200, new JsonArray()));
	}

	@Override
	protected boolean authorize(Exchange exchange) {
		return exchange.hasBasic(user, secret);
	}

	@Override
	protected void refuse(Exchange exchange) throws IOException {
		exchange.text(401, "Bad credentials");
	}

	/**
	 * Starts HTTPS with client certificates of the user on the port (0: a free one) in front of this stand-in, which
	 * must have been started.
	 */
	public ClientCertificateTls startTls(int port) throws IOException {
		return new ClientCertificateTls(port, user, port());
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 3) {
			System.err.println("Usage: java -cp servers.jar " + X509Server.class.getName() + " <port> <user> <secret>");
			System.exit(2);
		}
		X509Server standIn = new X509Server(args[1], args[2]);
		standIn.start(0);
		ClientCertificateTls tls = standIn.startTls(Integer.parseInt(args[0]));
		System.out.println("x509 stand-in at " + tls.url() + " (client certificate CN=" + args[1] + ")");
		Thread.currentThread().join();
	}
}
