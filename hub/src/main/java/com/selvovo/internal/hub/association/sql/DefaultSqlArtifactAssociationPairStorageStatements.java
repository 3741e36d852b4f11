/*
 * Builds SQL strings for the association pair table, one method per statement, for callers that
 * bind the ? placeholders. The paged selects start from query text read from classpath resources
 * once at class initialization. They then append a WHERE clause built from the filter, a fixed
 * ORDER BY and an OFFSET/FETCH page window. Database-specific subclasses override the two paged
 * selects to change the ordering or the page syntax. Count builds its own WHERE clause because it
 * queries the table alone under alias A.
 */
package com.selvovo.internal.hub.association.sql;

import com.google.common.base.Strings;
import com.google.common.io.Resources;
import com.selvovo.hub.association.ArtifactAssociationPairFilter;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.sql.datasource.DataSourceMatcher;
import com.selvovo.hub.sql.statement.DefaultSqlStatements;
import com.selvovo.hub.sql.statement.SqlMultiParameterStringProvider;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class DefaultSqlArtifactAssociationPairStorageStatements extends DefaultSqlStatements
        implements SqlArtifactAssociationPairStorageStatements {

    protected static final String TABLE_NAME = "ARTIFACT_ASSOCIATION_PAIR";
    /**
     * Read once while the class initializes, and shared by every instance and subclass.
     */
    protected static final String SELECT = readSql("select-pairs");
    protected static final String SELECT_EXPORT = readSql("select-pairs-export");
    /**
     * HAS_ARTIFACT and LAST_PROCESSED_TIME come from the select resource; C.ID breaks ties so rows
     * keep a stable order across pages.
     */
    protected static final String ORDER_BY = " ORDER BY HAS_ARTIFACT DESC, LAST_PROCESSED_TIME DESC NULLS LAST, C.ID";
    protected static final String ORDER_BY_EXPORT = " ORDER BY C.LAST_PROCESSED_TIME DESC, C.ID DESC";
    /**
     * Example: offset 20 and page size 10 give OFFSET 20 ROWS FETCH NEXT 10 ROWS ONLY, which skips
     * the first 20 rows and returns the next 10.
     */
    private static final String PAGINATION_PATTERN = " OFFSET %s ROWS FETCH NEXT %s ROWS ONLY";

    @Inject
    /* default */ DefaultSqlArtifactAssociationPairStorageStatements() {
        // Injection constructor
    }

    /**
     * Used by the database-specific subclasses to pass the matcher for their database.
     */
    public DefaultSqlArtifactAssociationPairStorageStatements(DataSourceMatcher matcher) {
        super(matcher);
    }

    @Override
    public String insert() {
        // Binds id, creation time, last processed time, orphaned flag and search text, in that
        // order.
        return "INSERT INTO " + TABLE_NAME + " (ID, CREATION_TIME, LAST_PROCESSED_TIME,"
                + " IS_ORPHANED_PAIR, SEARCH_TEXT) VALUES (?, ?, ?, ?, ?)";
    }

    @Override
    public String delete(List<String> ids) {
        return "DELETE FROM " + TABLE_NAME + " WHERE ID IN " + SqlMultiParameterStringProvider.toParameterString(ids);
    }

    @Override
    public String update() {
        // Updates the pair reached through the association row whose two reference ids match the
        // last two placeholders; time and search text are bound first.
        return "UPDATE " + TABLE_NAME
                + " SET LAST_PROCESSED_TIME = ?, SEARCH_TEXT = ?"
                + " WHERE ID IN (SELECT ARTIFACT_ASSOCIATION.PAIR_ID"
                + " FROM ARTIFACT_ASSOCIATION"
                + " WHERE (ARTIFACT_ASSOCIATION.ARTIFACT_REFERENCE_ID = ?"
                + " AND ARTIFACT_ASSOCIATION.ASSOC_ARTIFACT_REFERENCE_ID = ?))";
    }

    @Override
    public String count(ArtifactAssociationPairFilter filter) {
        // Alias A is needed by the correlated subquery that whereClauseWithFiltersForCount adds
        // for integration ids.
        return "SELECT COUNT(*) FROM " + TABLE_NAME + " A" + whereClauseWithFiltersForCount(filter);
    }

    @Override
    public String select(int offset, int pageSize, ArtifactAssociationPairFilter filter) {
        // The filter comes first, then ORDER BY, then the page window, because OFFSET/FETCH must
        // follow ORDER BY.
        return SELECT + whereClauseWithFilters(filter) + ORDER_BY
                + String.format(PAGINATION_PATTERN, offset, pageSize);
    }

    @Override
    public String selectForExport(int offset, int pageSize, ArtifactAssociationPairFilter filter) {
        return SELECT_EXPORT + whereClauseWithFilters(filter) + ORDER_BY_EXPORT
                + String.format(PAGINATION_PATTERN, offset, pageSize);
    }

    @Override
    public String removeAllInIntegrations(List<String> ids) {
        // Removes each pair that has an association whose first reference belongs to one of the
        // listed integrations; DISTINCT collapses pairs reached through several association rows.
        return "DELETE FROM " + TABLE_NAME + " WHERE ID IN "
                + "(SELECT DISTINCT A.PAIR_ID FROM ARTIFACT_ASSOCIATION"
                + " A "
                + "INNER JOIN ARTIFACT_REFERENCE B "
                + "ON B.ID = A.ARTIFACT_REFERENCE_ID "
                + "WHERE B.INTEGRATION_ID IN "
                + SqlMultiParameterStringProvider.toParameterString(ids) + ")";
    }

    @Override
    public String removeAll() {
        return "DELETE FROM " + TABLE_NAME;
    }

    protected static String readSql(String fileName) {
        String sqlFile = fileName + ".sql";
        // Class.getResource with a relative name looks in the package of
        // SqlArtifactAssociationPairStorageService, so the .sql files must sit beside that class.
        URL url = SqlArtifactAssociationPairStorageService.class.getResource(sqlFile);
        return CheckedExecutor.call(() -> {
            return Resources.toString(url, StandardCharsets.UTF_8);
        });
    }

    /**
     * Relies on the aliases REF1 and C defined by the select resources. Clauses appear in the
     * order integration ids, search text, pair ids; an empty filter yields an empty string and no
     * WHERE.
     */
    protected String whereClauseWithFilters(ArtifactAssociationPairFilter filter) {
        List<String> whereClauses = new ArrayList<>();
        if (filter.getIntegrationIds().size() > 0) {
            whereClauses.add(" REF1.INTEGRATION_ID IN "
                    + SqlMultiParameterStringProvider.toParameterString(filter.getIntegrationIds()));
        }
        // A null or empty search text adds no LIKE placeholder, so a caller binds one only when
        // the text is non-empty.
        if (!Strings.isNullOrEmpty(filter.getSearchText())) {
            whereClauses.add(" C.SEARCH_TEXT LIKE ?");
        }
        if (filter.getPairIds().size() > 0) {
            whereClauses.add(" C.ID IN " + SqlMultiParameterStringProvider.toParameterString(filter.getPairIds()));
        }

        return appendWhereClauses(whereClauses);
    }

    /**
     * Uses the same filters as whereClauseWithFilters, but against the bare pair table:
     * integration ids are matched through a subquery that joins associations to their references
     * and is correlated on A.ID.
     */
    private String whereClauseWithFiltersForCount(ArtifactAssociationPairFilter filter) {
        List<String> whereClauses = new ArrayList<>();

        if (filter.getIntegrationIds().size() > 0) {
            whereClauses
                    .add(" ID IN " + "(SELECT B.PAIR_ID FROM ARTIFACT_ASSOCIATION B "
                            + "INNER JOIN ARTIFACT_REFERENCE C ON C.ID = B.ARTIFACT_REFERENCE_ID "
                            + "WHERE A.ID = B.PAIR_ID AND C.INTEGRATION_ID IN "
                            + SqlMultiParameterStringProvider.toParameterString(filter.getIntegrationIds())
                            + ")");
        }

        if (!Strings.isNullOrEmpty(filter.getSearchText())) {
            whereClauses.add(" SEARCH_TEXT LIKE ?");
        }
        if (filter.getPairIds().size() > 0) {
            whereClauses.add(" ID IN " + SqlMultiParameterStringProvider.toParameterString(filter.getPairIds()));
        }

        return appendWhereClauses(whereClauses);
    }

    /**
     * Example: the clauses C.SEARCH_TEXT LIKE ? and C.ID IN (...) give WHERE C.SEARCH_TEXT LIKE ?
     * AND C.ID IN (...). Each clause carries its own leading space, and an empty list gives an
     * empty string.
     */
    private String appendWhereClauses(List<String> whereClauses) {
        String whereClause = "";
        if (whereClauses.size() > 0) {
            whereClause += " WHERE";
            whereClause += whereClauses.stream().collect(Collectors.joining(" AND"));
        }
        return whereClause;
    }
}
