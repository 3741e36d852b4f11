package com.selvovo.hub.configuration.spi;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.selvovo.hub.model.TimeFrame;

import java.util.Optional;

/**
 * Restricts the {@link com.selvovo.hub.configuration.ConfigurationDeltaEntry entries} listed by a
 * {@link ConfigurationDeltaStorageService}. Each part is optional; an absent part matches every entry.
 */
public class ConfigurationDeltaStorageFilter {

	/**
	 * No field is ever null: the defaults are empty and every builder setter rejects a null
	 * Optional.
	 */
	private final Optional<String> searchText;
	/**
	 * An empty Optional puts no restriction on the user. A User with an empty username matches
	 * only entries of an unknown user.
	 */
	private final Optional<User> user;
	private final Optional<User> excludedUser;
	private final Optional<TimeFrame> timeFrame;
	private final Optional<ImportFilter> importFilter;

	/**
	 * The builder's Optionals are taken as they are. Later builder calls replace the builder's
	 * fields, not this filter's.
	 */
	private ConfigurationDeltaStorageFilter(ConfigurationDeltaStorageFilterBuilder builder) {
		this.searchText = builder.searchText;
		this.user = builder.user;
		this.excludedUser = builder.excludedUser;
		this.timeFrame = builder.timeFrame;
		this.importFilter = builder.importFilter;
	}

	/**
	 * Parts left unset stay empty and so match every entry.
	 */
	public static ConfigurationDeltaStorageFilterBuilder builder() {
		return new ConfigurationDeltaStorageFilterBuilder();
	}

	/**
	 * Text that the entry's search text must contain, ignoring case.
	 */
	public Optional<String> getSearchText() {
		return searchText;
	}

	/**
	 * The user that made the change; a user without username matches entries of an unknown user.
	 */
	public Optional<User> getUser() {
		return user;
	}

	/**
	 * A user whose changes are left out.
	 */
	public Optional<User> getExcludedUser() {
		return excludedUser;
	}

	public Optional<TimeFrame> getTimeFrame() {
		return timeFrame;
	}

	public Optional<ImportFilter> getImportFilter() {
		return importFilter;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("searchText", searchText).add("user", user)
				.add("excludedUser", excludedUser).add("timeFrame", timeFrame).add("importFilter", importFilter)
				.toString();
	}

	public static class ConfigurationDeltaStorageFilterBuilder {
		private Optional<String> searchText = Optional.empty();
		private Optional<User> user = Optional.empty();
		private Optional<User> excludedUser = Optional.empty();
		private Optional<TimeFrame> timeFrame = Optional.empty();
		private Optional<ImportFilter> importFilter = Optional.empty();

		/**
		 * Package-private, so callers outside the package start from builder().
		 */
		ConfigurationDeltaStorageFilterBuilder() {
		}

		public ConfigurationDeltaStorageFilterBuilder searchText(Optional<String> searchText) {
			// To clear a part, pass Optional.empty(); a null Optional throws NullPointerException.
			this.searchText = Preconditions.checkNotNull(searchText);
			return this;
		}

		public ConfigurationDeltaStorageFilterBuilder user(Optional<User> user) {
			this.user = Preconditions.checkNotNull(user);
			return this;
		}

		public ConfigurationDeltaStorageFilterBuilder excludedUser(Optional<User> excludedUser) {
			this.excludedUser = Preconditions.checkNotNull(excludedUser);
			return this;
		}

		public ConfigurationDeltaStorageFilterBuilder timeFrame(Optional<TimeFrame> timeFrame) {
			this.timeFrame = Preconditions.checkNotNull(timeFrame);
			return this;
		}

		public ConfigurationDeltaStorageFilterBuilder importFilter(Optional<ImportFilter> importFilter) {
			this.importFilter = Preconditions.checkNotNull(importFilter);
			return this;
		}

		public ConfigurationDeltaStorageFilter create() {
			return new ConfigurationDeltaStorageFilter(this);
		}
	}

	/**
	 * A user to filter by; an empty username stands for the unknown user.
	 */
	public static class User {
		private final Optional<String> username;

		public User(Optional<String> username) {
			// A null Optional throws NullPointerException. Use Optional.empty() for the unknown
			// user.
			this.username = Preconditions.checkNotNull(username);
		}

		public Optional<String> getUsername() {
			return username;
		}

		@Override
		public String toString() {
			return MoreObjects.toStringHelper(this).add("username", username).toString();
		}
	}

	/**
	 * Matches entries by the import that produced them: entries of one import (by id), entries of any import, or
	 * entries that did not come from an import.
	 */
	public static class ImportFilter {
		private final Optional<String> id;
		/**
		 * There are three states. False with an empty id matches entries with no import. True with
		 * an empty id matches any import. True with an id matches that import.
		 */
		private final boolean matchImported;

		/**
		 * Only the factories call this constructor, so an id never comes together with
		 * matchImported false.
		 */
		private ImportFilter(Optional<String> id, boolean matchImported) {
			this.id = Preconditions.checkNotNull(id);
			this.matchImported = matchImported;
		}

		/**
		 * Matches entries that did not come from an import.
		 */
		public static ImportFilter createMatchingNoImport() {
			return new ImportFilter(Optional.empty(), false);
		}

		/**
		 * Matches entries of the import with the given id, or of any import if no id is given.
		 */
		public static ImportFilter createMatchingImport(Optional<String> id) {
			return new ImportFilter(id, true);
		}

		public Optional<String> getId() {
			return id;
		}

		public boolean isMatchImported() {
			return matchImported;
		}

		@Override
		public String toString() {
			return MoreObjects.toStringHelper(this).add("id", id).add("matchImported", matchImported).toString();
		}
	}
}
