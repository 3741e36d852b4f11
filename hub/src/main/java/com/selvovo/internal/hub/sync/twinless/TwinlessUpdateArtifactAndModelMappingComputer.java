/*
 * Computes the target collection's model mapping narrowed to field mappings whose sources are all
 * fields set by the twinless update's constant mappings. When the collection yields no mapping, a
 * ValidationException with a fixed message is raised.
 */
package com.selvovo.internal.hub.sync.twinless;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionArtifactAndModelMappingService;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.integration.TwinlessUpdate;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.ConstantValueMapping;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.Mapping;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class TwinlessUpdateArtifactAndModelMappingComputer {
	private final RepositoryCollectionArtifactAndModelMappingService repositoryCollectionArtifactEntityMappingModelService;

	@Inject
	TwinlessUpdateArtifactAndModelMappingComputer(
			RepositoryCollectionArtifactAndModelMappingService repositoryCollectionArtifactEntityMappingModelService) {
		this.repositoryCollectionArtifactEntityMappingModelService = repositoryCollectionArtifactEntityMappingModelService;
	}

	public ArtifactAndModelMapping computeEffectiveMappingToCollection(RepositoryCollection collection,
			TwinlessUpdate twinlessUpdate) {
		// The filtering happens only when a mapping is present; otherwise the exception supplier
		// is used.
		return repositoryCollectionArtifactEntityMappingModelService
				.getMappingFromModel(collection)
				.map(mapping -> mappingFilteredToFieldsUpdatedByTwinlessUpdate(mapping, twinlessUpdate))
				.orElseThrow(this::noMappingException);
	}

	private ArtifactAndModelMapping mappingFilteredToFieldsUpdatedByTwinlessUpdate(
			ArtifactAndModelMapping entityMapping, TwinlessUpdate twinlessUpdate) {
		// Collects the target field of each constant mapping. These are the fields the update
		// writes, and they act as the allowed sources.
		List<FieldDescriptor<?>> fieldsInTwinlessUpdate = twinlessUpdate.getConstantMappings().stream()
				.map(ConstantValueMapping::getTarget)
				.collect(Collectors.toList());
		// Hands the per-mapping predicate to createEffectiveMapping, together with the list of
		// fields computed once.
		return entityMapping.createEffectiveMapping(model -> sourcesInTwinlessUpdate(model, fieldsInTwinlessUpdate));
	}

	private boolean sourcesInTwinlessUpdate(Mapping mappingModel, List<FieldDescriptor<?>> fieldsInTwinlessUpdate) {
		// Any mapping that is not a FieldMapping fails the predicate.
		if (!FieldMapping.class.isInstance(mappingModel)) {
			return false;
		}
		// With constant mappings targeting status and priority, a mapping with sources [status]
		// passes while [status, owner] fails. allMatch is true on an empty stream, so a field
		// mapping with no sources passes.
		return FieldMapping.class.cast(mappingModel).getSources().stream().allMatch(fieldsInTwinlessUpdate::contains);
	}

	/**
	 * Used as the exception supplier for orElseThrow when the collection has no mapping.
	 */
	private ValidationException noMappingException() {
		throw ValidationStatus.builder().add("Cannot apply twinless update because no mapping was found.")
				.toException();
	}

}
