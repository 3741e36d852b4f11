/*
 * Converts constant value mappings between the service model and their REST form in both
 * directions. A service mapping holds ConstantValue entries that each carry a single string, a
 * string list or an artifact link, either with a collection partition id or without one; the first
 * entry without one acts as the default. Going to REST, that default is lifted into the mapping's
 * top-level value and partitioned entries become RestPartitionConstantValue items. Going back, the
 * top-level value becomes the default entry and each partition item is checked and converted.
 * Target field descriptors, value transformations and artifact links are handed to the injected
 * converters.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.mapping.ConstantValue;
import com.selvovo.hub.mapping.ConstantValueMapping;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.internal.services.rest.converters.transformations.ValueTransformationConverter;
import com.selvovo.services.rest.model.RestConstantValueMapping;
import com.selvovo.services.rest.model.RestFieldDescriptor;
import com.selvovo.services.rest.model.RestPartitionConstantValue;
import com.selvovo.services.rest.model.RestValueTransformation;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class ConstantValueMappingConverter {

	private final ValueTransformationConverter valueTransformationConverter;
	private final FieldDescriptorConverter fieldDescriptorConverter;
	private final ArtifactLinkConverter artifactLinkConverter;

	@Inject
	public ConstantValueMappingConverter(ValueTransformationConverter valueTransformationConverter,
			FieldDescriptorConverter fieldDescriptorConverter, ArtifactLinkConverter artifactLinkConverter) {
		this.valueTransformationConverter = valueTransformationConverter;
		this.fieldDescriptorConverter = fieldDescriptorConverter;
		this.artifactLinkConverter = artifactLinkConverter;
	}

	public RestConstantValueMapping toRestConstantValueMappingModel(Schema targetSchema,
			ConstantValueMapping constantMapping) {
		// Stays null when the mapping has no transformation, and that null is passed on to the
		// REST factory.
		RestValueTransformation valueTransformation = null;
		ValueTransformation<?, ?> serviceValueTransformation = constantMapping.getValueTransformation();
		if (serviceValueTransformation != null) {
			valueTransformation = valueTransformationConverter.toRestValueTransformation(serviceValueTransformation);
		}

		// Both default lookups read the first entry without a partition id; which kind of value it
		// carries picks the factory used below.
		Optional<List<String>> constantValues = getDefaultStringValues(constantMapping);
		Optional<ArtifactLink> artifactLink = getDefaultArtifactValue(constantMapping);

		// Only entries with a partition id are kept, so createRestPartitionConstantValue can call
		// get on the partition id.
		List<RestPartitionConstantValue> values = constantMapping.getValues().stream().filter(hasPartitionId())
				.map(this::createRestPartitionConstantValue).collect(Collectors.toList());

		RestFieldDescriptor fieldDescriptor = fieldDescriptorConverter.toRestArtifactFieldDescriptor(
				constantMapping.getTarget(), Optional.of(targetSchema));
		// Factory order is artifact link, then string list, then single string; with no default
		// entry at all, the single-string factory receives null.
		if (artifactLink.isPresent()){
			return RestConstantValueMapping.createWithArtifactLink(artifactLinkConverter.toRestArtifactLink(artifactLink.get()), values,
					fieldDescriptor, valueTransformation);
		}
		if (constantValues.isPresent()){
			return RestConstantValueMapping.createWithStrings(constantValues.orElse(null), values,
					fieldDescriptor, valueTransformation);
		}
		// Reached when the default entry holds a single string or when there is no default entry,
		// in which case this value is null.
		String defaultOrNullValue = getDefaultStringValue(constantMapping);
		
		return RestConstantValueMapping.createWithString(defaultOrNullValue, values, fieldDescriptor,
				valueTransformation);
	}

	public Optional<ConstantValueMapping> toConstantValueMappingModel(RestConstantValueMapping constantMapping,
			Schema targetSchema, InvertibleArtifactAndModelMappingConverter.ValidationMode validationMode,
			ArtifactRepositoryHandle handle, FieldDescriptor.Origin.EntityType entityType) {
		// Only the first target is used; any further targets are ignored.
		RestFieldDescriptor restTargetField = getSingleConstantMappingTarget(constantMapping);

		// Values are built before the target is resolved, so bad partition entries are reported
		// even when the target field cannot be found.
		List<ConstantValue> values = createConstantValues(constantMapping, handle);

		// An unresolved target yields an empty Optional, and in that case the value transformation
		// is never converted.
		return fieldDescriptorConverter
				.toServiceArtifactFieldDescriptorByIdentity(restTargetField, targetSchema, validationMode, entityType,
						"target").map(fd -> {
							ValueTransformation<?, ?> valueTransformation = valueTransformationConverter
									.toValueTransformation(constantMapping.getValueTransformation(), handle);
							return ConstantValueMapping.create(values, fd, valueTransformation);
						});
	}

	private RestPartitionConstantValue createRestPartitionConstantValue(ConstantValue value) {
		// Checks single value, then list, then artifact link; an entry carrying none of them
		// throws IllegalStateException.
		if (value.getValue().isPresent()) {
			return new RestPartitionConstantValue(value.getValue().get(), value.getCollectionPartitionId().get());
		} else if (value.getValues().isPresent()) {
			return new RestPartitionConstantValue(value.getValues().get(), value.getCollectionPartitionId().get());
		} else if (value.getArtifactLinkValue().isPresent()) {
			return new RestPartitionConstantValue(artifactLinkConverter.toRestArtifactLink(value.getArtifactLinkValue().get()),
					value.getCollectionPartitionId().get());
		} else {
			throw new IllegalStateException("Constant value is missing value");
		}
	}

	@Nullable
	private String getDefaultStringValue(ConstantValueMapping constantMapping) {
		return constantMapping.getValues().stream()

				.filter(hasPartitionId().negate()).findFirst().flatMap(ConstantValue::getValue).orElse(null);
	}
	
	private Optional<List<String>> getDefaultStringValues(ConstantValueMapping constantMapping) {
		return constantMapping.getValues().stream()

				.filter(hasPartitionId().negate()).findFirst().flatMap(ConstantValue::getValues);
	}
	
	private Optional<ArtifactLink> getDefaultArtifactValue(ConstantValueMapping constantMapping) {
		return constantMapping.getValues().stream()

				.filter(hasPartitionId().negate()).findFirst().flatMap(ConstantValue::getArtifactLinkValue);
	}

	private Predicate<ConstantValue> hasPartitionId() {
		return v -> v.getCollectionPartitionId().isPresent();
	}

	private List<ConstantValue> createConstantValues(RestConstantValueMapping constantMapping,
			ArtifactRepositoryHandle handle) {
		ImmutableList.Builder<ConstantValue> values = ImmutableList.builder();
		// At most one default entry is added, chosen in the order sourceValue, sourceValues,
		// artifactLinkValue; when all three are null the mapping has only partition entries.
		if (constantMapping.getSourceValue() != null) {
			values.add(ConstantValue.createWithString(Optional.empty(), constantMapping.getSourceValue()));
		} else if ((constantMapping.getSourceValues() != null)) {
			values.add(ConstantValue.createWithStrings(Optional.empty(), constantMapping.getSourceValues()));
		} else if ((constantMapping.getArtifactLinkValue() != null)) {
			values.add(ConstantValue.createWithArtifactLink(Optional.empty(), 
					artifactLinkConverter.toArtifactLink(constantMapping.getArtifactLinkValue(), handle)));
		}

		if (constantMapping.getValues() != null) {
			for (RestPartitionConstantValue restValue : constantMapping.getValues()) {
				values.add(createPartitionConstantValue(restValue, handle));
			}
		}
		return values.build();
	}

	private ConstantValue createPartitionConstantValue(RestPartitionConstantValue restValue,
			ArtifactRepositoryHandle handle) {
		// The partition id is checked before any value is read; values follow the same priority as
		// the default, and the artifact link is checked only as the last resort.
		String collectionPartitionId = WebServicePreconditions.validateNotNull(restValue.getCollectionPartitionId(),
				"Must provide a collectionPartitionId");
		if (restValue.getValue() != null) {
			return ConstantValue.createWithString(Optional.of(collectionPartitionId), restValue.getValue());
		} else if ((restValue.getValues() != null)) {
			return ConstantValue.createWithStrings(Optional.of(collectionPartitionId), restValue.getValues());
		} else {
			WebServicePreconditions.validateNotNull(restValue.getArtifactLinkValue(), "Must provide constantMapping value");
			return ConstantValue.createWithArtifactLink(Optional.of(collectionPartitionId), 
					artifactLinkConverter.toArtifactLink(restValue.getArtifactLinkValue(), handle));
		}
	}

	private RestFieldDescriptor getSingleConstantMappingTarget(RestConstantValueMapping constantMapping) {
		List<RestFieldDescriptor> targets = constantMapping.getTargets();
		// A null or empty target list, or a first target without an id, becomes a validation
		// exception built from ValidationStatus.
		if ((targets == null) || targets.isEmpty() || (targets.get(0).getId() == null)) {
			throw ValidationStatus.builder().add("Must provide constantMapping target.", new Object[0]).toException();
		}
		return targets.get(0);
	}
}
