package com.selvovo.artifacts.spi.extension;

import com.google.inject.Module;

/**
 * Runs the operations of a contributed service for its repository, the way the connector runs its own operations.
 */
public abstract class ContributedOperationExecutor {

	private final ContributedOperationParameterTypes parameterTypes;

	protected ContributedOperationExecutor(ContributedServiceProvider<?> provider) {
		// Filled once by the provider here; every context this executor builds is checked against
		// it.
		this.parameterTypes = new ContributedOperationParameterTypes();
		provider.bindContributedOperationParameterTypes(parameterTypes);
	}

	ContributedOperationContext.Builder newContextBuilder() {
		return new ContributedOperationContext.Builder(parameterTypes);
	}

	<T> T perform(Class<? extends ContributedOperation<T>> operation, ContributedOperationContext context) {
		// The context's values reach the operation only through the module given to run.
		return run(operation, context.toModule());
	}

	/**
	 * Creates the operation with the given bindings available for injection and returns what it answers.
	 */
	protected abstract <T> T run(Class<? extends ContributedOperation<T>> operation, Module bindings);
}
