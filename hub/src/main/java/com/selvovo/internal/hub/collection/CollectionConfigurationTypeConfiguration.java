/*
 * Declares three ConfigurationType beans for Spring: one each for Collection, RepositoryCollection
 * and ArtifactJoint. Each bean pairs a fixed type id string with a display name and its model
 * class. Only these constants and names set the three types apart.
 */
package com.selvovo.internal.hub.collection;

import com.selvovo.hub.collection.ArtifactJoint;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.configuration.ConfigurationType;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CollectionConfigurationTypeConfiguration {

    private static final String COLLECTION_TYPE_ID = "com.selvovo.services.abstractCollection";
    private static final String REPOSITORY_COLLECTION_TYPE_ID = "com.selvovo.services.collection";
    private static final String ARTIFACT_JOINT_TYPE_ID = "com.selvovo.services.artifactJoint";

    @Bean
    public ConfigurationType collectionConfigurationType() {
        return ConfigurationType.create(COLLECTION_TYPE_ID, "Collection", Collection.class);
    }

    @Bean
    public ConfigurationType repositoryCollectionConfigurationType() {
        return ConfigurationType.create(REPOSITORY_COLLECTION_TYPE_ID, "Repository Collection",
                RepositoryCollection.class);
    }

    @Bean
    public ConfigurationType artifactJointConfigurationType() {
        // The display name reads "Artifact Union" while the class and id say ArtifactJoint.
        // Partition labels use the same "Artifact Union" wording.
        return ConfigurationType.create(ARTIFACT_JOINT_TYPE_ID, "Artifact Union", ArtifactJoint.class);
    }

}
