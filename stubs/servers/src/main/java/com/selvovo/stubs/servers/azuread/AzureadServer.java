// Stand-in for the Azure AD v2.0 token endpoint as the Azure AD authenticators (024) call it, the client credentials
// grant with a client assertion and the password grant (ROPC), and, as the resource that the token opens, the two
// SharePoint / Project Server REST calls that the connectors make to sign in and validate (/_api/contextinfo,
// /_api/search). Not the sign-in service itself: it issues and checks tokens so that the project's code runs.
package com.selvovo.stubs.servers.azuread;

import com.google.gson.JsonObject;
import com.selvovo.stubs.servers.Exchange;
import com.selvovo.stubs.servers.StandIn;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Azure AD token endpoint, {@code POST /{tenant}/oauth2/v2.0/token} (form encoded). With grant type
 * {@code client_credentials} the client id must be the user and the client assertion (of the jwt-bearer type) the
 * secret it was started with; with grant type {@code password} the user name and password must be those. Otherwise it
 * answers Azure AD's refusal, JSON {@code error} and {@code error_description}. A token it issued, sent as a bearer
 * token, opens {@code POST /_api/contextinfo} (a form digest and the library version) and {@code GET /_api/search};
 * without one they answer SharePoint's 401.
 */
public class AzureadServer extends StandIn {

	/**
	 * Any tenant is accepted here; Azure AD refuses an unknown one.
	 */
	private static final String TOKEN = "/{tenant}/oauth2/v2.0/token";
	private static final String ASSERTION_TYPE = "urn:ietf:params:oauth:client-assertion-type:jwt-bearer";
	private static final String LIBRARY_VERSION = "16.0.10337.12109";

	private final Set<String> tokens = new HashSet<>();

	public AzureadServer(String user, String secret) {
		super(user, secret);
	}

	@Override
	protected void routes() {
		route("POST", TOKEN, this::token);
		route("POST", "/_api/contextinfo", this::contextInfo);
		route("GET", "/_api/search", exchange -> exchange.json(200,
				object("d", object("__metadata", object("type", "Microsoft.Office.Server.Search.REST.SearchService")))));
	}

	@Override
	protected boolean authorize(Exchange exchange) {
		if (exchange.path().endsWith("/oauth2/v2.0/token")) {
			return true;
		}
		synchronized (this) {
			return exchange.bearer() != null && tokens.contains(exchange.bearer());
		}
	}

	@Override
	protected void refuse(Exchange exchange) throws IOException {
		exchange.responseHeader("WWW-Authenticate", "Bearer realm=\"stand-in\", client_id=\"00000003-0000-0ff1-ce00-000000000000\"");
		exchange.json(401, object("error_description", "Invalid JWT token. No certificate thumbprint specified in token header."));
	}

	private void token(Exchange exchange) throws IOException {
		Map<String, List<String>> form = exchange.form();
		String grantType = value(form, "grant_type");
		if ("client_credentials".equals(grantType)) {
			if (!ASSERTION_TYPE.equals(value(form, "client_assertion_type"))) {
				error(exchange, 400, "invalid_request",
						"AADSTS50027: Invalid client_assertion_type. Expected " + ASSERTION_TYPE + ".");
			} else if (!user.equals(value(form, "client_id")) || !secret.equals(value(form, "client_assertion"))) {
				error(exchange, 401, "invalid_client",
						"AADSTS700027: Client assertion failed signature validation.");
			} else {
				issue(exchange, form);
			}
		} else if ("password".equals(grantType)) {
			if (!user.equals(value(form, "username")) || !secret.equals(value(form, "password"))) {
				error(exchange, 400, "invalid_grant",
						"AADSTS50126: Error validating credentials due to invalid username or password.");
			} else {
				issue(exchange, form);
			}
		} else {
			error(exchange, 400, "unsupported_grant_type", "AADSTS70003: The app requested an unsupported grant type '"
					+ grantType + "'.");
		}
	}

	private void issue(Exchange exchange, Map<String, List<String>> form) throws IOException {
		if (value(form, "scope") == null || value(form, "scope").isEmpty()) {
			error(exchange, 400, "invalid_scope", "AADSTS70011: The provided request must include a 'scope' input parameter.");
			return;
		}
		// A random UUID, not a JWT as Azure AD issues, and it never expires here.
		String token = UUID.randomUUID().toString();
		synchronized (this) {
			tokens.add(token);
		}
		exchange.json(200, object("token_type", "Bearer", "expires_in", 3599, "ext_expires_in", 3599, "access_token",
				token));
	}

	private void contextInfo(Exchange exchange) throws IOException {
		String digest = "0x" + UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT) + "," + now();
		exchange.json(200, object("d", object("GetContextWebInformation", object("FormDigestTimeoutSeconds", 1800,
				"FormDigestValue", digest, "LibraryVersion", LIBRARY_VERSION))));
	}

	private void error(Exchange exchange, int status, String error, String description) throws IOException {
		exchange.json(status, object("error", error, "error_description", description, "error_codes", List.of(),
				"timestamp", now().toString(), "trace_id", UUID.randomUUID().toString()));
	}

	private static String value(Map<String, List<String>> form, String name) {
		List<String> values = form.get(name);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	private static JsonObject object(Object... namesAndValues) {
		JsonObject object = new JsonObject();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			object.add((String) namesAndValues[i], GSON.toJsonTree(namesAndValues[i + 1]));
		}
		return object;
	}
}
