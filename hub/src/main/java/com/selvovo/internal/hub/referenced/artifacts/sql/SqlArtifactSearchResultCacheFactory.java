/*
 * Spring component that keeps the executor, hasher, connector registry, statements and metrics and
 * passes them to a new SQL cache for each requested scope. The collaborators are shared across all
 * caches it creates; only the scope, and so the scope hash, differs per instance.
 */
package com.selvovo.internal.hub.referenced.artifacts.sql;

import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.hub.referenced.artifacts.ArtifactSearchResultScope;
import com.selvovo.hub.referenced.artifacts.storage.ArtifactSearchResultCache;
import com.selvovo.hub.referenced.artifacts.storage.ArtifactSearchResultCacheFactory;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.hashing.EntityIndexHasher;

import org.springframework.stereotype.Component;

@Component
public class SqlArtifactSearchResultCacheFactory implements ArtifactSearchResultCacheFactory {

	private final SqlOperationExecutor sqlExecutor;
	private final EntityIndexHasher hasher;
	private final ConnectorRegistry connectorRegistry;
	private final ArtifactSearchResultSqlStatements statements;
	private final SqlArtifactSearchResultMetrics metrics;

	public SqlArtifactSearchResultCacheFactory(SqlOperationExecutor sqlExecutor, EntityIndexHasher hasher,
			ConnectorRegistry connectorRegistry, ArtifactSearchResultSqlStatements statements,
			SqlArtifactSearchResultMetrics metrics) {
		this.sqlExecutor = sqlExecutor;
		this.hasher = hasher;
		this.connectorRegistry = connectorRegistry;
		this.statements = statements;
		this.metrics = metrics;
	}

	@Override
	public ArtifactSearchResultCache create(ArtifactSearchResultScope searchScope) {
		// Every call builds a new instance and none is reused, so cached results persist in the
		// table rather than in the returned object.
		return new SqlArtifactSearchResultCache(searchScope, sqlExecutor, hasher, connectorRegistry, statements,
				metrics);
	}

}
