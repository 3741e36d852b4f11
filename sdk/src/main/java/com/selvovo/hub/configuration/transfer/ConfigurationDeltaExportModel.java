package com.selvovo.hub.configuration.transfer;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.time.Instant;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The content of a configuration export file: configuration deltas in serialized form, oldest first, and the
 * configuration version they were serialized with.
 */
public class ConfigurationDeltaExportModel {

	private final String version;
	/**
	 * Kept oldest first, the order in which the importer applies them.
	 */
	private final List<Delta> deltas;

	/**
	 * The version is required. The list is copied, so the model does not follow later changes to
	 * the caller's list, and Guava rejects null elements.
	 */
	public ConfigurationDeltaExportModel(String version, List<Delta> deltas) {
		this.version = Preconditions.checkNotNull(version);
		this.deltas = ImmutableList.copyOf(deltas);
	}

	/**
	 * @return the {@link com.selvovo.hub.configuration.spi.ConfigurationVersion#getVersionName() name of the
	 *         configuration version} of the serialized deltas
	 */
	public String getVersion() {
		return version;
	}

	public List<Delta> getDeltas() {
		return deltas;
	}

	/**
	 * One exported configuration delta entry.
	 */
	public static class Delta {
		private final Instant updated;
		/**
		 * Null when the applying user is unknown; every other field is required.
		 */
		private final @Nullable String user;
		/**
		 * Both strings are in the form of the configuration version named by getVersion(), which a
		 * reader needs to parse them.
		 */
		private final String serializedConfigurationDelta;
		private final String serializedConfigurationElementHandlesToLabels;

		public Delta(Instant updated, @Nullable String user, String serializedConfigurationDelta,
				String serializedConfigurationElementHandlesToLabels) {
			this.updated = Preconditions.checkNotNull(updated);
			this.user = user;
			this.serializedConfigurationDelta = Preconditions.checkNotNull(serializedConfigurationDelta);
			this.serializedConfigurationElementHandlesToLabels = Preconditions
					.checkNotNull(serializedConfigurationElementHandlesToLabels);
		}

		/**
		 * @return when the delta was originally applied
		 */
		public Instant getUpdated() {
			return updated;
		}

		/**
		 * @return the user that originally applied the delta, if known
		 */
		public @Nullable String getUser() {
			return user;
		}

		public String getSerializedConfigurationDelta() {
			return serializedConfigurationDelta;
		}

		public String getSerializedConfigurationElementHandlesToLabels() {
			return serializedConfigurationElementHandlesToLabels;
		}
	}
}
