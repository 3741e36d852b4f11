/*
 * MySQL statements for artifact state, with LIMIT/OFFSET paging, an upsert and a multi-table
 * delete form.
 */
package com.selvovo.internal.hub.artifact.sql;

import com.selvovo.hub.sql.LimitOffsetPaginationStrategy;
import com.selvovo.hub.sql.datasource.DataSourceMatchers;

import java.util.Optional;

public class MySqlArtifactStorageStatements extends DefaultSqlArtifactStorageStatements {

	public MySqlArtifactStorageStatements() {
		super(DataSourceMatchers.mysql());
	}

	@Override
	public String list(int offset, int pageSize) {
		return new LimitOffsetPaginationStrategy().paginatedQuery(listWithoutPagination(), offset, pageSize);
	}

	@Override
	public Optional<String> upsert() {
		// The ON DUPLICATE KEY UPDATE clause adds four placeholders after the insert's five, so
		// nine values are bound.
		return Optional.of(insert()
				+ " ON DUPLICATE KEY UPDATE SMALL_ARTIFACT = ?, LARGE_ARTIFACT = ?, SMALL_LOGICAL_ARTIFACT = ?, LARGE_LOGICAL_ARTIFACT = ?");
	}

	@Override
	protected String deleteTableParameter(String tableAlias) {
		// Makes delete read "DELETE A FROM ARTIFACT_STATE A ...".
		return tableAlias;
	}
}
