package com.selvovo.artifacts.spi.extension;

/**
 * Base of a service that a connector offers besides its standard ones, built from contributed operations.
 */
public abstract class ContributedService {

	private final ContributedOperationExecutor executor;

	protected ContributedService(ContributedOperationExecutor executor) {
		this.executor = executor;
	}

	/**
	 * A fresh builder on each call, checked against the provider's declared parameter types.
	 */
	protected ContributedOperationContext.Builder createOperationContextBuilder() {
		return executor.newContextBuilder();
	}

	/**
	 * Runs through the executor given at construction.
	 */
	protected <T> T perform(Class<? extends ContributedOperation<T>> operation, ContributedOperationContext context) {
		return executor.perform(operation, context);
	}
}
