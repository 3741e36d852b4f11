/*
 * Supplies pooled JDBC connections by pairing a pooled lifecycle strategy with
 * JdbcConnectionClientLifecycle. The pool limits are read from system properties each time a
 * provider is constructed.
 */
package com.selvovo.internal.connector.tasktop.sql.client;

import com.selvovo.artifacts.javatransport.RepositoryClientLifecycleStrategy;
import com.selvovo.artifacts.javatransport.RepositoryClientProvider;

import java.sql.Connection;

public class JdbcConnectionProvider extends RepositoryClientProvider<Connection> implements SqlConnectionSupplier {

	private static final String SYSTEM_PROPERTY_POOL_MAX_POOLED_CONNECTIONS = "artifacts.sql.ConnectionPool.defaultMaxPooledConnections";
	private static final String SYSTEM_PROPERTY_POOL_MAX_CONNECTIONS = "artifacts.sql.ConnectionPool.defaultMaxConnections";

	/**
	 * Integer.getInteger falls back to these defaults when a property is unset or cannot be parsed
	 * as an integer. With neither property set, the strategy is built with a pooled size of 10 and
	 * a connection limit of 50.
	 */
	private static final int DEFAULT_POOL_MAX_POOLED_CONNECTIONS = 10;
	private static final int DEFAULT_POOL_MAX_CONNECTIONS = 50;

	public JdbcConnectionProvider() {
		super(createStrategy(), new JdbcConnectionClientLifecycle());
	}

	/**
	 * This is static because it runs inside the super(...) call, where instance methods are not
	 * yet usable. The pooled size is passed first, then the connection limit.
	 */
	static RepositoryClientLifecycleStrategy createStrategy() {
		return RepositoryClientLifecycleStrategy.pooled(getMaxPooledSize(), getMaxConnections());
	}

	private static int getMaxConnections() {
		return Integer.getInteger(SYSTEM_PROPERTY_POOL_MAX_CONNECTIONS, DEFAULT_POOL_MAX_CONNECTIONS);
	}

	private static int getMaxPooledSize() {
		return Integer.getInteger(SYSTEM_PROPERTY_POOL_MAX_POOLED_CONNECTIONS, DEFAULT_POOL_MAX_POOLED_CONNECTIONS);
	}
}
