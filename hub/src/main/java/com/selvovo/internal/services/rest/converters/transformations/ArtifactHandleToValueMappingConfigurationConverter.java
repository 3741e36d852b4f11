/*
 * Converts mappings from artifact handles to labelled values in both directions between the
 * service and REST models. Each mapping's source handle goes through the base-class helpers, while
 * the target value and the copy-unmapped-by-label flag pass through unchanged.
 */
package com.selvovo.internal.services.rest.converters.transformations;

import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.hub.transform.ArtifactHandleToValueMappingConfiguration;
import com.selvovo.hub.transform.ArtifactHandleToValueMappingConfiguration.ArtifactHandleToValueMapping;
import com.selvovo.hub.transform.ValueMappingConfiguration;
import com.selvovo.internal.services.rest.converters.ArtifactHandleConverter;
import com.selvovo.services.rest.model.RestArtifactHandleToValueWithLabelMappingConfiguration;
import com.selvovo.services.rest.model.RestArtifactHandleToValueWithLabelMappingConfiguration.RestArtifactHandleToValueWithLabelMapping;
import com.selvovo.services.rest.model.RestValueTransformationConfiguration;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ArtifactHandleToValueMappingConfigurationConverter
        extends
        AbstractValueMappingConfigurationConverter<RestArtifactHandleToValueWithLabelMappingConfiguration, ArtifactHandleToValueMappingConfiguration> {

    @Inject
    ArtifactHandleToValueMappingConfigurationConverter(ArtifactHandleConverter linkConverter) {
        super(linkConverter);
    }

    /**
     * Builds one REST mapping per service mapping in the same order; a null source handle becomes
     * a null link, so null sources survive the round trip instead of failing.
     */
    @Override
    RestValueTransformationConfiguration convertToRest(ArtifactHandleToValueMappingConfiguration configuration) {
        List<RestArtifactHandleToValueWithLabelMapping> mappings = configuration
            .getMappings()
            .stream()
            .map(
                    mapping -> new RestArtifactHandleToValueWithLabelMapping(convertToLink(mapping.getSource())
                        .orElse(null), mapping.getTarget())).collect(Collectors.toList());

        // The copy-unmapped-by-label flag is copied as is, so the REST form keeps the service
        // configuration's setting.
        return new RestArtifactHandleToValueWithLabelMappingConfiguration(mappings,
                configuration.isCopyUnmappedByLabel());
    }

    /**
     * Resolves each REST source link against repositoryHandle, which all mappings share; a null
     * link becomes a null handle in the service mapping rather than an error. Mapping order and
     * the flag are kept.
     */
    @Override
    ValueMappingConfiguration<?, ?, ?> convertToService(RestArtifactHandleToValueWithLabelMappingConfiguration configuration,
            ArtifactRepositoryHandle repositoryHandle) {
        return new ArtifactHandleToValueMappingConfiguration(configuration
            .getMappings()
            .stream()
            .map(
                    input -> new ArtifactHandleToValueMapping(convertToHandle(input.getSource(), repositoryHandle)
                        .orElse(null), input.getTarget())).collect(Collectors.toList()),
                    configuration.isCopyUnmappedByLabel());
    }
}
