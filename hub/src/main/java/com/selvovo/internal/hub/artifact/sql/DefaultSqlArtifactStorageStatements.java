/*
 * Builds SQL text for artifact state rows. Most queries join ARTIFACT_STATE (alias A) to
 * ARTIFACT_REFERENCE (alias B) on A.ARTIFACT_REFERENCE_ID = B.ID and filter by the reference's
 * integration ID, and sometimes also its handle key. Database-specific subclasses override list,
 * upsert and deleteTableParameter. This base gives OFFSET/FETCH paging, no upsert, and a delete
 * with nothing between DELETE and FROM.
 */
package com.selvovo.internal.hub.artifact.sql;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.sql.datasource.DataSourceMatcher;
import com.selvovo.hub.sql.statement.DefaultSqlStatements;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

class DefaultSqlArtifactStorageStatements extends DefaultSqlStatements implements SqlArtifactStorageStatements {
	protected static final List<String> LIST_COLUMNS = ImmutableList.of("ARTIFACT_HANDLE", "SMALL_ARTIFACT",
			"LARGE_ARTIFACT");
	protected static final String LIST_ORDER_BY_COLUMN = "ARTIFACT_HANDLE_KEY";
	/**
	 * Expands to "SELECT ARTIFACT_HANDLE, SMALL_ARTIFACT, LARGE_ARTIFACT FROM ", so list rows
	 * carry those three columns in that order.
	 */
	private static final String LIST_SELECT_FROM = "SELECT " + Joiner.on(", ").join(LIST_COLUMNS) + " FROM ";
	/**
	 * Filled with the offset first, then the page size: list(100, 50) appends " OFFSET 100 ROWS
	 * FETCH NEXT 50 ROWS ONLY".
	 */
	private static final String PAGINATION_PATTERN = " OFFSET %s ROWS FETCH NEXT %s ROWS ONLY";

	DefaultSqlArtifactStorageStatements(DataSourceMatcher matcher) {
		super(matcher);
	}

	@Inject
	DefaultSqlArtifactStorageStatements() {
	}

	@Override
	public String selectLogicalArtifact() {
		return "SELECT SMALL_LOGICAL_ARTIFACT, LARGE_LOGICAL_ARTIFACT FROM "
				+ joinStateAndReferenceTableWhereIntegrationIdAndArtifactHandleKey("A", "B");
	}

	@Override
	public String selectArtifact() {
		return "SELECT SMALL_ARTIFACT, LARGE_ARTIFACT FROM " + joinStateAndReferenceTableWhereIntegrationIdAndArtifactHandleKey("A", "B");
	}

	@Override
	public String update() {
		return "UPDATE ARTIFACT_STATE SET SMALL_ARTIFACT = ?, LARGE_ARTIFACT = ?, SMALL_LOGICAL_ARTIFACT = ?, LARGE_LOGICAL_ARTIFACT = ? WHERE ARTIFACT_REFERENCE_ID = ?";
	}

	@Override
	public String insert() {
		return "INSERT INTO ARTIFACT_STATE (ARTIFACT_REFERENCE_ID, SMALL_ARTIFACT, LARGE_ARTIFACT, SMALL_LOGICAL_ARTIFACT, LARGE_LOGICAL_ARTIFACT) VALUES (?, ?, ?, ?, ?)";
	}

	@Override
	public Optional<String> upsert() {
		// Empty means this base offers no single-statement upsert.
		return Optional.empty();
	}

	@Override
	public String delete() {
		// With the base deleteTableParameter the text begins "DELETE  FROM ARTIFACT_STATE A", and
		// subclasses can put the alias there. Bind the integration ID, then the handle key.
		return "DELETE " + deleteTableParameter("A") + " FROM ARTIFACT_STATE A WHERE EXISTS (SELECT B.ID FROM ARTIFACT_REFERENCE B WHERE A.ARTIFACT_REFERENCE_ID = B.ID AND B.INTEGRATION_ID = ? AND B.ARTIFACT_HANDLE_KEY = ?)";
	}

	@Override
	public String list(int offset, int pageSize) {
		return listWithoutPagination() + String.format(PAGINATION_PATTERN, offset, pageSize);
	}

	@Override
	public String countArtifacts() {
		return "SELECT COUNT(*) FROM " + joinStateAndReferenceTableWhereIntegrationId("A", "B");
	}

	@Override
	public String selectArtifactProcessFlags() {
		return "SELECT A.PROCESS_FLAGS FROM " + joinStateAndReferenceTableWhereIntegrationIdAndArtifactHandleKey("A", "B");
	}

	@Override
	public String updateArtifactProcessFlags() {
		return "UPDATE ARTIFACT_STATE SET PROCESS_FLAGS = ? WHERE ARTIFACT_REFERENCE_ID = ?";
	}

	private String joinStateAndReferenceTable(String stateTableAlias, String referenceTableAlias) {
		// joinStateAndReferenceTable("A", "B") gives "ARTIFACT_STATE A INNER JOIN
		// ARTIFACT_REFERENCE B ON A.ARTIFACT_REFERENCE_ID = B.ID".
		return "ARTIFACT_STATE " + stateTableAlias + " INNER JOIN ARTIFACT_REFERENCE " + referenceTableAlias + " ON "
				+ stateTableAlias + ".ARTIFACT_REFERENCE_ID = " + referenceTableAlias + ".ID";
	}

	private String joinStateAndReferenceTableWhereIntegrationId(String stateTableAlias, String referenceTableAlias) {
		return joinStateAndReferenceTable(stateTableAlias, referenceTableAlias) + " WHERE " + referenceTableAlias
				+ ".INTEGRATION_ID = ?";
	}

	protected String joinStateAndReferenceTableWhereIntegrationIdAndArtifactHandleKey(String stateTableAlias,
			String referenceTableAlias) {
		// Every query built on this binds the integration ID first, then the handle key.
		return joinStateAndReferenceTableWhereIntegrationId(stateTableAlias, referenceTableAlias) + " AND "
				+ referenceTableAlias + ".ARTIFACT_HANDLE_KEY = ?";
	}

	protected String listWithoutPagination() {
		// Ordering by handle key fixes the row order that offset paging counts through.
		return LIST_SELECT_FROM + joinStateAndReferenceTableWhereIntegrationId("A", "B") + " ORDER BY " + LIST_ORDER_BY_COLUMN;
	}

	protected String deleteTableParameter(String tableAlias) {
		return "";
	}
}
