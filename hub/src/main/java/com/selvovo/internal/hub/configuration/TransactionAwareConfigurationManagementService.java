/*
 * Routes configuration access to the service of the current DefaultConfigurationTransaction when
 * one exists, and to the injected reference service otherwise. Reloads, read-only copies and the
 * partial flag pick their target through getTransactionDelegate at call time. Reads, writes and
 * persistence services go through a DefaultTransactionAwareConfigurationServiceOperationContext,
 * which resolves the target again for each operation. Configuration types for persistence services
 * always come from the reference service.
 */
package com.selvovo.internal.hub.configuration;

import com.google.common.base.Preconditions;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.ConfigurationPersistenceService;
import com.selvovo.hub.configuration.spi.ReloadableConfigurationManagementService;

import javax.inject.Inject;

/**
 * Provides access to configuration and persistence services, by checking for a configuration transaction,
 * and if present, delegating to this transaction.
 */
class TransactionAwareConfigurationManagementService
		implements ReloadableConfigurationManagementService, TransactionAwareConfigurationServiceOperationContext {

	private final DefaultConfigurationManagementService referenceConfigurationManagementService;

	@Inject
	TransactionAwareConfigurationManagementService(DefaultConfigurationManagementService delegate) {
		this.referenceConfigurationManagementService = Preconditions.checkNotNull(delegate);
	}

	/**
	 * Resolved on every call, so a caller that keeps the result keeps the service of the
	 * transaction that was current at that moment.
	 */
	AbstractConfigurationManagementService getTransactionDelegate() {

		DefaultConfigurationTransaction currentTransaction = DefaultConfigurationTransaction.getCurrentTransaction();
		if (currentTransaction != null) {
			return currentTransaction.getConfigurationManagementService();
		} else {
			return referenceConfigurationManagementService;
		}
	}

	
	@Override
	public <T> ConfigurationPersistenceService<T> getConfigurationPersistenceService(Class<T> classOfConfiguration) {
		// The returned service is not tied to the transaction current now. Its context resolves
		// the target again for each operation, so it can be created outside a transaction and used
		// inside one.
		return new DefaultConfigurationPersistenceService<T>(operationContext(),
				referenceConfigurationManagementService
						.configurationPersistenceServiceConfigurationType(classOfConfiguration));
	}

	@Override
	public <P, T extends P> DefaultConfigurationPersistenceService<P> getEffectiveConfigurationPersistenceService(
			Class<T> classOfConfiguration) {
		return new DefaultConfigurationPersistenceService<P>(operationContext(),
				referenceConfigurationManagementService
						.effectiveConfigurationPersistenceServiceConfigurationType(classOfConfiguration));
	}

	
	DefaultTransactionAwareConfigurationServiceOperationContext operationContext() {
		// Each call builds a new context that holds only the reference service; the transaction it
		// uses is decided when it runs an operation.
		return new DefaultTransactionAwareConfigurationServiceOperationContext(referenceConfigurationManagementService);
	}
	
	@Override
	public ConfigurationManagementService createReadOnlyCopy() {
		return getTransactionDelegate().createReadOnlyCopy();
	}

	@Override
	public void reloadConfiguration() {
		getTransactionDelegate().reloadConfiguration();
	}

	@Override
	public <T> T read(ReadOperation<T> operation) {
		return operationContext().read(operation);
	}

	@Override
	public void write(final WriteOperation operation) {
		operationContext().write(operation);
	}

	@Override
	public boolean isPartial() {
		return getTransactionDelegate().isPartial();
	}

	/**
	 * Always returns the reference service, never a transaction's service, unlike
	 * getTransactionDelegate.
	 */
	DefaultConfigurationManagementService getDelegate() {
		return referenceConfigurationManagementService;
	}

	
}
