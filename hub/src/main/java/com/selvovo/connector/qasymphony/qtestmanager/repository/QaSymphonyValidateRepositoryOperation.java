/*
 * Validates a repository by asking the token API for a new token, then registers a JVM shutdown
 * hook that revokes the token on exit. A new access token that differs from the one the client
 * provider already holds is revoked right away, so the check leaves no extra token active. A token
 * equal to the provider's is kept, because the provider still uses it. The hook is a single static
 * Thread guarded by the class lock, so it is added at most once per JVM.
 */
package com.selvovo.connector.qasymphony.qtestmanager.repository;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.rest.RestClientFactory;
import com.selvovo.artifacts.spi.repository.ValidateRepositoryOperation;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.qasymphony.qtestmanager.client.QaSymphonyClientProvider;
import com.selvovo.connector.qasymphony.qtestmanager.client.QaSymphonyRevokeTokenRunner;
import com.selvovo.connector.qasymphony.qtestmanager.client.QaSymphonyTokenApiCaller;
import com.selvovo.connector.qasymphony.qtestmanager.client.QaSymphonyTokenResponse;

import java.util.Optional;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class QaSymphonyValidateRepositoryOperation extends ValidateRepositoryOperation {

	/**
	 * Shared shutdown hook that revokes the token when the JVM exits; registered at most once.
	 */
	@Nullable
	private static Thread shutdownHook = null;

	@Inject
	private ArtifactRepository artifactRepository;

	@Inject
	private RestClientFactory restClientFactory;

	@Inject
	private RestClient restClient;

	@Inject
	private QaSymphonyClientProvider clientProvider;

	private final QaSymphonyTokenApiCaller tokenApiCaller;

	/**
	 * On this path the collaborators come from field injection, and the token caller is created
	 * here.
	 */
	public QaSymphonyValidateRepositoryOperation() {
		this.tokenApiCaller = new QaSymphonyTokenApiCaller();
	}

	@VisibleForTesting
	QaSymphonyValidateRepositoryOperation(QaSymphonyTokenApiCaller tokenApiCaller,
			QaSymphonyClientProvider clientProvider) {
		this.tokenApiCaller = tokenApiCaller;
		this.clientProvider = clientProvider;
	}

	@Override
	protected void performRepositoryValidation(ValidationStatus validationStatus, ArtifactRepository repository) {
		QaSymphonyTokenResponse token = tokenApiCaller.generateNewToken(restClient, repository);
		if (tokenIsPresentAndNotInUse(token)) {
			// if we've validated a repository before, we don't want to revoke our own token
			tokenApiCaller.revokeTokenResponse(token, restClient);
		}
		setShutdownHook();
	}

	private boolean tokenIsPresentAndNotInUse(QaSymphonyTokenResponse token) {
		Optional<String> accessToken = token.getAccessToken();
		// A response without an access token yields false, so nothing is revoked.
		return accessToken.isPresent() && !accessToken.get().equals(clientProvider.getAccessToken());
	}

	@VisibleForTesting
	void setShutdownHook() {
		setShutdownHook(restClientFactory, restClientFactory.newClientConfiguration(artifactRepository));
	}

	/**
	 * Only the first call creates the hook. Its runner keeps the factory and configuration from
	 * that call, so later validations of other repositories reuse the first repository's
	 * configuration. Synchronizing on the class object guards the static field across all
	 * instances.
	 */
	private static void setShutdownHook(RestClientFactory restClientFactory,
			RestClientConfiguration restClientConfiguration) {
		synchronized (QaSymphonyValidateRepositoryOperation.class) {
			if (shutdownHook == null) {
				shutdownHook = new Thread(
						new QaSymphonyRevokeTokenRunner(restClientFactory, restClientConfiguration));
				Runtime.getRuntime().addShutdownHook(shutdownHook);
			}
		}
	}
}
