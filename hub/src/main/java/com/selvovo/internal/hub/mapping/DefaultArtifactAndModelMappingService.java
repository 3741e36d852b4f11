/*
 * Exposes ArtifactAndModelMapping configurations through the shared AbstractConfigurationService
 * base, which receives the ConfigurationManagementService and the configuration class at
 * construction. The two overrides supply the String key for each configuration, which is its id,
 * and delegate validation to the mapping's own validate method.
 */
package com.selvovo.internal.hub.mapping;

import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.configuration.AbstractConfigurationService;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.ArtifactAndModelMappingService;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DefaultArtifactAndModelMappingService extends AbstractConfigurationService<String, ArtifactAndModelMapping>
        implements ArtifactAndModelMappingService {

    @Inject
    public DefaultArtifactAndModelMappingService(ConfigurationManagementService configurationManagementService) {
        super(configurationManagementService, ArtifactAndModelMapping.class);
    }

    @Override
    protected String getId(ArtifactAndModelMapping configuration) {
        return configuration.getId();
    }

    /**
     * This class adds no checks of its own; the returned status comes entirely from the mapping.
     */
    @Override
    protected ValidationStatus validate(ArtifactAndModelMapping configuration) {
        return configuration.validate();
    }

}
