/*
 * Validates a Git repository configuration, with every finding collected in the caller's
 * ValidationStatus. The hosting service settings are checked first. Next, the location's URI
 * scheme is checked against the selected authenticator. A live connection is tried only when that
 * scheme check passes, and its status is merged into the caller's.
 */
package com.selvovo.connector.git.repository;

import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.authentication.AuthenticationInterceptorContext;
import com.selvovo.artifacts.spi.repository.ValidateRepositoryOperation;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.git.GitRepositorySchema;
import com.selvovo.connector.git.authentication.GitConnectionValidator;
import com.selvovo.connector.git.convert.hosting.GitHostingService;

import javax.inject.Inject;

public class GitValidateRepositoryOperation extends ValidateRepositoryOperation {

	@Inject
	private ArtifactConnector connector;

	@Inject
	private AuthenticationInterceptorContext interceptionContext;

	@Override
	protected void performRepositoryValidation(ValidationStatus validationStatus, ArtifactRepository repository) {

		// This runs whatever the result of the scheme check, so hosting errors are reported
		// alongside scheme errors.
		validateHostingConfiguration(validationStatus, repository);

		// When the scheme check fails, the remote connection attempt is skipped.
		if (validateLocation(validationStatus, repository)) {
			validateRemote(validationStatus, repository);
		}

	}

	private boolean validateLocation(ValidationStatus validationStatus, ArtifactRepository repository) {
		// Authenticator ids are compared as exact strings, so any other authenticator passes this
		// check with no error.
		String authenticatorId = repository.getAuthenticationSettings().getAuthenticatorId();
		String locationScheme = repository.getNormalizedLocation().getScheme();
		boolean hasSuccess = true;
		// Example: key authentication with an https location adds this error and returns false,
		// while the same authenticator with an ssh location passes.
		if (authenticatorId.equals("com.selvovo.connector.git.authenticator.publicprivatekey")
				&& !locationScheme.equals("ssh")) {
			validationStatus.addError("Location must use ssh scheme when using public/private key authentication.");
			hasSuccess = false;
		}
		// An id can match only one of the two rules, so each call adds at most one error.
		if (authenticatorId.equals("com.selvovo.connector.git.authenticator.usernamepassword")
				&& locationScheme.equals("ssh")) {
			validationStatus.addError("Location must not use ssh scheme when using username/password authentication.");
			hasSuccess = false;
		}
		return hasSuccess;
	}

	private void validateHostingConfiguration(ValidationStatus validationStatus, ArtifactRepository repository) {
		// The id of the stored hosting service value selects the GitHostingService, and that
		// service validates the repository itself.
		String hostingService = repository.getAttributeChecked(GitRepositorySchema.HOSTING_SERVICE).getId();

		GitHostingService service = GitHostingService.getById(hostingService);
		service.validate(repository, validationStatus);
	}

	private void validateRemote(ValidationStatus validationStatus, ArtifactRepository repository) {
		// A new validator is built for each call. The connection status it returns is merged in,
		// so its errors appear with the earlier ones.
		GitConnectionValidator connectionValidator = new GitConnectionValidator(connector, repository);
		ValidationStatus status = connectionValidator.validateRepositoryConnection(interceptionContext);
		validationStatus.merge(status);
	}

}
