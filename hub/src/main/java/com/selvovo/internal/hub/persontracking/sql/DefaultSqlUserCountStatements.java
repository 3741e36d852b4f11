/*
 * Produces the query that lists unreconciled person handles. It fills one of two SQL templates,
 * read from classpath resources beside this class, using String.format. The slots receive an
 * optional CTE column list, exclusion conditions built from the caller's maps and lists, and
 * predicates requiring a non-empty email local part or username. The template without a CTE
 * receives the same exclusion conditions three times. Because those conditions contain "?" markers
 * for each excluded repository, field and integration, the caller's bindings must follow the same
 * map and list iteration order.
 */
package com.selvovo.internal.hub.persontracking.sql;

import com.google.common.io.Resources;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.sql.datasource.DataSourceMatcher;
import com.selvovo.hub.sql.statement.DefaultSqlStatements;
import com.selvovo.hub.sql.statement.SqlMultiParameterStringProvider;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;

public class DefaultSqlUserCountStatements extends DefaultSqlStatements implements SqlUserCountStatements {

    /**
     * Both templates are read once, when the class is initialized.
     */
    private static final String SQL = readSql("select-unreconciled-person-handles.sql");
    private static final String SQL_WITHOUT_CTE = readSql("select-unreconciled-person-handles-without-cte.sql");
    /**
     * Inserted into the CTE template only when cteRequiresColumnNames returns true; otherwise an
     * empty string takes its place.
     */
    private static final String COMMON_TABLE_EXPRESSION_COLUMN_NAMES = "(PERSON_HANDLE_ID, EMAIL_LOCALPART, USERNAME, "
            + "EMAIL_LOCALPART_LOWER, USERNAME_LOWER)";

    /**
     * A relative name passed to Class.getResource resolves against this class's package.
     * CheckedExecutor.call wraps the read of the resource's UTF-8 text.
     */
    private static String readSql(String scriptName) {
        final URL url = DefaultSqlUserCountStatements.class.getResource(scriptName);
        return CheckedExecutor.call(() -> {
            return Resources.toString(url, StandardCharsets.UTF_8);
        });
    }

    protected DefaultSqlUserCountStatements(DataSourceMatcher dataSourceMatcher) {
        super(dataSourceMatcher);
    }

    @Inject
    public DefaultSqlUserCountStatements() {
    }

    /**
     * Will test for each identity whether it is used for any user in the filtered observation data
     * 
     * @param requesterIntegrations
     *            the integrations for which requester fields are excluded
     * @param excludedRequesterFields
     *            the requester fields to exclude, by repository
     * @param excludedWatcherFields
     *            the watcher fields to exclude, by repository
     * @param excludedIntegrations
     *            the integrations to exclude
     * @return the query used
     */
    @Override
    public Optional<String> visitUnreconciledPersonHandleIds(List<String> requesterIntegrations,
            Map<String, List<String>> excludedRequesterFields, Map<String, List<String>> excludedWatcherFields,
            List<String> excludedIntegrations) {

        // Arguments go to the template in this order: CTE column names or empty, exclusion
        // conditions, email predicate, username predicate.
        return Optional.of(String.format(SQL,
                cteRequiresColumnNames() ? COMMON_TABLE_EXPRESSION_COLUMN_NAMES : "",
                buildRepositoryFieldConditions(requesterIntegrations, excludedRequesterFields, excludedWatcherFields,
                        excludedIntegrations),
                emailIsNotNullOrEmpty(),
                usernameIsNotNullOrEmpty()));
    }

