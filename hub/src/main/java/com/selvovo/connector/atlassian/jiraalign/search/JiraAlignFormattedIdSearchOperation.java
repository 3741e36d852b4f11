/*
 * Fetches at most one artifact by its numeric formatted ID with a single GET that selects the
 * partial-artifact fields. The item is converted into a partial artifact tagged with the searched
 * type and passed to the visitor. Whenever an ArtifactNotFoundException is thrown inside
 * performSearch, including for a non-numeric ID, the search returns no results instead of failing.
 */
package com.selvovo.connector.atlassian.jiraalign.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.connector.atlassian.jiraalign.convert.values.JiraAlignToEntityConverter;
import com.selvovo.connector.atlassian.jiraalign.model.JiraAlignItem;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignArtifactHandleSchema;

import java.util.regex.Pattern;

import javax.inject.Inject;

public class JiraAlignFormattedIdSearchOperation extends JiraAlignSearchOperation {

    @Inject
    private RestClient client;
    @Inject
    Conversions conversions;

    @Override
    protected void performSearch(SearchDefinition searchDefinition, SearchArtifactOperation.SearchResultVisitor visitor) {
        try {
            Schema artifactSchema = getArtifactSchema(searchDefinition);
            JiraAlignItem artifact = retrieveArtifact(artifactSchema, searchDefinition);
            visitor.accept(toPartialArtifact(artifactSchema, artifact, searchDefinition));
        } catch (ArtifactNotFoundException exc) {
            // Do not include results
            return;
        }
    }

    /**
     * Calls getIdChecked before the request is sent, so non-numeric IDs never reach the server.
     */
    private JiraAlignItem retrieveArtifact(Schema artifactSchema, SearchDefinition searchDefinition) {
        return client
                .createGet("/{#endpoint}/{id}?$select={fieldNames}", getIdChecked(searchDefinition),
                        getPartialArtifactFieldNames(artifactSchema))
                .execute(JiraAlignItem.class).getPayload();
    }

    private String getIdChecked(SearchDefinition searchDefinition) {
        String id = searchDefinition.getAttributeChecked(ArtifactFields.FORMATTED_ID);
        // Pattern.matches must match the whole string, so "123" passes while "12a" and "-5" fail.
        // This is stricter than isNumber in the program searches.
        if (!Pattern.matches("[0-9]+", id)) {
            // Non-numeric IDs are treated as not found
            throw new ArtifactNotFoundException();
        }
        return id;
    }

    private PartialArtifactBuilder toPartialArtifact(Schema artifactSchema, JiraAlignItem artifact,
            SearchDefinition searchDefinition) {
        // The type is set before conversion, so the converter works on a builder that already
        // carries the type.
        PartialArtifactBuilder rv = getBuilderSupplier(artifactSchema).get();
        rv.setAttribute(JiraAlignArtifactHandleSchema.TYPE, getType(searchDefinition));
        new JiraAlignToEntityConverter(conversions.forEntity(rv), artifact, rv).convert();
        return rv;
    }
}
