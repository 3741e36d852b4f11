/*
 * Spring configuration that registers the collection partition as a configuration type, keyed by a
 * fixed type id and labelled "Project".
 */
package com.selvovo.internal.services.collection;

import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.configuration.ConfigurationType;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CollectionPartitionConfigurationTypeConfiguration {

    /**
     * This id is the key that ConfigurationType.create receives for this type.
     */
    private static final String COLLECTION_PARTITION_TYPE_ID = "com.selvovo.services.collectionPartition";

    @Bean
    public ConfigurationType collectionPartitionConfigurationType(){
        return ConfigurationType.create(COLLECTION_PARTITION_TYPE_ID, "Project", CollectionPartition.class);
    }

}
