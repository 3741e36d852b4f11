/*
 * Checks that a repository can be reached and returns the outcome as a ValidationStatus. It first
 * rejects a plain http location by throwing InsecureRepositoryConnectionException, but only when
 * the repository uses the username/password authenticator and does not allow insecure connections.
 * It then runs a git ls-remote against the normalized location, with the repository's
 * authenticator interceptor applied to the command. A failed ls-remote is not thrown; it becomes
 * an error entry in the returned status, and on success nothing is added to the builder.
 */
package com.selvovo.connector.git.authentication;

import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.authentication.AuthenticationInterceptorContext;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.InsecureRepositoryConnectionException;
import com.selvovo.artifacts.spi.ExceptionConverter;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.artifacts.validation.ValidationStatusBuilder;
import com.selvovo.connector.git.GitExceptionConverter;

import java.net.URI;
import java.text.MessageFormat;
import java.util.Optional;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.LsRemoteCommand;
import org.eclipse.jgit.api.TransportCommand;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.api.errors.JGitInternalException;

/**
 * Validates a {@link ArtifactRepository}
 */
public class GitConnectionValidator {
	/**
	 * Both fields are fixed at construction, so one validator instance always checks the same
	 * repository with the same connector.
	 */
	private final ArtifactRepository repository;
	private final ArtifactConnector connector;

	/**
	 * Create a new instance with the given {@link ArtifactRepository}
	 */
	public GitConnectionValidator(ArtifactConnector connector, ArtifactRepository repository) {
		this.connector = connector;
		this.repository = repository;
	}

	/**
	 * Validates the {@link ArtifactRepository} that was given in the constructor
	 * 
	 * @param interceptionContext
	 *            the {@link AuthenticationInterceptorContext} used to interact with the remote
	 */
	public ValidationStatus validateRepositoryConnection(AuthenticationInterceptorContext interceptionContext) {
		// The security check runs first and throws, so an http location is rejected without any
		// network call being made.
		validateConnectionSecuritySettings();
		return validateConnection(interceptionContext);

	}

	/**
	 * Validates that the connections security meets the configured settings
	 */
	private void validateConnectionSecuritySettings() {
		final String authenticatorId = repository.getAuthenticationSettings().getAuthenticatorId();
		// Only the username/password authenticator ID triggers the scheme check; every other
		// authenticator ID skips it.
		if (authenticatorId.equals(GitUsernamePasswordAuthenticator.ID)) {
			validateHttp();
		}
	}

	private void validateHttp() {
		if (!repository.isInsecureConnectionAllowed()) {
			URI repositoryLocation = repository.getNormalizedLocation();
			if ("http".equals(repositoryLocation.getScheme())) {
				throw new InsecureRepositoryConnectionException(MessageFormat.format("Connection to {0} is not secure",
						repositoryLocation));
			}
		}
	}

	private ValidationStatus validateConnection(AuthenticationInterceptorContext interceptionContext) {
		Optional<Throwable> failureToLs = attemptRepositoryConnection(interceptionContext);

		ValidationStatusBuilder statusBuilder = ValidationStatus.builder();

		if (failureToLs.isPresent()) {
			String location = repository.getNormalizedLocation().toString();
			// The failure is attached to the entry, with the location filling {0} and the
			// failure's message filling {1}.
			statusBuilder.add("Unable to reach remote \"{0}\". {1}", failureToLs.get(), location, failureToLs.get()
					.getMessage());
		}

		return statusBuilder.create();
	}

	/**
	 * Returns empty when ls-remote succeeds and otherwise the failure to report, so every caught
	 * exception is turned into a value instead of escaping.
	 */
	private Optional<Throwable> attemptRepositoryConnection(AuthenticationInterceptorContext interceptionContext) {
		try {
			lsRemote(interceptionContext);
			return Optional.empty();
		} catch (GitAPIException | ConnectorException e) {
			return convertException(e);
		} catch (JGitInternalException e) {
			// A JGitInternalException is reported by its cause rather than by itself.
			return Optional.of(e.getCause());
		}
	}

	private Optional<Throwable> convertException(Exception e) {
		GitExceptionConverter gitExceptionConverter = new GitExceptionConverter();
		// wrapIfChecked makes a checked GitAPIException acceptable to the converter; when the
		// converter gives null, the original exception is reported unchanged.
		Optional<Throwable> exception = Optional.ofNullable(gitExceptionConverter.convert(ExceptionConverter
				.wrapIfChecked(e)));
		if (exception.isPresent()) {
			return exception;
		} else {
			return Optional.of(e);
		}
	}

	private void lsRemote(AuthenticationInterceptorContext interceptionContext) throws GitAPIException {
		LsRemoteCommand lsRemoteRepository = Git.lsRemoteRepository();
		lsRemoteRepository.setRemote(repository.getNormalizedLocation().toASCIIString());
		// The interceptor must configure the command before call(), because it installs the
		// credentials provider or SSH transport callback that call() uses.
		getInterceptor(interceptionContext).configure(repository, lsRemoteRepository);
		// The listed refs are discarded; only whether call() throws matters to validation.
		lsRemoteRepository.call();
	}

	private GitAuthenticationInterceptor getInterceptor(AuthenticationInterceptorContext interceptionContext) {
		return GitAuthenticationInterceptor.adaptFrom(connector, interceptionContext);
	}
}
