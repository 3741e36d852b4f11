// Stand-in for the Keycloak server that the hub signs its users in with (109, keycloak.enabled=true): what the
// Keycloak adapter, KeycloakCharonConfiguration (which forwards the hub's /auth/** here) and KeycloakRolesRestClient
// call. Not Keycloak itself: it issues and checks tokens so that the project's code runs.
package com.selvovo.stubs.servers.keycloak;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvovo.stubs.servers.Exchange;
import com.selvovo.stubs.servers.StandIn;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for a Keycloak server under {@code /auth}, one user (the user and secret it was started with) in whatever
 * realm a path names:
 * <ul>
 * <li>{@code GET /auth/realms/{realm}/.well-known/openid-configuration}, {@code GET /auth/realms/{realm}} and
 * {@code GET /auth/realms/{realm}/protocol/openid-connect/certs}: the realm's configuration and its RSA key, made at
 * start;</li>
 * <li>{@code POST /auth/realms/{realm}/protocol/openid-connect/token}: grant types {@code password} (the user and
 * secret, else 401 {@code invalid_grant}) and {@code refresh_token}; it answers an RS256 access token whose issuer is
 * the base URL the request came through ({@code X-Forwarded-*} headers, as a proxy such as the hub's sends them) and
 * whose {@code realm_access.roles} are the user's realm roles;</li>
 * <li>{@code GET /auth/admin/realms/{realm}/users?username=}, and the user's realm roles:
 * {@code GET .../users/{id}/role-mappings/realm/composite} answers them, {@code POST .../users/{id}/role-mappings/realm}
 * with {@code [{"name":...}]} adds them (none at start). These take only a bearer token that it issued and that has
 * not expired, else 401.</li>
 * </ul>
 */
public class KeycloakServer extends StandIn {

	private static final String KEY_ID = "stand-in-key";
	private static final long LIFESPAN_SECONDS = 300;

	private final KeyPair keys;
	private final String userId;
	private final Set<String> roles = new LinkedHashSet<>();
	private final Set<String> refreshTokens = java.util.Collections.synchronizedSet(new LinkedHashSet<>());

	public KeycloakServer(String user, String secret) {
		super(user, secret);
		this.userId = UUID.nameUUIDFromBytes(user.getBytes(StandardCharsets.UTF_8)).toString();
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			this.keys = generator.generateKeyPair();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void routes() {
		// Any realm name is served here, while Keycloak answers 404 for a realm that does not
		// exist.
		route("GET", "/auth/realms/{realm}/.well-known/openid-configuration", this::openidConfiguration);
		route("GET", "/auth/realms/{realm}", this::realm);
		route("GET", "/auth/realms/{realm}/protocol/openid-connect/certs", this::certs);
		// Unlike Keycloak, which refuses an unknown client or a wrong client secret with 401
		// invalid_client, this stub never checks the client; client_id only fills azp.
		route("POST", "/auth/realms/{realm}/protocol/openid-connect/token", this::token);
		route("GET", "/auth/admin/realms/{realm}/users", this::users);
		route("GET", "/auth/admin/realms/{realm}/users/{id}/role-mappings/realm/composite", this::userRoles);
		route("GET", "/auth/admin/realms/{realm}/users/{id}/role-mappings/realm", this::userRoles);
		route("POST", "/auth/admin/realms/{realm}/users/{id}/role-mappings/realm", this::addUserRoles);
	}

	@Override
	protected boolean authorize(Exchange exchange) {
		// Any unexpired token this stub signed opens the admin routes, whatever its roles;
		// Keycloak also requires the realm-management client's admin roles.
		return !exchange.path().startsWith("/auth/admin/") || claims(exchange.bearer()) != null;
	}

	@Override
	protected void refuse(Exchange exchange) throws java.io.IOException {
		exchange.json(401, error("HTTP 401 Unauthorized", null));
	}

	private void openidConfiguration(Exchange exchange) throws Exception {
		String issuer = issuer(exchange);
		String openidConnect = issuer + "/protocol/openid-connect";
		JsonObject configuration = new JsonObject();
		configuration.addProperty("issuer", issuer);
		configuration.addProperty("authorization_endpoint", openidConnect + "/auth");
		configuration.addProperty("token_endpoint", openidConnect + "/token");
		configuration.addProperty("introspection_endpoint", openidConnect + "/token/introspect");
		configuration.addProperty("userinfo_endpoint", openidConnect + "/userinfo");
		configuration.addProperty("end_session_endpoint", openidConnect + "/logout");
		configuration.addProperty("jwks_uri", openidConnect + "/certs");
		configuration.add("grant_types_supported", strings(List.of("password", "refresh_token")));
		configuration.add("id_token_signing_alg_values_supported", strings(List.of("RS256")));
		exchange.json(200, configuration);
	}

	private void realm(Exchange exchange) throws Exception {
		String issuer = issuer(exchange);
		JsonObject realm = new JsonObject();
		realm.addProperty("realm", exchange.pathVariable("realm"));
		realm.addProperty("public_key", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
		realm.addProperty("token-service", issuer + "/protocol/openid-connect");
		realm.addProperty("account-service", issuer + "/account");
		realm.addProperty("tokens-not-before", 0);
		exchange.json(200, realm);
	}

	private void certs(Exchange exchange) throws Exception {
		RSAPublicKey publicKey = (RSAPublicKey) keys.getPublic();
		JsonObject key = new JsonObject();
		key.addProperty("kid", KEY_ID);
		key.addProperty("kty", "RSA");
		key.addProperty("alg", "RS256");
		key.addProperty("use", "sig");
		key.addProperty("n", base64Url(unsigned(publicKey.getModulus())));
		key.addProperty("e", base64Url(unsigned(publicKey.getPublicExponent())));
		JsonArray list = new JsonArray();
		list.add(key);
		JsonObject set = new JsonObject();
		set.add("keys", list);
		exchange.json(200, set);
	}

	private void token(Exchange exchange) throws Exception {
		Map<String, List<String>> form = exchange.form();
		String grantType = first(form, "grant_type");
		String clientId = first(form, "client_id");
		if (clientId == null && exchange.basicCredentials() != null) {
			clientId = exchange.basicCredentials()[0];
		}
		if ("password".equals(grantType)) {
			if (!user.equals(first(form, "username")) || !secret.equals(first(form, "password"))) {
				exchange.json(401, error("invalid_grant", "Invalid user credentials"));
				return;
			}
		} else if ("refresh_token".equals(grantType)) {
			if (!refreshTokens.contains(first(form, "refresh_token"))) {
				exchange.json(400, error("invalid_grant", "Invalid refresh token"));
				return;
			}
		} else {
			exchange.json(400, error("unsupported_grant_type", "Unsupported grant_type"));
			return;
		}
		long now = now().getEpochSecond();
		JsonObject claims = new JsonObject();
		claims.addProperty("exp", now + LIFESPAN_SECONDS);
		claims.addProperty("iat", now);
		claims.addProperty("jti", UUID.randomUUID().toString());
		claims.addProperty("iss", issuer(exchange));
		claims.addProperty("aud", "account");
		claims.addProperty("sub", userId);
		claims.addProperty("typ", "Bearer");
		claims.addProperty("azp", clientId == null ? "" : clientId);
		claims.addProperty("preferred_username", user);
		JsonObject realmAccess = new JsonObject();
		synchronized (roles) {
			realmAccess.add("roles", strings(roles));
		}
		claims.add("realm_access", realmAccess);
		claims.addProperty("scope", "openid profile email");
		// An opaque random string kept forever, not a signed JWT as Keycloak issues; the
		// 1800-second lifespan it reports is never enforced.
		String refreshToken = UUID.randomUUID().toString();
		refreshTokens.add(refreshToken);
		JsonObject answer = new JsonObject();
		answer.addProperty("access_token", sign(claims));
		answer.addProperty("expires_in", LIFESPAN_SECONDS);
		answer.addProperty("refresh_expires_in", 1800);
		answer.addProperty("refresh_token", refreshToken);
		answer.addProperty("token_type", "Bearer");
		answer.addProperty("not-before-policy", 0);
		answer.addProperty("scope", "openid profile email");
		exchange.json(200, answer);
	}

	private void users(Exchange exchange) throws Exception {
		JsonArray users = new JsonArray();
		String username = exchange.query("username");
		// Keycloak matches username as a substring unless exact=true; this stub matches only the
		// whole name.
		if (username == null || user.equals(username)) {
			JsonObject found = new JsonObject();
			found.addProperty("id", userId);
			found.addProperty("username", user);
			found.addProperty("enabled", true);
			users.add(found);
		}
		exchange.json(200, users);
	}

	private void userRoles(Exchange exchange) throws Exception {
		if (!userId.equals(exchange.pathVariable("id"))) {
			exchange.json(404, error("User not found", null));
			return;
		}
		JsonArray mappings = new JsonArray();
		synchronized (roles) {
			for (String role : roles) {
				JsonObject mapping = new JsonObject();
				mapping.addProperty("id", UUID.nameUUIDFromBytes(role.getBytes(StandardCharsets.UTF_8)).toString());
				mapping.addProperty("name", role);
				mapping.addProperty("composite", false);
				mapping.addProperty("clientRole", false);
				mappings.add(mapping);
			}
		}
		exchange.json(200, mappings);
	}

	private void addUserRoles(Exchange exchange) throws Exception {
		if (!userId.equals(exchange.pathVariable("id"))) {
			exchange.json(404, error("User not found", null));
			return;
		}
		synchronized (roles) {
			// Keycloak answers 404 for a role the realm does not define; this stub adds any name.
			for (JsonElement role : exchange.json().getAsJsonArray()) {
				roles.add(role.getAsJsonObject().get("name").getAsString());
			}
		}
		exchange.empty(204);
	}

	/**
	 * The realm's URL as the client reached it: through the hub's forwarding, its scheme, host and port.
	 */
	private static String issuer(Exchange exchange) {
		String proto = exchange.header("X-Forwarded-Proto");
		String host = exchange.header("X-Forwarded-Host");
		String port = exchange.header("X-Forwarded-Port");
		if (proto == null) {
			proto = "http";
		}
		if (host == null) {
			host = exchange.header("Host");
		} else if (port != null && !host.contains(":")
				&& !(("https".equals(proto) && "443".equals(port)) || ("http".equals(proto) && "80".equals(port)))) {
			host = host + ":" + port;
		}
		return proto + "://" + host + "/auth/realms/" + exchange.pathVariable("realm");
	}

	private String sign(JsonObject claims) throws GeneralSecurityException {
		JsonObject header = new JsonObject();
		header.addProperty("alg", "RS256");
		header.addProperty("typ", "JWT");
		header.addProperty("kid", KEY_ID);
		String content = base64Url(GSON.toJson(header).getBytes(StandardCharsets.UTF_8)) + "."
				+ base64Url(GSON.toJson(claims).getBytes(StandardCharsets.UTF_8));
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign(keys.getPrivate());
		signature.update(content.getBytes(StandardCharsets.US_ASCII));
		return content + "." + base64Url(signature.sign());
	}

	/**
	 * The claims of an access token that this stand-in signed and that has not expired, or null.
	 */
	private JsonObject claims(String token) {
		String[] parts = token == null ? new String[0] : token.split("\\.");
		if (parts.length != 3) {
			return null;
		}
		try {
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initVerify(keys.getPublic());
			signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
			if (!signature.verify(Base64.getUrlDecoder().decode(parts[2]))) {
				return null;
			}
			JsonObject claims = GSON.fromJson(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8),
					JsonObject.class);
			return claims.get("exp").getAsLong() > now().getEpochSecond() ? claims : null;
		} catch (GeneralSecurityException | RuntimeException e) {
			return null;
		}
	}

	private static JsonObject error(String error, String description) {
		JsonObject answer = new JsonObject();
		answer.addProperty("error", error);
		if (description != null) {
			answer.addProperty("error_description", description);
		}
		return answer;
	}

	private static JsonArray strings(Iterable<String> values) {
		JsonArray array = new JsonArray();
		values.forEach(array::add);
		return array;
	}

	private static String first(Map<String, List<String>> form, String name) {
		List<String> values = form.get(name);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	private static byte[] unsigned(BigInteger value) {
		byte[] bytes = value.toByteArray();
		return bytes.length > 1 && bytes[0] == 0 ? java.util.Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
	}

	private static String base64Url(byte[] bytes) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}
}
