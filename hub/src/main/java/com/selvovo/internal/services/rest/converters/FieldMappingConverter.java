/*
 * Converts field mappings between the service model and the REST model. Going to REST, each source
 * and target descriptor is rendered with its schema when the schema pair can supply one. The value
 * transformation is converted only when one is present. Going to the service, the source and
 * target lists are required, and each descriptor is resolved against its side's schema under the
 * given validation mode. Descriptors that do not resolve are dropped, and a mapping is built only
 * when at least one source and one target field remain; otherwise the result is empty.
 */
package com.selvovo.internal.services.rest.converters;

import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.fielddescriptor.FieldDescriptor.Origin;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.internal.services.rest.SchemaPair;
import com.selvovo.internal.services.rest.converters.InvertibleArtifactAndModelMappingConverter.ValidationMode;
import com.selvovo.internal.services.rest.converters.transformations.ValueTransformationConverter;
import com.selvovo.services.rest.model.RestFieldDescriptor;
import com.selvovo.services.rest.model.RestFieldMapping;
import com.selvovo.services.rest.model.RestValueTransformation;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class FieldMappingConverter {

	private final ValueTransformationConverter valueTransformationConverter;

	private final FieldDescriptorConverter fieldDescriptorConverter;

	@Inject
	FieldMappingConverter(ValueTransformationConverter valueTransformationConverter,
			FieldDescriptorConverter fieldDescriptorConverter) {
		this.valueTransformationConverter = valueTransformationConverter;
		this.fieldDescriptorConverter = fieldDescriptorConverter;
	}

	public RestFieldMapping toRestFieldMapping(FieldMapping fieldMapping, SchemaPair schemas) {
		// Stays null when the service mapping has no transformation, so the REST mapping then
		// carries null as well.
		RestValueTransformation valueTransformation = null;
		ValueTransformation<?, ?> serviceValueTransformation = fieldMapping.getValueTransformation();
		if (serviceValueTransformation != null) {
			valueTransformation = valueTransformationConverter.toRestValueTransformation(serviceValueTransformation);
		}
		return new RestFieldMapping(
				toRestFieldDescriptors(fieldMapping.getSources(), schemas, true),
				toRestFieldDescriptors(fieldMapping.getTargets(), schemas, false),
				valueTransformation);
	}

	public Optional<FieldMapping> convertRestFieldMapping(RestFieldMapping restFieldMapping,
			ValidationMode validationMode,
			SchemaPair schemas, ArtifactRepositoryHandle handle, Origin.EntityType entityType) {
		List<RestFieldDescriptor> sourceFieldDescriptors = WebServicePreconditions.validateNotNull(
				restFieldMapping.getSources(),
				"Must provide fieldMapping source.");
		List<RestFieldDescriptor> targetFieldDescriptors = WebServicePreconditions.validateNotNull(
				restFieldMapping.getTargets(),
				"Must provide fieldMapping target.");

		List<FieldDescriptor<?>> sourceFields = getFields(sourceFieldDescriptors, schemas, validationMode,
				entityType, true);
		List<FieldDescriptor<?>> targetFields = getFields(targetFieldDescriptors, schemas, validationMode,
				entityType, false);

		// If either side resolves to no fields, the whole mapping is discarded, and the REST value
		// transformation is not converted at all.
		if (!sourceFields.isEmpty() && !targetFields.isEmpty()) {
			ValueTransformation<?, ?> valueTransformation = valueTransformationConverter.toValueTransformation(
					restFieldMapping.getValueTransformation(), handle);
			return Optional.of(FieldMapping.create(
					sourceFields, targetFields, valueTransformation));
		}
		return Optional.empty();
	}

	private List<RestFieldDescriptor> toRestFieldDescriptors(List<FieldDescriptor<?>> fieldDescriptors,
			SchemaPair schemas, boolean isSource) {
		return fieldDescriptors.stream()
				.map(descriptor -> fieldDescriptorConverter.toRestArtifactFieldDescriptor(descriptor,
						getSchemaSafely(descriptor, schemas, isSource)))
				.collect(Collectors.toList());
	}

	/**
	 * An IllegalArgumentException from the schema pair is treated as no schema. This lets a
	 * descriptor the pair cannot place still be rendered, instead of failing the whole REST
	 * conversion.
	 */
	private Optional<Schema> getSchemaSafely(FieldDescriptor<?> fieldDescriptor, SchemaPair schemas,
			boolean isSource) {
		try {
			return Optional.of(isSource ? schemas.getSourceSchema(fieldDescriptor)
					: schemas.getTargetSchema(fieldDescriptor));
		} catch (IllegalArgumentException e) {
			return Optional.empty();
		}
	}

	private List<FieldDescriptor<?>> getFields(List<RestFieldDescriptor> restFieldDescriptors, SchemaPair schemas,
			ValidationMode validationMode, Origin.EntityType entityType, boolean isSource) {
		// Unlike getSchemaSafely, these schema lookups are not guarded, so an
		// IllegalArgumentException from the schema pair reaches the caller. The side label
		// "source" or "target" is passed to the descriptor converter with the mode and entity
		// type. flatMap(Optional::stream) keeps only the descriptors that resolved, in their
		// original order.
		return restFieldDescriptors.stream()
				.map(restFieldDescriptor -> fieldDescriptorConverter.toServiceArtifactFieldDescriptorByIdentity(
						restFieldDescriptor,
						isSource ? schemas.getSourceSchema(restFieldDescriptor)
								: schemas.getTargetSchema(restFieldDescriptor),
						validationMode, entityType, isSource ? "source" : "target"))
				.flatMap(Optional::stream)
				.collect(Collectors.toList());
	}

}
