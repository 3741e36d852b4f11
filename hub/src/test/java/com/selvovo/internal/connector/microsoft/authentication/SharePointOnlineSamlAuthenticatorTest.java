package com.selvovo.internal.connector.microsoft.authentication;

import static org.assertj.core.api.Assertions.assertThat;

import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.microsoft.authentication.SharePointListDeploymentTypeOptionsOperation;
import com.selvovo.connector.microsoft.sharepoint.SharePointRepositorySchema;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.sharepointonline.SharepointonlineServer;

import org.junit.jupiter.api.Test;

/**
 * The SharePoint Online sign-in as the SharePoint connector runs it for a repository deployed online: the security
 * token of the stand-in's token service, the cookies of its sign-in form, and the site's requests with them.
 */
class SharePointOnlineSamlAuthenticatorTest {

	private static final String USER = "hub@contoso.onmicrosoft.com";
	private static final String SECRET = "Pa55-word-of-the-stand-in";

	@Test
	void signInCookiesOpenTheSite() {
		try (StandInRun run = StandInRun.start(new SharepointonlineServer(USER, SECRET))) {
			System.setProperty(SharePointOnlineSamlAuthenticator.AUTH_PROVIDER_PROPERTY, run.url() + "/extSTS.srf");
			ArtifactConnector connector = ConnectorRegistry.builder().create()
					.getConnector("com.selvovo.connector.microsoft.sharepoint");
			assertThat(connector.getRepositoryService(repository(connector, run.url(), SECRET)).validate().isError())
					.isFalse();

			// A wrong password must surface as an authentication failure that carries the token
			// service's own message.
			ValidationStatus refused = connector.getRepositoryService(repository(connector, run.url(), "wrong"))
					.validate();
			assertThat(refused.isError()).isTrue();
			assertThat(refused.getException()).isInstanceOf(AuthenticationFailedException.class)
					.hasMessageStartingWith("Authentication Failure ")
					.hasMessageContaining("The entered and stored passwords do not match.");
		} finally {
			System.clearProperty(SharePointOnlineSamlAuthenticator.AUTH_PROVIDER_PROPERTY);
		}
	}

	private static ArtifactRepository repository(ArtifactConnector connector, String url, String password) {
		return ArtifactRepository.builder(connector).location(url + "/sites/dev")
				.setAttribute(RepositoryFields.USERNAME, USER).setAttribute(RepositoryFields.PASSWORD, password)
				.setAttribute(SharePointRepositorySchema.DEPLOYMENT_TYPE, SharePointListDeploymentTypeOptionsOperation.CLOUD)
				.create();
	}
}
