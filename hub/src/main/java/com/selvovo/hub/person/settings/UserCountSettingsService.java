package com.selvovo.hub.person.settings;

/**
 * Responsible for accessing and editing the user count settings.
 */
public interface UserCountSettingsService {
	/**
	 * Replaces the stored user count settings.
	 */
	void updateSettings(UserCountSettings settings);

	UserCountSettings retrieveSettings();
}
