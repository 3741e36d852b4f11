// Stand-in for an OpenID Connect token endpoint as the OpenID Connect authenticator (084) calls it over HTTPS (client
// credentials grant, form encoded, with the client's key store loaded for two-way SSL), and, as the resource that the
// token opens, the three codebeamer REST calls (076) with which the codebeamer connector validates a repository
// under /cb. Not the sign-in service itself: it issues and checks tokens so that the project's code runs.
package com.selvovo.stubs.servers.openid;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.selvovo.stubs.servers.Exchange;
import com.selvovo.stubs.servers.StandIn;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for an OpenID Connect token endpoint, {@code POST /oauth2/token} over HTTPS (a self-signed certificate),
 * form encoded: the grant type must be {@code client_credentials}, the client id the user it was started with and the
 * scope must name {@code openid}; otherwise it answers the OAuth refusal, JSON {@code error} and
 * {@code error_description}. The authenticator sends no secret in the form (its proof is the client certificate of
 * the TLS connection, which the shared HTTPS of the stand-ins does not ask for), so the secret it was started with is
 * not checked. A token it issued, sent as a bearer token, opens codebeamer's {@code GET /cb/rest/version},
 * {@code GET /cb/api/v3/projects} (one project) and {@code GET /cb/rest/association/types}; without one they answer
 * codebeamer's 401.
 */
public class OpenidServer extends StandIn {

	private static final String TOKEN = "/oauth2/token";

	/**
	 * Tokens are never removed, so unlike a real token endpoint, an issued token stays valid after
	 * the expires_in of 3600 seconds that it reports.
	 */
	private final Set<String> tokens = new HashSet<>();

	public OpenidServer(String user, String secret) {
		super(user, secret);
	}

	@Override
	protected boolean isHttps() {
		return true;
	}

	@Override
	protected void routes() {
		route("POST", TOKEN, this::token);
		route("GET", "/cb/rest/version", exchange -> exchange.json(200, new JsonPrimitive("22.10")));
		route("GET", "/cb/api/v3/projects", exchange -> {
			JsonArray projects = new JsonArray();
			projects.add(object("id", 1, "name", "Web Shop", "type", "ProjectReference"));
			exchange.json(200, projects);
		});
		route("GET", "/cb/rest/association/types", exchange -> exchange.json(200, new JsonArray()));
	}

	@Override
	protected boolean authorize(Exchange exchange) {
		if (TOKEN.equals(exchange.path())) {
			return true;
		}
		synchronized (this) {
			return exchange.bearer() != null && tokens.contains(exchange.bearer());
		}
	}

	@Override
	protected void refuse(Exchange exchange) throws IOException {
		exchange.json(401, object("message", "Authentication required", "resourceUri", exchange.path()));
	}

	private void token(Exchange exchange) throws IOException {
		List<String> grantType = exchange.form().get("grant_type");
		List<String> clientId = exchange.form().get("client_id");
		List<String> scope = exchange.form().get("scope");
		if (grantType == null || !grantType.contains("client_credentials")) {
			error(exchange, 400, "unsupported_grant_type", "The grant type is not supported by this client.");
		} else if (clientId == null || !clientId.contains(user)) {
			// 400, as OAuth 2.0 answers a client that did not authenticate with an Authorization header
			error(exchange, 400, "invalid_client", "Client authentication failed: unknown client.");
		} else if (scope == null || scope.isEmpty() || !List.of(scope.get(0).split(" ")).contains("openid")) {
			error(exchange, 400, "invalid_scope", "The requested scope is invalid, unknown, or malformed.");
		} else {
			String token = UUID.randomUUID().toString();
			synchronized (this) {
				tokens.add(token);
			}
			exchange.json(200, object("access_token", token, "token_type", "Bearer", "expires_in", 3600, "scope",
					scope.get(0)));
		}
	}

	private static void error(Exchange exchange, int status, String error, String description) throws IOException {
		exchange.json(status, object("error", error, "error_description", description));
	}

	private static JsonObject object(Object... namesAndValues) {
		JsonObject object = new JsonObject();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			object.add((String) namesAndValues[i], GSON.toJsonTree(namesAndValues[i + 1]));
		}
		return object;
	}
}
