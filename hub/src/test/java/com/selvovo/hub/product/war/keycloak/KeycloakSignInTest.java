package com.selvovo.hub.product.war.keycloak;

import static org.assertj.core.api.Assertions.assertThat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvovo.hub.auth.KeycloakRoles;
import com.selvovo.hub.product.war.HubApplication;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.keycloak.KeycloakServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.catalina.filters.RemoteCIDRFilter;
import org.junit.jupiter.api.Test;
import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The hub started with keycloak.enabled=true in the keycloak profile, over HTTPS (its security configuration asks for
 * a secure channel), its /auth forwarded to a Keycloak stand-in: a request with a token that the stand-in issued
 * through the hub reaches the licence check; one without is refused.
 */
class KeycloakSignInTest {

	/**
	 * Password for both the generated key store and its key. The same file is the hub's key store
	 * and the truststore for both the hub and this client.
	 */
	private static final String PASSWORD = "key-store";

	private HttpClient client;
	private String hub;

	@Test
	void tokenFromKeycloakLetsARequestThroughToTheLicenceCheck() throws Exception {
		Path home = Files.createTempDirectory("hub");
		Path keyStore = keyStore(home);
		System.setProperty("derby.system.home", home.resolve("derby").toString());
		System.setProperty("hub.workspace", home.resolve("workspace").toString());
		// The client trusts only the certificate in the generated key store.
		client = HttpClient.newBuilder().sslContext(trusting(keyStore)).build();
		// The Keycloak server knows the user "ann" with "s3cret". Try-with-resources closes the
		// hub context first and then this server.
		try (StandInRun keycloak = StandInRun.start(new KeycloakServer("ann", "s3cret"));
				ConfigurableApplicationContext context = HubApplication.start("--server.port=0",
						"--server.ssl.key-store=" + keyStore, "--server.ssl.key-store-type=PKCS12",
						"--server.ssl.key-store-password=" + PASSWORD, "--spring.profiles.active=keycloak",
						"--keycloak.enabled=true", "--keycloak.host=localhost",
						"--keycloak.port=" + URI.create(keycloak.url()).getPort(), "--keycloak.realm=hub",
						"--keycloak.auth-server-url=/auth", "--keycloak.resource=hub", "--keycloak.public-client=true",
						"--keycloak.truststore=" + keyStore, "--keycloak.truststore-password=" + PASSWORD)) {
			// Every request goes to the hub; /auth paths are passed on to the Keycloak server.
			hub = "https://localhost:" + ((WebServerApplicationContext) context).getWebServer().getPort();

			// A wrong password is refused with invalid_grant.
			assertThat(token("ann", "wrong")).startsWith("401 ").contains("invalid_grant");
			String token = accessToken();
			String userId = claims(token).get("sub").getAsString();
			// The user role is granted through the admin API, and the next token is fetched only
			// after that grant.
			assertThat(send("POST", "/auth/admin/realms/hub/users/" + userId + "/role-mappings/realm", token,
					"application/json", "[{\"name\":\"" + KeycloakRoles.USER + "\"}]")).startsWith("204");
			token = accessToken();
			// The issuer is the hub's own address, because the token was requested through the
			// hub.
			assertThat(claims(token).get("iss").getAsString()).isEqualTo(hub + "/auth/realms/hub");

			// The hub initializes itself in the background once the context is up.
			for (int i = 0; i < 240 && !send("GET", "/api/details/availability", token, null, null)
					.equals("200 \"AVAILABLE\""); i++) {
				Thread.sleep(500);
			}
			// A new hub: its security state is set first, as the README says.
			assertThat(send("POST", "/api/security-states", token, "application/json",
					"{\"isSecure\":true,\"masterPassword\":\"a-Master-Passw0rd\"}")).startsWith("200 ");
			// Without a token the request is redirected with 302. With altered claims it gets 401,
			// because the signature no longer matches the payload.
			assertThat(send("GET", "/api/integrations", null, null, null)).startsWith("302 ");
			assertThat(send("GET", "/api/integrations", forged(token), null, null)).startsWith("401 ");
			assertThat(send("GET", "/api/integrations", token, null, null))
					.contains("No license has been configured");
			// The user's roles come from Keycloak's role mappings through KeycloakRolesRestClient, also one added
			// after the token was issued.
			assertThat(send("POST", "/auth/admin/realms/hub/users/" + userId + "/role-mappings/realm", token,
					"application/json", "[{\"name\":\"" + KeycloakRoles.TROUBLESHOOTING + "\"}]")).startsWith("204");
			assertThat(send("GET", "/api/user-management/details", token, null, null)).startsWith("200 ")
					.contains("\"userRoles\":[\"" + KeycloakRoles.USER + "\",\"" + KeycloakRoles.TROUBLESHOOTING + "\"]");
		}
	}

