package com.selvovo.hub.configuration;

import com.selvovo.hub.configuration.spi.ConfigurationDelta;
import com.selvovo.hub.configuration.spi.ConfigurationVersion;
import com.selvovo.hub.context.ElementHandle;

import java.time.Instant;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

/**
 * POJO containing delta and metadata corresponding to a single transaction performed on the configuration management model
 */
public class ConfigurationDeltaEntry {
	/**
	 * Ordering of ids is significant; a greater id marks a more recent entry within one
	 * configuration model.
	 */
	private final String id;
	private final Instant updated;
	/**
	 * Null when the user who applied the change is not known.
	 */
	private final @Nullable String user;
	private final ConfigurationDelta configurationDelta;
	private final ConfigurationVersion configurationVersion;
	/**
	 * The map is stored as passed, so later changes by the caller show through
	 * getConfigurationElementHandlesToLabels.
	 */
	private final Map<ElementHandle, String> configurationElementHandlesToLabels;
	/**
	 * Null when the entry did not come from an import.
	 */
	private final @Nullable String importId;

	/**
	 * Only fields marked nullable may be null; the others are not checked here and rely on the
	 * package-wide non-null default.
	 */
	public ConfigurationDeltaEntry(String id, Instant updated,
			@Nullable String user, ConfigurationDelta configurationDelta,
			ConfigurationVersion configurationVersion,
			Map<ElementHandle, String> configurationElementHandlesToLabels,
			@Nullable String importId) {
		super();
		this.id = id;
		this.updated = updated;
		this.user = user;
		this.configurationDelta = configurationDelta;
		this.configurationVersion = configurationVersion;
		this.configurationElementHandlesToLabels = configurationElementHandlesToLabels;
		this.importId = importId;
	}

	/**
	 * @return the ID for this configuration delta entry, which is unique among entries representing a single
	 *         configuration model. Ordering to this ID is significant and can be used to determine "recency" of the
	 *         entry.
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the {@link Instant} when this configuration delta entry was applied
	 */
	public Instant getUpdated() {
		return updated;
	}

	/**
	 * @return the username that applied the changes to the configuration, if known
	 */
	public @Nullable String getUser() {
		return user;
	}

	/**
	 * @return a {@link ConfigurationDelta} representing the changes applied with this configuration
	 */
	public ConfigurationDelta getConfigurationDelta() {
		return configurationDelta;
	}

	/**
	 * @return an opaque {@link ConfigurationVersion} representing this configuration state
	 */
	public ConfigurationVersion getConfigurationVersion() {
		return configurationVersion;
	}

	/**
	 * @return a {@link Map} from {@link ElementHandle}s to human-readable labels
	 */
	public Map<ElementHandle, String> getConfigurationElementHandlesToLabels() {
		return configurationElementHandlesToLabels;
	}

	/**
	 * @return an opaque ID representing an import event that produced this configuration delta entry, or null if it did
	 *         not originate from an importing event.
	 */
	public @Nullable String getImportId() {
		return importId;
	}
}
