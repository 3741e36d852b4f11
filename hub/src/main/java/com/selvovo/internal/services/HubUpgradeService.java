/*
 * Brings the stored configuration up to the current version by running ConfigurationChanges on it
 * inside a transaction. If the text changes, it stores the result and reloads configuration
 * management. upgrade() may run once per instance and sets a flag that isUpgraded reports;
 * forceUpgrade runs the same work with no check and no flag.
 */
package com.selvovo.internal.services;

import com.google.common.base.Preconditions;
import com.selvovo.hub.configuration.ConfigurationStorageService;
import com.selvovo.hub.configuration.spi.ConfigurationVersion;
import com.selvovo.hub.configuration.spi.ReloadableConfigurationManagementService;
import com.selvovo.hub.scope.RefreshOnApplicationRestart;
import com.selvovo.hub.transaction.TransactionalExecutor;
import com.selvovo.internal.services.configuration.serialization.ConfigurationChanges;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
@RefreshOnApplicationRestart
public class HubUpgradeService {

	/**
	 * Set only by upgrade(), so it says upgrade() was called, not that the configuration actually
	 * changed.
	 */
	private final AtomicBoolean upgraded = new AtomicBoolean();
	private final ReloadableConfigurationManagementService configurationManagementService;
	private final ConfigurationStorageService configurationStorageService;
	private final ConfigurationChanges configurationChanges;
	private final TransactionalExecutor transactionalExecutor;
	private final Logger logger;

	/**
	 * Supplies a class logger and delegates to the constructor that takes one.
	 */
	@Inject
	HubUpgradeService(ReloadableConfigurationManagementService configurationManagementService,
			ConfigurationStorageService configurationStorageService, ConfigurationChanges configurationChanges,
			TransactionalExecutor transactionalExecutor) {
		this(configurationManagementService, configurationStorageService, configurationChanges, transactionalExecutor,
				LoggerFactory.getLogger(HubUpgradeService.class));
	}

	HubUpgradeService(ReloadableConfigurationManagementService configurationManagementService,
			ConfigurationStorageService configurationStorageService, ConfigurationChanges configurationChanges,
			TransactionalExecutor transactionalExecutor, Logger logger) {
		this.configurationManagementService = Preconditions.checkNotNull(configurationManagementService);
		this.configurationStorageService = Preconditions.checkNotNull(configurationStorageService);
		this.configurationChanges = Preconditions.checkNotNull(configurationChanges);
		this.transactionalExecutor = Preconditions.checkNotNull(transactionalExecutor);
		this.logger = Preconditions.checkNotNull(logger);
	}

	/**
	 * The flag is set before any work, so a failed upgrade still blocks a second call.
	 */
	public void upgrade() {
		checkUpgradeOnlyOnce();
		upgradeConfiguration();
	}

	public void forceUpgrade() {
		upgradeConfiguration();
	}

	public boolean isUpgraded() {
		return upgraded.get();
	}

	/**
	 * An empty stored configuration skips both the transaction and the reload.
	 */
	private void upgradeConfiguration() {
		final String config = configurationStorageService.retrieve();
		if (config.isEmpty()) {
			return;
		}

		// This local says whether the configuration text changed, not the instance flag. A null
		// result from the executor fails in checkNotNull before the unboxing cast.
		boolean upgraded = (boolean) Preconditions
				.checkNotNull(transactionalExecutor.invokeInTransaction(new Callable<Boolean>() {
					@Override
					public Boolean call() throws Exception {
						return applyConfigurationChanges(config);
					}
				}));

		// The reload runs after the transaction has returned, so it reads the updated stored text.
		if (upgraded) {
			configurationManagementService.reloadConfiguration();
			logger.info("Updated configuration to version {}", ConfigurationVersion.VERSION_CURRENT.getVersionName());
		}
	}

	/**
	 * Unchanged text means nothing is written and false is returned, so no reload happens.
	 */
	private boolean applyConfigurationChanges(String config) {
		String transformedConfig = configurationChanges.apply(config);
		if (!config.equals(transformedConfig)) {
			configurationStorageService.update(transformedConfig);
			return true;
		}
		return false;
	}

	private void checkUpgradeOnlyOnce() {
		// compareAndSet succeeds only for the first caller; any later call throws
		// IllegalStateException.
		Preconditions.checkState(upgraded.compareAndSet(false, true), "Cannot upgrade more than once");
	}
}
