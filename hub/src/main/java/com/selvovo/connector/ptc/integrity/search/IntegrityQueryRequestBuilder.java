/*
 * Collects the credentials from the repository, the query text and a set of field names to show,
 * and produces an IntegrityQuerySearchRequest whose field list is a comma-separated string.
 * Callers chain showField calls and then call create.
 */
package com.selvovo.connector.ptc.integrity.search;

import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.connector.ptc.integrity.IntegrityRepositorySchema;
import com.selvovo.connector.ptc.integrity.model.IntegrityQuerySearchRequest;

import java.util.HashSet;
import java.util.Set;
import java.util.StringJoiner;

/**
 * Request builder for creating {@link IntegrityQuerySearchRequest}s
 */
public class IntegrityQueryRequestBuilder {

    private final String username;
    private final String password;
    /**
     * A set, so a field added twice is listed once. Because HashSet has no fixed iteration order,
     * the order of names in the request is not fixed.
     */
    private final Set<String> fieldsToShow = new HashSet<>();
    private final String query;

    public IntegrityQueryRequestBuilder(ArtifactRepository repository, String query) {
        // Missing credentials become empty strings rather than null in the request.
        this.username = Strings.nullToEmpty(repository.getAttribute(IntegrityRepositorySchema.USERNAME));
        this.password = Strings.nullToEmpty(repository.getAttribute(IntegrityRepositorySchema.PASSWORD));
        this.query = query;
    }

    public IntegrityQueryRequestBuilder showField(String fieldName) {
        fieldsToShow.add(fieldName);
        return this;
    }

    /**
     * Create the query search request
     * 
     * @return The integrity query search request based on the current builder
     *         settings
     */
    public IntegrityQuerySearchRequest create() {
        // With no fields shown the list is the empty string. Two fields A and B give either "A,B"
        // or "B,A".
        StringJoiner joiner = new StringJoiner(",");
        fieldsToShow.stream().forEach(t -> joiner.add(t));
        return new IntegrityQuerySearchRequest(username, password, joiner.toString(), query);
    }
}
