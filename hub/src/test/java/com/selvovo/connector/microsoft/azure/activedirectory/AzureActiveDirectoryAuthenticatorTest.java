package com.selvovo.connector.microsoft.azure.activedirectory;

import static org.assertj.core.api.Assertions.assertThat;

import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactRepositoryBuilder;
import com.selvovo.artifacts.authentication.AuthenticationSettingsBuilder;
import com.selvovo.artifacts.authentication.Authenticator;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.microsoft.projectserver.ProjectServerRepositorySchema;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.azuread.AzureadServer;

import java.net.URI;

import org.junit.jupiter.api.Test;

/**
 * The Azure AD authenticators as the connectors that offer them choose them in a repository's authentication
 * settings: the token from the stand-in of the token endpoint opens the connector's sign-in and validation requests.
 */
class AzureActiveDirectoryAuthenticatorTest {

	private static final String USER = "hub-client";
	/**
	 * This value is both the client assertion and the user's password. The server is started with
	 * USER and this value, so any other password is refused.
	 */
	private static final String SECRET = "eyJhbGciOiJSUzI1NiJ9.stand-in.assertion";

	@Test
	void clientAssertionTokenOpensSharePoint() {
		try (StandInRun run = StandInRun.start(new AzureadServer(USER, SECRET))) {
			ArtifactConnector connector = connector("com.selvovo.connector.microsoft.sharepoint");
			// With this authenticator the password-grant fields in repository() stay unset.
			assertThat(connector.getDefaultAuthenticator()).isInstanceOf(AzureActiveDirectoryAuthenticator.class);
			ArtifactRepository repository = repository(connector, ArtifactRepository.builder(connector), run.url(),
					SECRET);
			assertThat(connector.getRepositoryService(repository).validate().isError()).isFalse();
		}
	}

	@Test
	void passwordGrantTokenOpensProjectServer() {
		try (StandInRun run = StandInRun.start(new AzureadServer(USER, SECRET))) {
			ArtifactConnector connector = connector("com.selvovo.connector.microsoft.projectserver");
			assertThat(connector.getDefaultAuthenticator()).isInstanceOf(AzureActiveDirectoryROPCAuthenticator.class);
			ArtifactRepository repository = repository(connector, projectServer(connector), run.url(), SECRET);
			assertThat(connector.getRepositoryService(repository).validate().isError()).isFalse();

			// the password grant's refusal (400) reaches the authenticator's own reading of Azure AD errors
			ValidationStatus refused = connector
					.getRepositoryService(repository(connector, projectServer(connector), run.url(), "wrong")).validate();
			// Only the password differs from the passing repository. The client assertion is still
			// SECRET, so the refusal comes from the user's password that the password grant sends.
			assertThat(refused.isError()).isTrue();
			// The whole message is asserted, so any change in its wording fails here.
			assertThat(refused.getException()).isInstanceOf(AuthenticationFailedException.class).hasMessage(
					"Azure AD authentication failed with the following error: invalid_grant. Error description: "
							+ "AADSTS50126: Error validating credentials due to invalid username or password.");
		}
	}

	private static ArtifactConnector connector(String kind) {
		return ConnectorRegistry.builder().create().getConnector(kind);
	}

	private static ArtifactRepositoryBuilder projectServer(ArtifactConnector connector) {
		return ArtifactRepository.builder(connector).setAttribute(ProjectServerRepositorySchema.TIMEZONE,
				ValueWithLabel.create("UTC", "UTC"));
	}

	/**
	 * A repository of the stand-in whose settings choose the connector's Azure AD authenticator, with the client id
	 * and assertion the stand-in was started with; the user and password (which the connector's schema asks for, and
	 * which the password grant sends) are the user's.
	 */
	private static ArtifactRepository repository(ArtifactConnector connector, ArtifactRepositoryBuilder builder,
			String url, String password) {
		// The settings builder takes a repository, so the settings are built from this bare
		// repository and then attached to a copy of it.
		ArtifactRepository bare = builder.location(url).setAttribute(RepositoryFields.USERNAME, USER)
				.setAttribute(RepositoryFields.PASSWORD, password).create();
		Authenticator authenticator = connector.getDefaultAuthenticator();
		AuthenticationSettingsBuilder settings = authenticator.newAuthenticationSettingsBuilder(bare,
				authenticator.getAuthenticationSchemaScope());
		// The token endpoint sits on the run's own URL, so token requests reach the same server as
		// the connector's requests.
		settings.setAttribute(AzureActiveDirectoryAuthenticationSchema.AZURE_ACTIVE_DIRECTORY_OAUTH_2_TOKEN_ENDPOINT,
				URI.create(url + "/7d2f0c1e-tenant/oauth2/v2.0/token"));
		settings.setAttribute(AzureActiveDirectoryAuthenticationSchema.AZURE_ACTIVE_DIRECTORY_APPLICATION_CLIENT_ID,
				USER);
		settings.setAttribute(AzureActiveDirectoryAuthenticationSchema.AZURE_ACTIVE_DIRECTORY_SCOPE,
				"https://contoso.sharepoint.com/.default");
		settings.setAttribute(
				AzureActiveDirectoryAuthenticationSchema.AZURE_ACTIVE_DIRECTORY_APPLICATION_CLIENT_ASSERTION, SECRET);
		// The password grant's own user and password fields are set only for that authenticator.
		// They take the password argument, which is how "wrong" reaches the grant.
		if (authenticator instanceof AzureActiveDirectoryROPCAuthenticator) {
			settings.setAttribute(AzureActiveDirectoryROPCAuthenticationSchema.USERNAME, USER);
			settings.setAttribute(AzureActiveDirectoryROPCAuthenticationSchema.PASSWORD, password);
		}
		return bare.copy().authenticationSettings(settings.create()).create();
	}
}
