package com.selvovo.hub.repository.error;

import com.selvovo.hub.error.ErrorType;

import java.util.Set;

/**
 * Provides the error types that can be specifically associated with repository connections.
 */
public interface RepositoryConnectionErrorTypeProvider {

	/**
	 * Each returned type can be tied specifically to a repository connection rather than to some
	 * other source.
	 */
	Set<ErrorType> getErrorTypes();
}
