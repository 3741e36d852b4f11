package com.selvovo.artifacts.spi;

import com.selvovo.artifacts.spi.repository.RetrieveRepositoryMetadataOperation;
import com.selvovo.artifacts.spi.repository.ValidateRepositoryOperation;

/**
 * Binds the operations of the repository service.
 */
public class RepositoryServiceOperationBinder {

	private final OperationBindings bindings;

	/**
	 * Package-private, so only code in this package creates the binder; every bind goes into the
	 * shared bindings it is given.
	 */
	RepositoryServiceOperationBinder(OperationBindings bindings) {
		this.bindings = bindings;
	}

	public void bindValidationTo(Class<? extends ValidateRepositoryOperation> operation) {
		// The subclass is registered under the base operation type, which is the type the lookup
		// goes by.
		bindings.bind(ValidateRepositoryOperation.class, operation);
	}

	public void bindMetadataRetrievalTo(Class<? extends RetrieveRepositoryMetadataOperation> operation) {
		bindings.bind(RetrieveRepositoryMetadataOperation.class, operation);
	}
}
