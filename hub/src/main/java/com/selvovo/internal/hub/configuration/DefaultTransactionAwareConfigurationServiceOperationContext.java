/*
 * Routes each read and write to the configuration service of the current
 * DefaultConfigurationTransaction, or to the reference service when no transaction is current. The
 * target is chosen again on every call, not at construction. One context object therefore follows
 * whatever transaction is current at the moment an operation runs.
 */
package com.selvovo.internal.hub.configuration;

import com.google.common.base.Preconditions;

import org.eclipse.jdt.annotation.NonNull;

class DefaultTransactionAwareConfigurationServiceOperationContext implements ConfigurationServiceOperationContext {
	
	private final AbstractConfigurationManagementService referenceConfigurationManagementService;
	
	protected DefaultTransactionAwareConfigurationServiceOperationContext(
			AbstractConfigurationManagementService referenceConfigurationManagementService) {
		// Fails fast with NullPointerException, because this fallback target must exist for calls
		// made outside any transaction.
		this.referenceConfigurationManagementService = Preconditions.checkNotNull(referenceConfigurationManagementService);
	}

	ConfigurationServiceOperationContext getTransactionConfigurationServiceOperationContext() {
		// Use the current transaction's service if there is one, otherwise the reference service
		DefaultConfigurationTransaction currentTransaction = DefaultConfigurationTransaction.getCurrentTransaction();
		if (currentTransaction != null) {
			return currentTransaction.getConfigurationManagementService();
		} else {
			return referenceConfigurationManagementService;
		}
	}
	
	@Override
	public @NonNull <T> T read(ReadOperation<T> operation) {
		return getTransactionConfigurationServiceOperationContext().read(operation);
	}

	@Override
	public void write(WriteOperation operation) {
		getTransactionConfigurationServiceOperationContext().write(operation);
	}
}
