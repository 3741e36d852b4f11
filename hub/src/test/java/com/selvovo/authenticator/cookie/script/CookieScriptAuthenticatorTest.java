package com.selvovo.authenticator.cookie.script;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.authentication.AuthenticationSettingsBuilder;
import com.selvovo.artifacts.authentication.Authenticator;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.script.ScriptServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The cookie script authenticator as a repository of the XL Release connector chooses it in its authentication
 * settings: its script runs as a process and the connector's validation request carries the cookies it printed.
 */
class CookieScriptAuthenticatorTest {

	private static final String USER = "hub-user";
	private static final String SECRET = "5f0c1d2e-session";

	@Test
	void cookiesOfTheScriptSignInTheRequests(@TempDir Path folder) throws Exception {
		try (StandInRun run = StandInRun.start(new ScriptServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create()
					.getConnector("com.selvovo.connector.xebialabs.xlrelease");
			// The script prints the right session, so validation must pass; the status's exception
			// is shown if it doesn't.
			ValidationStatus status = connector
					.getRepositoryService(repository(connector, run.url(), script(folder, "sign-in.sh", SECRET)))
					.validate();
			assertThat(status.isError()).as(String.valueOf(status.getException())).isFalse();

			ValidationStatus refused = connector
					.getRepositoryService(repository(connector, run.url(), script(folder, "stale.sh", "stale")))
					.validate();
			assertThat(refused.isError()).isTrue();
			assertThat(refused.getException()).isInstanceOf(AuthenticationFailedException.class)
					.hasMessageContaining("No valid session: sign in first");

			// a script whose output has a line that is no cookie (here its error text) fails the sign-in
			File failing = Files.writeString(folder.resolve("failing.sh"), "#!/bin/sh\necho 'no session' >&2\n").toFile();
			// Unlike a refused session, output that can't be read as cookies throws out of
			// validate. The text in the message was written to stderr, so that stream counts as
			// script output too.
			assertThatThrownBy(
					() -> connector.getRepositoryService(repository(connector, run.url(), failing)).validate())
					.isInstanceOf(IllegalStateException.class)
					.hasMessage("Could not determine cookie name and value for script output: \"no session\"");
		}
	}

	/**
	 * A sign-in script that prints the session cookies, written without the execute permission that the
	 * authenticator gives it.
	 */
	private static File script(Path folder, String name, String session) throws Exception {
		// Each echo prints one "name=value" line, one cookie per line, and the single quotes keep
		// the values literal.
		return Files.writeString(folder.resolve(name), "#!/bin/sh\necho '" + ScriptServer.USER_COOKIE + "=" + USER
				+ "'\necho '" + ScriptServer.SESSION_COOKIE + "=" + session + "'\n").toFile();
	}

	private static ArtifactRepository repository(ArtifactConnector connector, String url, File script) {
		ArtifactRepository bare = ArtifactRepository.builder(connector).location(url)
				.setAttribute(RepositoryFields.USERNAME, USER).setAttribute(RepositoryFields.PASSWORD, "unused").create();
		Authenticator authenticator = connector.getAuthenticatorById(CookieScriptAuthenticator.ID);
		AuthenticationSettingsBuilder settings = authenticator.newAuthenticationSettingsBuilder(bare,
				authenticator.getAuthenticationSchemaScope());
		settings.setAttribute(CookieScriptAuthenticationSchema.COOKIE_SCRIPT, script);
		// The domain has to match the host of run.url(), or the cookies don't go with the request.
		settings.setAttribute(CookieScriptAuthenticationSchema.COOKIE_DOMAIN, "localhost");
		// The settings builder is made from the repository without settings, and a copy then gets
		// them.
		return bare.copy().authenticationSettings(settings.create()).create();
	}
}
