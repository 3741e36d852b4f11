package com.selvovo.connector.servicenow.servicedesk.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.types.Revision;

/**
 * Interface implemented by searches that provide their own partial artifact
 * builders that handle search results.
 */
interface ServiceDeskPartialArtifactBuilderProvider {
    /**
     * @return a partial artifact builder with the given spec.
     */
    PartialArtifactBuilder providePartialArtifactBuilder(Field<Revision> timestampField, Field<?> summaryField,
            Field<?> formattedIdField);
}
