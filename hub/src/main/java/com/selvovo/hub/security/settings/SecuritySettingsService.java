/*
 * Stores a single SecuritySettings record through the configuration persistence layer. A singleton
 * predicate makes create, retrieve and update all address the same entry. Create and update reject
 * null settings before touching storage. Create can fail with DuplicateEntityException, and
 * retrieve and update can fail with NotFoundException.
 */
package com.selvovo.hub.security.settings;

import com.google.common.base.Preconditions;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.ConfigurationPersistenceService;
import com.selvovo.hub.configuration.ConfigurationPredicate;
import com.selvovo.hub.configuration.ConfigurationPredicates;
import com.selvovo.hub.exceptions.DuplicateEntityException;
import com.selvovo.hub.exceptions.NotFoundException;

import java.util.function.Supplier;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * 
 * The Security Settings Service will manage the persistence of {@link SecuritySettings}.
 */
@Component
public class SecuritySettingsService {

	private static final ConfigurationPredicate<SecuritySettings> PREDICATE = ConfigurationPredicates.<SecuritySettings> singleton();

	/**
	 * The Supplier defers getConfigurationPersistenceService to each use, so every call fetches
	 * whatever the management service returns at that moment instead of a copy held since
	 * construction.
	 */
	private final Supplier<ConfigurationPersistenceService<SecuritySettings>> configurationService;

	@Inject
	SecuritySettingsService(ConfigurationManagementService configurationManagementService) {
		configurationService = () -> configurationManagementService
				.getConfigurationPersistenceService(SecuritySettings.class);
	}

	public boolean hasSecuritySettings() {
		// Returns true once the stored list is non-empty. It ignores the predicate and counts any
		// SecuritySettings entry.
		return !configurationService.get().list().isEmpty();
	}

	public void createSecuritySettings(SecuritySettings settings) throws DuplicateEntityException {
		checkSettings(settings);
		configurationService.get().create(PREDICATE, settings);
	}

	public SecuritySettings retrieveSecuritySettings() throws NotFoundException {
		return configurationService.get().retrieve(PREDICATE);
	}

	public void updateSecuritySettings(SecuritySettings settings) throws NotFoundException {
		checkSettings(settings);
		configurationService.get().update(PREDICATE, settings);
	}

	private void checkSettings(SecuritySettings settings) {
		Preconditions.checkNotNull(settings, "Must provide settings");
	}

}
