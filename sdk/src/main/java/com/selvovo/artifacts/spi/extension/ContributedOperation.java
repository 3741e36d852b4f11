package com.selvovo.artifacts.spi.extension;

import com.selvovo.artifacts.spi.Operation;

/**
 * An operation of a contributed service, run for a repository with the values of a
 * {@link ContributedOperationContext} injectable.
 */
public abstract class ContributedOperation<T> implements Operation {

	/**
	 * The answer is returned to the service that performed the operation.
	 */
	public abstract T call();
}
