package com.selvovo.hub.configuration;

import com.google.common.base.Preconditions;

import java.util.function.Supplier;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PROTECTED)
public abstract class SingletonSettingsService<T> {

	/**
	 * Settings are held as a single instance, so every call uses the singleton predicate.
	 */
	private final ConfigurationPredicate<T> predicate = ConfigurationPredicates.singleton();
	private final @NonNull Supplier<ConfigurationPersistenceService<T>> configurationService;

	public void updateSettings(@NonNull T settings) {

		checkValid(Preconditions.checkNotNull(settings, "Must provide settings"));
		// Creates on first save and updates afterwards; the list is read separately from the
		// write, so concurrent first saves can both take the create branch.
		if (configurationService.get().list().isEmpty()) {
			configurationService.get().create(predicate, settings);
		} else {
			configurationService.get().update(predicate, settings);
		}
		// Checked after writing, so a store that ends up holding more than one instance fails with
		// IllegalStateException.
		validateConfiguration();

	}

	public T retrieveSettings() {
		// With nothing stored, defaults are returned without persisting them.
		if (configurationService.get().list().isEmpty()) {
			// if no settings, return and do not create default settings
			return createDefaultSettings();
		}

		validateConfiguration();

		T result = configurationService.get().retrieve(predicate);

		result = initializeNewSettings(result);
		return result;
	}

	public T retrieveDefaultSettings() {
		return createDefaultSettings();
	}

	/**
	 * Method called when retrieving settings that already exist. Provides an opportunity for settings to be altered or
	 * created on the persisted settings.
	 *
	 * @param existingSettings
	 *
	 * @return given existing settings
	 */
	protected T initializeNewSettings(T existingSettings) {
		return existingSettings;
	}

	protected abstract T createDefaultSettings();

	/**
	 * Ensure there only one instance in the provided configuration.
	 */
	final void validateConfiguration() {
		// Fails unless exactly one settings instance is stored.
		Preconditions.checkState(configurationService.get().list().size() == 1,
				"Only one instance of settings allowed in configuration");

	}

	/**
	 * No validation by default; sub-classes override to reject invalid settings.
	 */
	protected void checkValid(T settings) {

	}
}
