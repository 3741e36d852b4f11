/*
 * Upgrades a serialized configuration string step by step. The version-less change runs first.
 * Then the versioned change whose source version matches the version read from the current string
 * is applied, the version field is rewritten to that change's target, and the lookup repeats until
 * no change matches. At construction, the versioned changes are indexed by source version and
 * checked to form one unbroken chain from V_1 to the current version. After migration, the result
 * must carry the current version or an IllegalStateException is thrown.
 */
package com.selvovo.internal.services.configuration.serialization;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.selvovo.hub.configuration.spi.ConfigurationSerializationService;
import com.selvovo.hub.configuration.spi.ConfigurationVersion;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * Migrates a serialized configuration to the current version by applying the version-less change followed by the
 * chain of versioned changes.
 */
@Component
public class ConfigurationChanges implements ConfigurationChange {

	private final NoVersionConfigurationChange noVersionChange;
	/**
	 * Built with an ImmutableMap builder, so two changes with the same source version make
	 * construction fail.
	 */
	private final Map<ConfigurationVersion, VersionedConfigurationChange> versionedChangeBySourceVersion;
	private final ConfigurationGsonProvider gsonProvider;
	private final ConfigurationVersion currentVersion;
	private final ConfigurationSerializationService configurationSerializationService;

	/**
	 * Creates an instance which resolves changes up to and including {@link ConfigurationVersion#VERSION_CURRENT}.
	 */
	@Inject
	public ConfigurationChanges(ConfigurationGsonProvider gsonProvider, NoVersionConfigurationChange noVersionChange,
			Set<VersionedConfigurationChange> versionedChanges,
			ConfigurationSerializationService configurationSerializationService) {
		// Resolves up to VERSION_CURRENT. The package-private constructor lets code in this
		// package pick a different final version.
		this(ConfigurationVersion.VERSION_CURRENT, gsonProvider, noVersionChange, versionedChanges,
				configurationSerializationService);
	}

	/**
	 * Creates an instance which resolves changes up to the given version.
	 */
	ConfigurationChanges(ConfigurationVersion currentVersion, ConfigurationGsonProvider gsonProvider,
			NoVersionConfigurationChange noVersionChange, Set<VersionedConfigurationChange> versionedChanges,
			ConfigurationSerializationService configurationSerializationService) {
		this.currentVersion = checkNotNull(currentVersion);
		this.gsonProvider = checkNotNull(gsonProvider);
		this.noVersionChange = checkNotNull(noVersionChange);
		versionedChangeBySourceVersion = createVersionedChangeBySourceVersion(checkNotNull(versionedChanges));
		this.configurationSerializationService = configurationSerializationService;
	}

	@Override
	public String apply(String configuration) {
		// The version-less change runs exactly once, before any version is read from the string.
		return applyVersionedChanges(noVersionChange.apply(configuration));
	}

	private String applyVersionedChanges(String configuration) {
		String transformedConfiguration = configuration;
		VersionedConfigurationChange change = getNextChange(transformedConfiguration);
		while (change != null) {
			// The version is read again from the transformed string each round. Because
			// applyChange writes the change's target into the version field, the next lookup finds
			// the change starting at that target.
			transformedConfiguration = applyChange(transformedConfiguration, change);

			change = getNextChange(transformedConfiguration);
		}
		// If the loop stopped at a version that has no change but is not the current one,
		// checkState throws IllegalStateException.
		checkCurrentVersion(transformedConfiguration);

		return transformedConfiguration;
	}

	private String applyChange(String configuration, VersionedConfigurationChange change) {
		return applyTargetVersion(change.apply(configuration), change);
	}

	private String applyTargetVersion(String configuration, VersionedConfigurationChange change) {
		Gson gson = gsonProvider.createGson();
		// The change's output is parsed again and its top-level version is set to the target's
		// name, so an apply method does not need to update the version itself.
		JsonObjectModel configurationModel = new JsonObjectModel(gson.fromJson(configuration, JsonObject.class));
		configurationModel.replace("version", new JsonPrimitive(change.getTargetVersion().getVersionName()));

		return gson.toJson(configurationModel.getJsonObject());
	}

	private void checkCurrentVersion(String configuration) {
		checkState(currentVersion.equals(configurationSerializationService.readConfigurationVersion(configuration)));
	}

	/**
	 * Gets the change that should be applied next.
	 * @param configuration the current configuration
	 * @return the change for the current configuration version or {@code null}, if no such change exists.
	 */
	@Nullable
	private VersionedConfigurationChange getNextChange(String configuration) {
		ConfigurationVersion version = configurationSerializationService.readConfigurationVersion(configuration);
		// Returns null when no change starts at this version, which ends the loop in
		// applyVersionedChanges.
		return versionedChangeBySourceVersion.get(version);
	}

	private Map<ConfigurationVersion, VersionedConfigurationChange> createVersionedChangeBySourceVersion(
			Set<VersionedConfigurationChange> changes) {
		ImmutableMap.Builder<ConfigurationVersion, VersionedConfigurationChange> builder = ImmutableMap.builder();
		for (VersionedConfigurationChange change : changes) {
			builder.put(change.getSourceVersion(), change);
		}
		Map<ConfigurationVersion, VersionedConfigurationChange> changeBySourceVersion = builder.build();
		checkChangeBySourceVersion(changeBySourceVersion);

		return changeBySourceVersion;
	}

	private void checkChangeBySourceVersion(Map<ConfigurationVersion, VersionedConfigurationChange> changeBySourceVersion) {
		// A mutable copy, so visited changes can be removed while the immutable map stays intact.
		Map<ConfigurationVersion, VersionedConfigurationChange> remainingChanges = new HashMap<>(changeBySourceVersion);

		VersionedConfigurationChange change = changeBySourceVersion.get(ConfigurationVersion.V_1);
		// The chain must start at V_1; without a change for it, a NullPointerException with this
		// message is thrown.
		Preconditions.checkNotNull(change, "Expected initial change for version %s", ConfigurationVersion.V_1);
		ConfigurationVersion lastTargetVersion = change.getTargetVersion();

		// Example: V_1→V_54, V_54→V_55 and so on up to V_56→V_57 are each removed in turn, and
		// lastTargetVersion ends as V_57. Removing each change before the next lookup also stops
		// the walk if a change points back to a visited version.
		while (change != null) {
			remainingChanges.remove(change.getSourceVersion());
			lastTargetVersion = change.getTargetVersion();

			change = remainingChanges.get(change.getTargetVersion());
		}

		// Any change left over was never reached from V_1, so its source version is not connected
		// to the chain.
		checkState(remainingChanges.isEmpty(), "Changes for versions %s are not connected in the version chain",
				Joiner.on(", ").join(remainingChanges.keySet()));

		// The walk must end at the version this instance resolves to. For example, a chain that
		// ends at V_56 when V_57 is current fails here.
		checkState(
				currentVersion.equals(lastTargetVersion),
				"Expected change targeting %s but got %s. Ensure there is at least one VersionedConfigurationChange registered for each ConfigurationVersion.",
				currentVersion, lastTargetVersion);
	}
}
