// Stand-in for a tool behind a cookie sign-in, as the cookie script authenticator (060) reaches it: the XL Release
// connector's (102) validation call, GET /api/v1/releases, let through only with the session cookies that a sign-in
// script gave. Not the tool nor a sign-in service: it checks the cookies so that the project's code runs.
package com.selvovo.stubs.servers.script;

import com.google.gson.JsonArray;
import com.selvovo.stubs.servers.Exchange;
import com.selvovo.stubs.servers.StandIn;

import java.io.IOException;

/**
 * Stand-in for a tool whose requests are signed in by session cookies: {@code GET /api/v1/releases} (the XL Release
 * connector's validation, answered with an empty list) needs the cookie {@value #USER_COOKIE} of the user and
 * {@value #SESSION_COOKIE} of the secret it was started with; otherwise it answers 401.
 */
public class ScriptServer extends StandIn {

	public static final String USER_COOKIE = "SSO_USER";
	public static final String SESSION_COOKIE = "SSO_SESSION";

	public ScriptServer(String user, String secret) {
		super(user, secret);
	}

	@Override
	protected void routes() {
		route("GET", "/api/v1/releases", exchange -> exchange.json(200, new JsonArray()));
	}

	@Override
	protected boolean authorize(Exchange exchange) {
		return user.equals(exchange.cookie(USER_COOKIE)) && secret.equals(exchange.cookie(SESSION_COOKIE));
	}

	@Override
	protected void refuse(Exchange exchange) throws IOException {
		exchange.text(401, "No valid session: sign in first");
	}
}
