package com.selvovo.internal.hub.repository.error;

import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorPredicates;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.error.ErrorSource;
import com.selvovo.hub.executor.HubExecutorApplicationErrorHandler;

import org.springframework.stereotype.Component;

@Component
class RepositoryHubExecutorApplicationErrorHandler implements HubExecutorApplicationErrorHandler {

	private final ApplicationErrorService errorService;

	RepositoryHubExecutorApplicationErrorHandler(ApplicationErrorService errorService) {
		this.errorService = errorService;
	}

	/**
	 * Returns false only for a connection-disabled error from change detection while one already
	 * exists, keeping one such error at a time.
	 */
	public boolean shouldCreateApplicationError(ApplicationError error) {
		// Prevent the creation of a new RepositoryConnectionDisabledException if there is an existing error
		// Note - this logic does not prevent generating duplicate RepositoryConnectionDisabledExceptions if a single
		// cycle of tasks generates multiple errors.
		if (!RepositoryErrorType.REPOSITORY_CONNECTION_DISABLED.getCode().equals(error.getCode())) {
			// not a RepositoryConnectionDisabledException, no special handling needed
			return true;
		}

		// Connection-disabled errors from any source other than change detection are always
		// created.
		if (!ErrorSource.CHANGE_DETECTION.equals(error.getSource())) {
			// don't handle RepositoryConnectionDisabledExceptions from other sources
			return true;
		}

		return isEmptyRepositoryConnectionDisabledErrors();
	}

	/**
	 * True when no stored error has the connection-disabled type, whatever its source.
	 */
	private boolean isEmptyRepositoryConnectionDisabledErrors() {
		return errorService.listApplicationErrors().stream()
				.noneMatch(ApplicationErrorPredicates.matchesErrorType(RepositoryErrorType.REPOSITORY_CONNECTION_DISABLED));

	}
}
