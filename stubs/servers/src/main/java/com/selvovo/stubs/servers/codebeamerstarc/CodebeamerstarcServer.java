// Stand-in for the codebeamer server behind the sign-in of application id and token, as the codebeamer STARC
// connector (077) calls it: the sign-in (/auth) that issues a session id, then codebeamer's REST APIs of the codebeamer
// stand-in, each request carrying the session id in the STARC_SESSION header.
package com.selvovo.stubs.servers.codebeamerstarc;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvovo.stubs.servers.Exchange;
import com.selvovo.stubs.servers.codebeamer.CodebeamerServer;

import java.io.IOException;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the codebeamer server that the codebeamer STARC connector reaches: {@code POST /cb/auth} takes
 * {@code application_id} and {@code application_token}, the user and secret it was started with, and answers a new
 * {@code sessionID}; every other request must carry a session id it issued in the header {@code STARC_SESSION},
 * otherwise it answers the 401 refusal. Everything else is the codebeamer stand-in's.
 */
public class CodebeamerstarcServer extends CodebeamerServer {

	private static final String SIGN_IN = CONTEXT + "/auth";

	private final Set<String> sessions = ConcurrentHashMap.newKeySet();

	public CodebeamerstarcServer(String user, String secret) {
		super(user, secret);
	}

	@Override
	protected void routes() {
		super.routes();
		on("POST", SIGN_IN, this::signIn);
	}

	@Override
	protected boolean authorize(Exchange exchange) {
		String session = exchange.header("STARC_SESSION");
		return exchange.path().equals(SIGN_IN) || session != null && sessions.contains(session);
	}

	@Override
	protected void refuse(Exchange exchange) throws IOException {
		error(exchange, 401, exchange.header("STARC_SESSION") == null ? "Authentication required"
				: "Session is not valid");
	}

	private void signIn(Exchange exchange) throws IOException {
		JsonObject body = exchange.jsonObject();
		JsonElement id = body.get("application_id");
		JsonElement token = body.get("application_token");
		if (id == null || token == null || !user.equals(id.getAsString()) || !secret.equals(token.getAsString())) {
			error(exchange, 401, "Invalid application id or token");
			return;
		}
		String session = UUID.randomUUID().toString();
		sessions.add(session);
		exchange.json(200, object("sessionID", session));
	}
}
