/*
 * Holds one metric name per cache operation, each nested under a base name taken from the cache
 * class. Names are built once at construction and the getters hand back those same instances.
 */
package com.selvovo.internal.hub.referenced.artifacts.sql;

import com.selvovo.metrics.MetricsName;

import org.springframework.stereotype.Component;

@Component
class SqlArtifactSearchResultMetrics {
	private final MetricsName base = MetricsName.name(SqlArtifactSearchResultCache.class);
	/**
	 * Insert and update get separate names so the two upsert paths are measured apart.
	 */
	private final MetricsName insert = MetricsName.name(base, "insert");
	private final MetricsName update = MetricsName.name(base, "update");
	private final MetricsName selectLastDetected = MetricsName.name(base, "selectLastDetected");
	private final MetricsName lookup = MetricsName.name(base, "lookup");
	private final MetricsName expire = MetricsName.name(base, "expire");

	public MetricsName forInsert() {
		return insert;
	}

	public MetricsName forUpdate() {
		return update;
	}

	public MetricsName forSelectLastDetected() {
		return selectLastDetected;
	}

	public MetricsName forLookup() {
		return lookup;
	}

	public MetricsName forExpire() {
		return expire;
	}
}