    @Override
    public Optional<String> visitUnreconciledPersonHandleIdsWithoutCte(List<String> requesterIntegrations,
            Map<String, List<String>> excludedRequesterFields, Map<String, List<String>> excludedWatcherFields,
            List<String> excludedIntegrations) {

        final String repositoryFieldConditions = buildRepositoryFieldConditions(requesterIntegrations,
                excludedRequesterFields, excludedWatcherFields,
                excludedIntegrations);

        // The exclusion conditions are repeated, interleaved with the two predicates, so every "?"
        // they contain must be bound three times.
        return Optional.of(String.format(SQL_WITHOUT_CTE,
                repositoryFieldConditions, emailIsNotNullOrEmpty(),
                repositoryFieldConditions, usernameIsNotNullOrEmpty(), repositoryFieldConditions));
    }

    /**
     * A hook; subclasses can return false to drop the CTE column list.
     */
    protected boolean cteRequiresColumnNames() {
        return true;
    }

    protected String emailIsNotNullOrEmpty() {
        // Rejects both NULL and empty local parts.
        return "EMAIL_LOCALPART IS NOT NULL AND EMAIL_LOCALPART != ''";
    }

    protected String usernameIsNotNullOrEmpty() {
        return "USERNAME IS NOT NULL AND USERNAME != ''";
    }

    /**
     * Builds the additional conditions that exclude the given repository fields and integrations.
     */
    private String buildRepositoryFieldConditions(List<String> requesterIntegrations,
            Map<String, List<String>> excludedRequesterFields,
            Map<String, List<String>> excludedWatcherFields,
            List<String> excludedIntegrations) {

        // For example, watcher fields {R1: [f1, f2]} with no other exclusions yield " AND
        // (REPOSITORY_FIELD IS NULL OR (NOT (REPOSITORY_ID = ? AND REPOSITORY_FIELD IN <f1,f2
        // params>)))".
        final StringBuilder subSelectBuilder = new StringBuilder();

        // Requester exclusions count only when requester integrations are given; otherwise they
        // are ignored. Whenever this block runs, at least one loop appends a clause ending in "
        // AND ", so the trim after the loops always has text to replace.
        if (!excludedWatcherFields.isEmpty()
                || (!requesterIntegrations.isEmpty() && !excludedRequesterFields.isEmpty())) {
            // Rows with no repository field are always kept; only rows with a field are tested
            // against the exclusions.
            subSelectBuilder.append(" AND (REPOSITORY_FIELD IS NULL OR (");

            // Each requester clause takes one "?" for the repository ID, then the field list, then
            // the integration list.
            if (!requesterIntegrations.isEmpty()) {
                // requester fields are only excluded for the requester integrations
                excludedRequesterFields.keySet()
                        .forEach(repoId -> subSelectBuilder.append("NOT (REPOSITORY_ID = ? AND REPOSITORY_FIELD IN ")
                                .append(SqlMultiParameterStringProvider.toParameterString(
                                        excludedRequesterFields.get(repoId)))
                                .append(" AND INTEGRATION_ID IN ")
                                .append(SqlMultiParameterStringProvider.toParameterString(requesterIntegrations))
                                .append(") AND ")
                        );
            }

            // Watcher exclusions apply to all integrations and take one "?" per repository plus
            // the field list.
            excludedWatcherFields.keySet()
                    .forEach(repoId -> subSelectBuilder.append("NOT (REPOSITORY_ID = ? AND REPOSITORY_FIELD IN ")
                            .append(SqlMultiParameterStringProvider.toParameterString(
                                    excludedWatcherFields.get(repoId)))
                            .append(") AND ")
                    );

            // replace the trailing " AND " with the closing brackets
            subSelectBuilder.replace(subSelectBuilder.length() - " AND ".length(), subSelectBuilder.length(), "))");
        }

        // Added independently of the field block, so it also appears when no field exclusions
        // exist.
        if (!excludedIntegrations.isEmpty()) {
            subSelectBuilder.append(" AND INTEGRATION_ID NOT IN ").append(
                    SqlMultiParameterStringProvider.toParameterString(excludedIntegrations));
        }

        // An empty string when nothing is excluded, which leaves the template's slots with no
        // extra conditions.
        return subSelectBuilder.toString();
    }
}
