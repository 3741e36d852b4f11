/*
 * Converts label-to-label value mapping configurations between the hub's service model and the
 * REST model. Outbound, each mapping's source and target become a REST mapping entry, alongside
 * the copy-unmapped-by-label flag and the default for unmapped values; inbound does the reverse.
 * The two private convertMappings overloads are picked by argument type, and both keep the
 * mappings in list order.
 */
package com.selvovo.internal.services.rest.converters.transformations;

import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.hub.transform.ValueMappingConfiguration;
import com.selvovo.hub.transform.ValueWithLabelMapping;
import com.selvovo.hub.transform.ValueWithLabelMappingConfiguration;
import com.selvovo.internal.services.rest.converters.ArtifactHandleConverter;
import com.selvovo.services.rest.model.RestValueTransformationConfiguration;
import com.selvovo.services.rest.model.RestValueWithLabelToValueWithLabelMappingConfiguration;
import com.selvovo.services.rest.model.RestValueWithLabelToValueWithLabelMappingConfiguration.RestValueWithLabelToValueWithLabelMapping;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ValueWithLabelToValueWithLabelMappingConfigurationConverter
        extends AbstractValueMappingConfigurationConverter<RestValueWithLabelToValueWithLabelMappingConfiguration, ValueWithLabelMappingConfiguration> {

    @Inject
    ValueWithLabelToValueWithLabelMappingConfigurationConverter(ArtifactHandleConverter handleConverter) {
        // The artifact handle converter is handed to the abstract base and is not used directly in
        // this class.
        super(handleConverter);
    }

    @Override
    RestValueTransformationConfiguration convertToRest(ValueWithLabelMappingConfiguration configuration) {
        // The default for unmapped values is passed through unchanged and may be absent.
        return new RestValueWithLabelToValueWithLabelMappingConfiguration(convertMappings(configuration),
                configuration.isCopyUnmappedByLabel(), configuration.getDefaultForUnmappedValues());
    }

    private List<RestValueWithLabelToValueWithLabelMapping> convertMappings(
            ValueWithLabelMappingConfiguration configuration) {

        return configuration.getMappings().stream()
                .map(mapping -> new RestValueWithLabelToValueWithLabelMapping(mapping.getSource(), mapping.getTarget()))
                .collect(Collectors.toList());
    }

    @Override
    ValueMappingConfiguration<?, ?, ?> convertToService(RestValueWithLabelToValueWithLabelMappingConfiguration configuration, ArtifactRepositoryHandle repositoryHandle) {
        // copyUnmappedByLabel is required in the request, while the unmapped-value default may be
        // left out.
        return new ValueWithLabelMappingConfiguration(convertMappings(configuration),
                WebServicePreconditions.validateNotNull(configuration.isCopyUnmappedByLabel(), "Must provide copyUnmappedByLabel"),
                configuration.getUnmappedValueDefault());
    }

    private List<ValueWithLabelMapping> convertMappings(
            RestValueWithLabelToValueWithLabelMappingConfiguration configuration) {

        return configuration.getMappings().stream()
                .map(input ->
                new ValueWithLabelMapping(input.getSource(), input.getTarget()))
                .collect(Collectors.toList());
    }

}
