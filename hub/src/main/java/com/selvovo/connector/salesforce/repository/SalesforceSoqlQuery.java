/*
 * Builds a SOQL query string through chained calls and returns it escaped as a URL form parameter.
 * SELECT identifiers, the FROM source, WHERE conditions and one descending ORDER BY are collected
 * first, then joined in that fixed order by constructQuery. A text supplied to
 * basedOnQueryWithoutSelectClause takes the place of the FROM clause, and any WHERE and ORDER BY
 * parts are still appended after it. Each builder is mutable and returns itself.
 */
package com.selvovo.connector.salesforce.repository;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.net.UrlEscapers;

import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class SalesforceSoqlQuery {
    /**
     * The trailing space separates the field list from the FROM text that follows it directly.
     */
    private static final String SELECT_FORMAT_STRING = "SELECT {0} ";
    private static final String WHERE_CLAUSE_FORMAT_STRING = " WHERE {0}";

    /**
     * Keeps insertion order and drops duplicates, so selecting "Id" twice yields it only once.
     */
    private final Set<String> selectClauseIdentifiers = new LinkedHashSet<>();
    private String fromClause = "";
    /**
     * Keyed by identifier, so a second condition on the same field replaces the first one while
     * keeping its original position.
     */
    protected final Map<String, String> whereClauseIdentifiers = new LinkedHashMap<>();

    @Nullable
    private String orderByClause;

    private static final String IDENTIFIER_NOT_EMPTY = "The supplied identifier should not be null or empty.";

    private Optional<String> queryWithoutSelectClause = Optional.empty();

    public SalesforceSoqlQuery basedOnQueryWithoutSelectClause(String newQueryWithoutSelectClause) {
        this.queryWithoutSelectClause = Optional.of(newQueryWithoutSelectClause);
        return this;
    }

    public SalesforceSoqlQuery orderByDesc(String identifier) {
        // Throws IllegalStateException if called a second time on the same builder.
        Preconditions.checkState(this.orderByClause == null, "Already set order by statement");
        this.orderByClause = MessageFormat.format(" ORDER BY {0} DESC", identifier);
        return this;
    }

    public SalesforceSoqlQuery select(@Nullable String identifier) {
        Preconditions.checkState(!Strings.isNullOrEmpty(identifier), IDENTIFIER_NOT_EMPTY);
        this.selectClauseIdentifiers.add(identifier);
        return this;
    }

    public SalesforceSoqlQuery selectIfPresent(@Nullable String identifier) {
        return identifier == null ? this : select(identifier);
    }

    /**
     * Identifiers are added one by one, so an empty one throws after the earlier ones have already
     * been added.
     */
    public SalesforceSoqlQuery select(String... identifiers) {
        for (String id : identifiers) {
            select(id);
        }
        return this;
    }

    public SalesforceSoqlQuery from(@Nullable String clause) {
        // FROM may be set only once, and it must be non-empty.
        Preconditions.checkState(this.fromClause.isEmpty(), "FROM clause may not be specified more than once.");
        Preconditions.checkState(!Strings.isNullOrEmpty(clause), "FROM clause may not be empty.");
        this.fromClause = Preconditions.checkNotNull(clause);
        return this;
    }

    public SalesforceSoqlQuery whereEquals(String identifier, @Nullable String value) {
        Preconditions.checkState(!Strings.isNullOrEmpty(identifier), IDENTIFIER_NOT_EMPTY);
        // escape backslashes and quotes so the value stays inside the string literal
        String escapedValue = Strings.nullToEmpty(value).replace("\\", "\\\\").replace("'", "\\'");
        // Doubled quotes in the pattern yield literal quotes. For example, O'Brien becomes Name =
        // 'O\'Brien', and a null value becomes Name = ''.
        this.whereClauseIdentifiers.put(identifier,
                MessageFormat.format("{0} = ''{1}''", identifier, escapedValue));

        return this;
    }

    public SalesforceSoqlQuery whereEquals(String identifier, boolean value) {
        Preconditions.checkState(!Strings.isNullOrEmpty(identifier), IDENTIFIER_NOT_EMPTY);
        // Boolean.toString is used, so the result reads, for example, IsDeleted = false.
        this.whereClauseIdentifiers.put(identifier, MessageFormat.format("{0} = {1}", identifier, value));

        return this;
    }

    public SalesforceSoqlQuery whereIn(String identifier, SalesforceSoqlQuery subquery) {
        Preconditions.checkState(!Strings.isNullOrEmpty(identifier), IDENTIFIER_NOT_EMPTY);
        // The subquery contributes its raw, unescaped string, because only the outer query is
        // escaped once in constructQuery.
        this.whereClauseIdentifiers.put(identifier, MessageFormat.format("{0} IN ({1})", identifier,
                subquery.buildQueryString()));

        return this;
    }

    public SalesforceSoqlQuery whereLastNDays(String identifier, @Nullable String nDays) {
        // A null or empty day count adds no condition at all.
        if (Strings.isNullOrEmpty(nDays)) {
            return this;
        }

        Preconditions.checkState(!Strings.isNullOrEmpty(identifier), IDENTIFIER_NOT_EMPTY);
        // Non-numeric text throws NumberFormatException. A negative count is accepted but adds
        // nothing. For example, "30" gives CreatedDate = LAST_N_DAYS:30.
        int parsedNDays = Integer.parseInt(nDays);
        if (parsedNDays >= 0) {
            // formatted as a plain string to avoid locale digit grouping
            this.whereClauseIdentifiers.put(identifier,
                    MessageFormat.format("{0} = LAST_N_DAYS:{1}", identifier, String.valueOf(parsedNDays)));
        }

        return this;
    }

    public String constructQuery() {
        Preconditions.checkState(!selectClauseIdentifiers.isEmpty(), "No identifiers provided to query SELECT clause");
        // A FROM clause is required only when no replacement text was supplied.
        if (!queryWithoutSelectClause.isPresent()) {
            Preconditions.checkState(!fromClause.isEmpty(), "No identifiers provided to query FROM clause");
        }

        // For example, SELECT Id,Name FROM Account WHERE IsDeleted = false becomes
        // SELECT+Id%2CName+FROM+Account+WHERE+IsDeleted+%3D+false.
        return UrlEscapers.urlFormParameterEscaper().escape(buildQueryString());
    }

    private String buildQueryString() {
        // The parts are joined in order: SELECT, FROM, WHERE and then ORDER BY. Each later part
        // carries its own leading space.
        return buildSelectClause() + buildFromClause() + buildWhereClause() + buildOrderByClause();
    }

    private String buildSelectClause() {
        return MessageFormat.format(SELECT_FORMAT_STRING, Joiner.on(',').join(selectClauseIdentifiers));
    }

    private String buildFromClause() {
        if (queryWithoutSelectClause.isPresent()) {
            return queryWithoutSelectClause.get();
        }
        return "FROM " + fromClause;
    }

    private String buildWhereClause() {
        // Conditions are joined with AND in map order, so two equality conditions give a = 'x' AND
        // b = 'y'.
        String conditions = whereClauseIdentifiers.values().stream().collect(Collectors.joining(" AND "));
        if (conditions.isEmpty()) {
            return "";
        }
        // Adds the leading space that separates the conditions from the FROM part.
        return MessageFormat.format(WHERE_CLAUSE_FORMAT_STRING, conditions);
    }

    private String buildOrderByClause() {
        // Returns an empty string when orderByDesc was never called.
        return Strings.nullToEmpty(orderByClause);
    }
}
