/*
 * Looks up one artifact by its numeric Pivotal ID within a project and type, and feeds any match
 * to the visitor through the shared accept logic.
 */
package com.selvovo.connector.pivotal.tracker.search;

import com.google.common.primitives.Ints;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.pivotal.tracker.model.PivotalArtifact;

public class PivotalFormattedIdSearchOperation extends PivotalAbstractSearchOperation {

    @Override
    protected void performSearch(SearchDefinition searchDefinition, final SearchResultVisitor visitor) {
        final ValueWithLabel project = searchDefinition.getAttributeChecked(ArtifactFields.PROJECT);
        final ValueWithLabel type = searchDefinition.getAttributeChecked(ArtifactFields.TYPE);
        String id = searchDefinition.getAttributeChecked(PivotalDefineFormattedIdSearchOperation.ID);
        String url = "/projects/{#$project}/{#type}/{#id}";

        // Ints.tryParse yields null for text that is not a decimal int, such as "12a" or
        // "99999999999". Those IDs return no results and send no request.
        if (Ints.tryParse(id) != null) {
            // A not-found response is swallowed, so an unknown ID gives an empty search rather
            // than an error.
            try {
                // The single response is wrapped in an array so accept can apply its release
                // filter and drop an entry that lacks an ID or update time.
                PivotalArtifact[] pivotalArtifact = new PivotalArtifact[] { restClient.doGet(url, PivotalArtifact.class) };
                accept(visitor, pivotalArtifact, project, type);
            } catch (ArtifactNotFoundException e) {
                // Ignore
            }
        }
    }
}
