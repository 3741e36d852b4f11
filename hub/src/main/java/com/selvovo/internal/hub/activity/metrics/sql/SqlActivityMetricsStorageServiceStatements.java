/*
 * Loads the activity-metrics SQL texts from .sql resources next to the storage service class,
 * once, when this class is initialized. Fixed statements are returned as loaded. List and sum
 * statements are built per call by replacing ${...} tokens through the token replacer. For list,
 * optional filter clauses are added, and for sum, the grouping column is filled in.
 */
package com.selvovo.internal.hub.activity.metrics.sql;

import com.google.common.io.Resources;
import com.selvovo.hub.activity.metrics.ActivityMetricsFilter;
import com.selvovo.hub.activity.metrics.ActivityParticipant;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.sql.statement.SqlStatements;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.sql.DataSource;

import org.springframework.stereotype.Component;

@Component
public class SqlActivityMetricsStorageServiceStatements implements SqlStatements {
    private static final SqlActivityMetricsTokenReplacer tokenReplacer = new SqlActivityMetricsTokenReplacer();

    /**
     * All statements are static, so a missing or unreadable resource fails class initialization
     * rather than a later query.
     */
    private static final String SELECT = readSql("select");
    private static final String SELECT_SUM = readSql("select-sum");
    private static final String INSERT = readSql("insert");
    private static final String UPDATE = readSql("update-activity-count");

    private static final String SELECT_BY_INTEGRATION_REPOSITORY_AND_START = readSql(
            "select-by-integration-repository-and-start");

    public String insert() {
        return INSERT;
    }

    public String update() {
        return UPDATE;
    }

    public String list(ActivityMetricsFilter filter) {
        // The tokens are replaced in the order integration, repository, model. The storage service
        // binds the present filter ids in that same order, so the two must change together.
        String statement = SELECT;
        statement = tokenReplacer.replaceWhereClause(statement, "INTEGRATION_ID", filter.getIntegrationId());
        statement = tokenReplacer.replaceWhereClause(statement, "TARGET_REPOSITORY_ID", filter.getTargetRepositoryId());
        statement = tokenReplacer.replaceWhereClause(statement, "ARTIFACT_MODEL_ID", filter.getArtifactModelId());

        return statement;
    }

    /**
     * The column name comes only from the fixed switch below, so no caller text is placed into the
     * SQL.
     */
    public String sum(ActivityParticipant participant) {
        return tokenReplacer.replaceAll(SELECT_SUM, "COLUMN_NAME", getColumn(participant));
    }

    private String getColumn(ActivityParticipant participant) {
        switch (participant) {
        case INTEGRATION:
            return "INTEGRATION_ID";
        case TARGET_REPOSITORY:
            return "TARGET_REPOSITORY_ID";
        // Any participant other than the two handled ones throws IllegalStateException.
        default:
            throw new IllegalStateException("Unknown activity participant: " + participant);
        }
    }

    public String selectByIntegrationRepositoryAndStart() {
        return SELECT_BY_INTEGRATION_REPOSITORY_AND_START;
    }

    @Override
    public boolean matches(DataSource dataSource) {
        // Returns true for any data source, so these statements are used whatever database backs
        // it.
        return true;
    }

    private static String readSql(String fileName) {
        String sqlFile = fileName + ".sql";
        // The resource name is resolved relative to the package of the storage service class, for
        // example "insert" becomes insert.sql.
        final URL url = SqlActivityMetricsStorageService.class.getResource(sqlFile);

        return CheckedExecutor.call(() -> Resources.toString(url, StandardCharsets.UTF_8));
    }
}
