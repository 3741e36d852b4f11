/*
 * Collects the field descriptors a repository collection takes part in through its mappings. The
 * mapping ids stored on the collection are resolved one by one through the injected mapping
 * service, the to-model list and the from-model list separately. For mappings into the model the
 * field mappings' sources are taken; for mappings out of the model their targets are taken,
 * followed by the target of each constant-value mapping. The per-mapping lists are flattened in
 * mapping order and joined, to-model descriptors first, into one immutable list.
 */
package com.selvovo.internal.services.collection;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.ArtifactAndModelMappingService;
import com.selvovo.hub.mapping.ConstantValueMapping;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.MappingDirection;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class RepositoryCollectionMappingFieldDescriptorProvider {

	private final ArtifactAndModelMappingService artifactEntityMappingModelService;

	@Inject
	RepositoryCollectionMappingFieldDescriptorProvider(ArtifactAndModelMappingService artifactEntityMappingModelService) {
		this.artifactEntityMappingModelService = checkNotNull(artifactEntityMappingModelService);
	}

	/**
	 * Duplicates are kept: a field used by two mappings appears once for each use, and an empty id
	 * list on either side simply contributes nothing.
	 */
	public List<FieldDescriptor<?>> retrieveMappedCollectionFieldDescriptors(RepositoryCollection collection) {
		List<ArtifactAndModelMapping> mappingsToModel = retrieveMappings(collection.getMappingToModelIds());
		List<ArtifactAndModelMapping> mappingsFromModel = retrieveMappings(collection.getMappingFromModelIds());

		return getCollectionFieldDescriptors(mappingsToModel, mappingsFromModel);
	}

	private List<ArtifactAndModelMapping> retrieveMappings(List<String> mappingIds) {
		// Keeps the order of the ids and makes one call to the mapping service for each id.
		return mappingIds.stream().map(artifactEntityMappingModelService::retrieve).collect(Collectors.toList());
	}

	private List<FieldDescriptor<?>> getCollectionFieldDescriptors(List<ArtifactAndModelMapping> mappingsToModel,
			List<ArtifactAndModelMapping> mappingsFromModel) {
		return ImmutableList.<FieldDescriptor<?>>builder()
				.addAll(getCollectionFieldDescriptors(mappingsToModel, MappingDirection.COLLECTION_TO_MODEL))
				.addAll(
						getCollectionFieldDescriptors(mappingsFromModel,
								MappingDirection.MODEL_TO_COLLECTION)).build();
	}

	private List<FieldDescriptor<?>> getCollectionFieldDescriptors(List<ArtifactAndModelMapping> entityMappings,
			MappingDirection mappingDirection) {
		return entityMappings.stream()
				.map(entityMapping -> getCollectionFieldDescriptors(entityMapping, mappingDirection))
				.flatMap(Collection::stream)
				.collect(Collectors.toList());

	}

	private List<FieldDescriptor<?>> getCollectionFieldDescriptors(ArtifactAndModelMapping entityMapping,
			MappingDirection mappingDirection) {

		ImmutableList.Builder<FieldDescriptor<?>> fieldDescriptors = ImmutableList.<FieldDescriptor<?>>builder();

		entityMapping.getArtifactMappings().getFieldMappings().stream()
				.map(fieldMapping -> getCollectionFieldDescriptors(fieldMapping, mappingDirection))
				.flatMap(Collection::stream)
				.forEach(fieldDescriptors::add);

		// Constant mappings contribute only in this direction, and only their target descriptor;
		// for COLLECTION_TO_MODEL the list holds field-mapping sources alone.
		if (mappingDirection == MappingDirection.MODEL_TO_COLLECTION) {
			entityMapping.getArtifactMappings().getConstantMappings().stream()
					.map(ConstantValueMapping::getTarget)
					.forEach(fieldDescriptors::add);
		}

		return fieldDescriptors.build();
	}

	@SuppressWarnings("unchecked")
	private List<FieldDescriptor<?>> getCollectionFieldDescriptors(FieldMapping fieldMapping,
			MappingDirection mappingDirection) {
		// Any direction other than COLLECTION_TO_MODEL falls to the targets. A field mapping with
		// two sources and one target yields both sources when read into the model, and the single
		// target when read out of it.
		return mappingDirection == MappingDirection.COLLECTION_TO_MODEL
				? fieldMapping.getSources()
				: fieldMapping.getTargets();
	}
}
