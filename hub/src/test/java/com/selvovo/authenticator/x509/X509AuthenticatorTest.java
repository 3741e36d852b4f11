package com.selvovo.authenticator.x509;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.authentication.AuthenticationSettingsBuilder;
import com.selvovo.artifacts.authentication.Authenticator;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.ConnectorTransportException;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.x509.ClientCertificateTls;
import com.selvovo.stubs.servers.x509.X509Server;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The X.509 authenticator as a repository of the XL Release connector chooses it in its authentication settings: the
 * connector's validation request goes over TLS with the client certificate of the settings' key store, made with the
 * JDK's keytool, to a stand-in that asks for it.
 */
class X509AuthenticatorTest {

	private static final String USER = "hub-user";
	private static final String SECRET = "xlr-secret";
	private static final String KEY_STORE_PASSWORD = "key-store-secret";

	@Test
	void clientCertificateOpensTheTls(@TempDir Path folder) throws Exception {
		X509Server standIn = new X509Server(USER, SECRET);
		// a stand-in started apart (-Dstand-in.url=https://...) has its TLS already; one started here gets it now
		try (StandInRun run = StandInRun.start(standIn);
				ClientCertificateTls tls = run.url().startsWith("https") ? null : standIn.startTls(0)) {
			String url = tls == null ? run.url() : tls.url();
			ArtifactConnector connector = ConnectorRegistry.builder().create()
					.getConnector("com.selvovo.connector.xebialabs.xlrelease");
			File certificate = keyStore(folder, "hub.p12", USER);
			ValidationStatus status = connector
					.getRepositoryService(repository(connector, url, certificate, KEY_STORE_PASSWORD)).validate();
			// Show the status's exception if validation fails.
			assertThat(status.isError()).as(String.valueOf(status.getException())).isFalse();

			// the stand-in refuses the certificate of another subject in the handshake (the client sees its alert, or
			// the connection closed under its own last handshake message)
			ValidationStatus otherSubject = connector.getRepositoryService(
					repository(connector, url, keyStore(folder, "other.p12", "other"), KEY_STORE_PASSWORD))
					.validate();
			assertThat(otherSubject.isError()).isTrue();
			// The refusal comes back in the status as a transport error; validate doesn't throw
			// it.
			assertThat(otherSubject.getException()).isInstanceOf(ConnectorTransportException.class)
					.hasMessageStartingWith("Cannot reach localhost");

			// a wrong password doesn't open the key store: the connector's REST client can't be made
			assertThatThrownBy(() -> connector
					.getRepositoryService(repository(connector, url, certificate, "wrong")).validate())
					.isInstanceOf(ConnectorException.class)
					.hasMessage("Cannot set up SSL: keystore password was incorrect");
		}
	}

	private static ArtifactRepository repository(ArtifactConnector connector, String url, File certificate,
			String password) {
		ArtifactRepository bare = ArtifactRepository.builder(connector).location(url)
				.setAttribute(RepositoryFields.USERNAME, USER).setAttribute(RepositoryFields.PASSWORD, SECRET)
				.setAttribute(RepositoryFields.IS_INSECURE_CONNECTION_ALLOWED, true).create();
		Authenticator authenticator = connector.getAuthenticatorById(X509Authenticator.ID);
		AuthenticationSettingsBuilder settings = authenticator.newAuthenticationSettingsBuilder(bare,
				authenticator.getAuthenticationSchemaScope());
		settings.setAttribute(X509AuthenticationSchema.CERTIFICATE, certificate);
		// To open the store, this has to be KEY_STORE_PASSWORD, the password keytool wrote it
		// with.
		settings.setAttribute(X509AuthenticationSchema.CERTIFICATE_PASSWORD, password);
		return bare.copy().authenticationSettings(settings.create()).create();
	}

	/**
	 * A key store with a new client certificate and key of the subject, made with the JDK's keytool.
	 */
	private static File keyStore(Path folder, String name, String subject) throws Exception {
		File keyStore = folder.resolve(name).toFile();
		// This uses the keytool of the running JDK. It makes a fresh RSA 2048 key pair under alias
		// "client" in a PKCS12 store, valid for two days, so no certificate is kept between runs.
		Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
				"-genkeypair", "-alias", "client", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname",
				"CN=" + subject, "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass",
				KEY_STORE_PASSWORD).redirectErrorStream(true).start();
		// Reading the merged output to its end before waiting keeps keytool from blocking on a
		// full pipe.
		keytool.getInputStream().readAllBytes();
		// A zero exit means the store was written.
		assertThat(keytool.waitFor()).isZero();
		return keyStore;
	}
}
