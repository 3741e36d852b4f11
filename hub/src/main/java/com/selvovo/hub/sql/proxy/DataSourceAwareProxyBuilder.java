/*
 * Collects the interface type, an optional default implementation and any number of flavor
 * implementations, then creates a DataSourceAwareProxy. The package-private constructor means
 * callers start from DataSourceAwareProxy.builder.
 */
package com.selvovo.hub.sql.proxy;

import com.google.common.base.Preconditions;
import com.selvovo.hub.sql.datasource.DataSourceMatcher;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class DataSourceAwareProxyBuilder<T extends DataSourceMatcher> {

	private final Class<T> interfaceType;
	@Nullable
	private Class<? extends T> defaultType;
	private final List<Class<? extends T>> flavors;

	DataSourceAwareProxyBuilder(Class<T> interfaceType) {
		this.interfaceType = Preconditions.checkNotNull(interfaceType, "interfaceType must not be null");
		this.flavors = new ArrayList<>();
	}

	public DataSourceAwareProxyBuilder<T> flavor(final Class<? extends T> flavorType) {
		Preconditions.checkNotNull(flavorType, "flavorType must not be null");
		// Duplicates are allowed and the order of the calls is kept.
		flavors.add(flavorType);
		return this;
	}

	public DataSourceAwareProxyBuilder<T> withDefault(final Class<? extends T> defaultType) {
		// A later call replaces any earlier default.
		this.defaultType = Preconditions.checkNotNull(defaultType, "defaultType must not be null");
		return this;
	}

	public DataSourceAwareProxy<T> build() {
		// Build fails with an IllegalStateException when neither a default nor any flavor was
		// given, but succeeds with either one alone.
		Preconditions.checkState(this.defaultType != null || !this.flavors.isEmpty(),
				"Either a default implementation or at least one flavor is required to create the proxy");
		return new DataSourceAwareProxy<>(this.interfaceType, this.defaultType, this.flavors);
	}
}
