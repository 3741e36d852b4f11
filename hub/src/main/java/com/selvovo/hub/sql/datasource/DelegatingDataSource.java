/*
 * Base class that fetches its delegate through a Supplier on each getDelegate call, so a fixed
 * instance is wrapped in a constant lambda. unwrap and isWrapperFor answer for this object's own
 * class first, then defer to the delegate.
 */
package com.selvovo.hub.sql.datasource;

import static com.google.common.base.Preconditions.checkNotNull;

import java.sql.SQLException;
import java.util.function.Supplier;

import javax.sql.DataSource;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Base for DataSources that wrap a delegate DataSource
 * 
 * Delegating can be to a specific instance or a supplier of that instance
 */
public abstract class DelegatingDataSource extends DataSourceAdapter {

	private final Supplier<DataSource> delegate;

	public DelegatingDataSource(DataSource delegate) {
		this(() -> delegate);
	}

	public DelegatingDataSource(Supplier<DataSource> delegate) {
		this.delegate = checkNotNull(delegate, "Must provide a delegate");
	}

	@Override
	public <T> T unwrap(@Nullable Class<T> iface) throws SQLException {
		if (checkNotNull(iface).isAssignableFrom(getClass())) {
			return (T) this;
		}
		return getDelegate().unwrap(iface);
	}

	@Override
	public boolean isWrapperFor(@Nullable Class<?> iface) throws SQLException {
		return checkNotNull(iface).isAssignableFrom(getClass()) || getDelegate().isWrapperFor(iface);
	}

	/**
	 * Calls the supplier each time, so a supplier that builds fresh instances yields a different
	 * delegate per call.
	 */
	public DataSource getDelegate() {
		return delegate.get();
	}
}