	@Test
	void cloudProfileSetsUpItsAdminAddressFilterWithTheDefaultSetting() {
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
			context.getEnvironment().setActiveProfiles("cloud-keycloak");
			context.register(RemoteCIDRFilterConfiguration.class);
			context.refresh();

			assertThat(context.getBean(FilterRegistrationBean.class).getFilter()).isInstanceOf(RemoteCIDRFilter.class);
		}
	}

	private String accessToken() throws Exception {
		String answer = token("ann", "s3cret");
		assertThat(answer).startsWith("200 ");
		// substring(4) drops "200 ", leaving the JSON that holds access_token.
		return JsonParser.parseString(answer.substring(4)).getAsJsonObject().get("access_token").getAsString();
	}

	private String token(String user, String secret) throws Exception {
		// Password grant for the public client "hub". Only the password is URL-encoded, so the
		// user name must need no encoding.
		return send("POST", "/auth/realms/hub/protocol/openid-connect/token", null,
				"application/x-www-form-urlencoded", "grant_type=password&client_id=hub&username=" + user
						+ "&password=" + URLEncoder.encode(secret, StandardCharsets.UTF_8));
	}

	private String send(String method, String path, String token, String contentType, String body) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(hub + path)).header("Accept",
				"application/json");
		if (token != null) {
			request.header("Authorization", "Bearer " + token);
		}
		if (contentType != null) {
			request.header("Content-Type", contentType);
		}
		HttpResponse<String> response = client.send(
				request.method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofString(body)).build(),
				BodyHandlers.ofString());
		return response.statusCode() + " " + response.body();
	}

	/**
	 * The token with its claims changed to the administrator's role, its signature kept.
	 */
	private static String forged(String token) {
		// A JWT is header.payload.signature, each part base64url-encoded. Only the payload is
		// rewritten here.
		String[] parts = token.split("\\.");
		String claims = new String(java.util.Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)
				.replace(KeycloakRoles.USER, KeycloakRoles.ADMINISTRATOR);
		// Encoded without padding, because JWT segments carry none.
		return parts[0] + "." + java.util.Base64.getUrlEncoder().withoutPadding()
				.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + "." + parts[2];
	}

	private static JsonObject claims(String token) {
		// Reads the payload only; the signature is not checked here.
		return JsonParser.parseString(new String(java.util.Base64.getUrlDecoder().decode(token.split("\\.")[1]),
				StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/**
	 * The hub's certificate for localhost, made with the JDK's keytool.
	 */
	private static Path keyStore(Path folder) throws Exception {
		Path keyStore = folder.resolve("hub.p12");
		// An RSA 2048 key valid for 2 days, with a subject alternative name of localhost so
		// host-name verification passes.
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-alias", "hub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname",
				"CN=localhost", "-ext", "san=dns:localhost", "-storetype", "PKCS12", "-keystore", keyStore.toString(),
				"-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
		// The && keeps exitValue from being called on a process that is still running, where it
		// would throw.
		assertThat(keytool.waitFor(60, TimeUnit.SECONDS) && keytool.exitValue() == 0).isTrue();
		return keyStore;
	}

	private static SSLContext trusting(Path keyStore) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore.toFile())) {
			store.load(in, PASSWORD.toCharArray());
		}
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(store);
		SSLContext context = SSLContext.getInstance("TLS");
		// No key managers, so the client presents no certificate of its own.
		context.init(null, trust.getTrustManagers(), null);
		return context;
	}
}
