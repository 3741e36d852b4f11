/*
 * From a non-empty set of matcher instances, picks the first one whose matches accepts a fixed
 * DataSource. If none matches, it falls back to an optional default instance or throws
 * IllegalStateException.
 */
package com.selvovo.hub.sql.datasource;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import java.text.MessageFormat;
import java.util.Optional;
import java.util.Set;

import javax.inject.Provider;
import javax.sql.DataSource;

public abstract class DataSourceMatchingProvider<T extends DataSourceMatcher> implements Provider<T> {

	private final Set<T> instances;
	private final DataSource dataSource;
	/**
	 * Stays empty unless the three-argument constructor sets it, and once set, get never throws
	 * for lack of a match.
	 */
	private Optional<T> defaultInstance = Optional.empty();

	public DataSourceMatchingProvider(Set<T> instances, DataSource dataSource) {
		checkNotNull(instances, "Must provide instances");
		checkArgument(!instances.isEmpty(), "Must provide at least one instance");
		this.instances = instances;
		this.dataSource = checkNotNull(dataSource, "Must provide a dataSource");
	}

	protected DataSourceMatchingProvider(Set<T> instances, T defaultInstance, DataSource dataSource) {
		this(instances, dataSource);
		this.defaultInstance = Optional.of(checkNotNull(defaultInstance, "Must provide a defaultInstance"));
	}

	@Override
	public T get() {
		// Set iteration order decides which instance wins when several match, and matching runs
		// again on every call.
		return instances.stream().filter(i -> i.matches(dataSource)).findFirst().orElseGet(
				() -> defaultInstance.orElseThrow(
						() -> new IllegalStateException(MessageFormat.format("No instance matching {0} in {1}",
								dataSource, instances))));
	}

}
