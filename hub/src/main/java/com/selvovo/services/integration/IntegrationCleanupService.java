package com.selvovo.services.integration;

/**
 * Cleanup operations that remove entries associated with integrations.
 */
public interface IntegrationCleanupService {

	/**
	 * Remove entries associated with a given integration
	 */
	void removeEntriesAssociatedWithIntegration(String integrationId);

	/**
	 * Remove all entries associated with integrations
	 */
	void removeAllEntriesAssociatedWithIntegrations();

	/**
	 * Remove entries associated with deleted integrations
	 */
	void removeEntriesAssociatedWithDeletedIntegrations();
}
