package com.selvovo.connector.openid.authentication;

import static org.assertj.core.api.Assertions.assertThat;

import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.authentication.AuthenticationSettingsBuilder;
import com.selvovo.artifacts.authentication.Authenticator;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.openid.OpenidServer;

import java.io.File;
import java.net.URI;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The OpenID Connect authenticator as the codebeamer connector offers it (when enabled) in a repository's
 * authentication settings: the token of the stand-in's token endpoint, fetched with the client's key store loaded for
 * two-way SSL, opens codebeamer's validation requests.
 */
class OpenIdCustomAuthenticatorTest {

	/**
	 * System property that makes the codebeamer connector offer the OpenID Connect authenticator
	 * as its default.
	 */
	private static final String ENABLED = "com.selvovo.connector.authenticator.customOpenID.enabled";
	private static final String CLIENT = "hub-sync-client";
	private static final String KEY_STORE_PASSWORD = "key-store-secret";

	@Test
	void tokenOpensCodebeamer(@TempDir Path folder) throws Exception {
		File keyStore = clientKeyStore(folder);
		// Set before the registry is built and cleared in finally, so the authenticator changes
		// only for this test.
		System.setProperty(ENABLED, "true");
		try (StandInRun run = StandInRun.start(new OpenidServer(CLIENT, "unused"))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create()
					.getConnector("com.selvovo.connector.intland.codebeamer");
			// Proves the property took effect before any validation relies on it.
			assertThat(connector.getDefaultAuthenticator()).isInstanceOf(OpenIdCustomAuthenticator.class);
			assertThat(connector.getRepositoryService(repository(connector, run.url(), CLIENT, keyStore)).validate()
					.isError()).isFalse();

			ValidationStatus refused = connector
					.getRepositoryService(repository(connector, run.url(), "other-client", keyStore)).validate();
			assertThat(refused.isError()).isTrue();
			// The message carries the token endpoint's error code and description as the tool
			// returned them.
			assertThat(refused.getException()).isInstanceOf(AuthenticationFailedException.class).hasMessage(
					"OpenID Connect authentication failed with the following error: invalid_client. "
							+ "Error description: Client authentication failed: unknown client.");
		} finally {
			System.clearProperty(ENABLED);
		}
	}

	private static ArtifactRepository repository(ArtifactConnector connector, String url, String clientId,
			File keyStore) {
		ArtifactRepository bare = ArtifactRepository.builder(connector).location(url + "/cb")
				.setAttribute(RepositoryFields.IS_INSECURE_CONNECTION_ALLOWED, true).create();
		Authenticator authenticator = connector.getDefaultAuthenticator();
		AuthenticationSettingsBuilder settings = authenticator.newAuthenticationSettingsBuilder(bare,
				authenticator.getAuthenticationSchemaScope());
		settings.setAttribute(OpenIdCustomAuthenticationSchema.OPENID_URL, URI.create(url + "/oauth2/token"));
		settings.setAttribute(OpenIdCustomAuthenticationSchema.OPENID_GRANT_TYPE, "client_credentials");
		settings.setAttribute(OpenIdCustomAuthenticationSchema.OPENID_SCOPE, "openid");
		settings.setAttribute(OpenIdCustomAuthenticationSchema.OPENID_CLIENT_ID, clientId);
		settings.setAttribute(OpenIdCustomAuthenticationSchema.OPENID_CERTIFICATE, keyStore);
		settings.setAttribute(OpenIdCustomAuthenticationSchema.OPENID_CERTIFICATE_PASSWORD, KEY_STORE_PASSWORD);
		return bare.copy().authenticationSettings(settings.create()).create();
	}

	/**
	 * The client's certificate and key, made with the JDK's keytool.
	 */
	private static File clientKeyStore(Path folder) throws Exception {
		File keyStore = folder.resolve("client.p12").toFile();
		// The keytool from the running JDK writes a 2048-bit RSA key pair into a PKCS12 store
		// valid for 2 days.
		Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
				"-genkeypair", "-alias", "client", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname",
				"CN=" + CLIENT, "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass",
				KEY_STORE_PASSWORD).redirectErrorStream(true).start();
		// Output is drained before waitFor so that a full pipe cannot stall keytool.
		keytool.getInputStream().readAllBytes();
		// A nonzero exit means the key store was not written.
		assertThat(keytool.waitFor()).isZero();
		return keyStore;
	}
}
