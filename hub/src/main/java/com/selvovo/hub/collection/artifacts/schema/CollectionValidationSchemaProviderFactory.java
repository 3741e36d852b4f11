/*
 * Spring component that produces a CollectionValidationSchemaProvider for a collection and its
 * schema, passing in the joint and joint-schema services it holds.
 */
package com.selvovo.hub.collection.artifacts.schema;

import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.collection.ArtifactJointService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.mapping.ValidationSchemaProvider;
import com.selvovo.internal.hub.collection.schema.CollectionValidationSchemaProvider;

import org.springframework.stereotype.Component;

@Component
public class CollectionValidationSchemaProviderFactory {

    private final ArtifactJointService artifactJointService;
    private final ArtifactJointSchemaService artifactJointSchemaService;

    public CollectionValidationSchemaProviderFactory(ArtifactJointService artifactJointService,
            ArtifactJointSchemaService artifactJointSchemaService) {
        this.artifactJointService = artifactJointService;
        this.artifactJointSchemaService = artifactJointSchemaService;
    }

    /**
     * Each call builds a new provider; nothing is cached, and the collection schema is passed
     * through as given.
     */
    public ValidationSchemaProvider getValidationSchemaProvider(RepositoryCollection collection,
            Schema collectionSchema) {
        return new CollectionValidationSchemaProvider(artifactJointService, artifactJointSchemaService, collection,
                collectionSchema);
    }

}
