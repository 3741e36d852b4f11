/*
 * Registers REST collections as a configuration type under a fixed type id with the display name
 * "Gateway Collection".
 */
package com.selvovo.internal.hub.gateway.source;

import com.selvovo.hub.configuration.ConfigurationType;
import com.selvovo.hub.gateway.source.RestCollection;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RestCollectionConfigurationTypeConfiguration {
    /**
     * Changing this string changes the id the type registers under.
     */
    private static final String REST_ARTIFACT_SOURCE_TYPE_ID = "com.selvovo.link.source.restcollection";

    @Bean
    public ConfigurationType restCollectionConfigurationType() {
        return ConfigurationType.create(REST_ARTIFACT_SOURCE_TYPE_ID, "Gateway Collection", RestCollection.class);
    }
}
