/*
 * Retrieves the artifact that a source artifact points to through an artifact union, loaded with
 * only the fields its enclosing collection maps from that union. The union's field descriptor is
 * resolved within the source artifact and read as an artifact link or, failing that type test, a
 * container link. The link's target handle is fetched from the union's repository with a profile
 * limited to the mapped value types. The fetched artifact is kept only if it lies in one of the
 * union's partitions; otherwise the result is empty and the reason is logged at debug level.
 */
package com.selvovo.internal.services.collection;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.partial.ArtifactProfile;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.collection.ArtifactJoint;
import com.selvovo.hub.collection.ArtifactJointService;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.artifacts.CollectionPartitionArtifactService;
import com.selvovo.hub.collection.artifacts.JointArtifactProvider;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.fielddescriptor.FieldDescriptorPredicates;
import com.selvovo.hub.formatter.ValueFormatterService;
import com.selvovo.hub.repository.artifact.ArtifactProfileProvider;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.type.ValueType;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
class DefaultJointArtifactProvider implements JointArtifactProvider {

	private final Logger logger = LoggerFactory.getLogger(DefaultJointArtifactProvider.class);

	private final ArtifactJointService artifactJointService;
	private final RepositoryCollectionMappingFieldDescriptorProvider repositoryCollectionMappingFieldDescriptorProvider;
	private final ArtifactProfileProvider artifactProfileProvider;
	private final ArtifactServiceLocator artifactServiceLocator;
	private final CollectionPartitionService collectionPartitionService;
	/**
	 * The Provider defers obtaining the partition artifact service until a membership check needs
	 * it; get is called once per partition tested.
	 */
	private final Provider<CollectionPartitionArtifactService> collectionPartitionArtifactService;
	private final ValueFormatterService valueFormatterService;
	private final LabelProvider labelProvider;

	@Inject
	DefaultJointArtifactProvider(
			ArtifactJointService artifactJointService,
			RepositoryCollectionMappingFieldDescriptorProvider repositoryCollectionMappingFieldDescriptorProvider,
			ArtifactProfileProvider artifactProfileProvider,
			ArtifactServiceLocator artifactServiceLocator,
			CollectionPartitionService collectionPartitionService,
			Provider<CollectionPartitionArtifactService> collectionPartitionArtifactService,
			ValueFormatterService valueFormatterService,
			LabelProvider labelProvider) {
		this.artifactJointService = artifactJointService;
		this.repositoryCollectionMappingFieldDescriptorProvider = repositoryCollectionMappingFieldDescriptorProvider;
		this.artifactProfileProvider = artifactProfileProvider;
		this.artifactServiceLocator = artifactServiceLocator;
		this.collectionPartitionService = collectionPartitionService;
		this.collectionPartitionArtifactService = collectionPartitionArtifactService;
		this.valueFormatterService = valueFormatterService;
		this.labelProvider = labelProvider;
	}

	public Optional<Artifact> retrieveJointArtifactOnlyIncludingMappedFields(
			Artifact sourceArtifact,
			String artifactJointId) {
		ArtifactJoint artifactJoint = artifactJointService.retrieve(artifactJointId);
		Optional<ArtifactHandle> jointArtifactHandle = getJointArtifactHandle(sourceArtifact, artifactJoint);
		// A source with no link value gives an empty result without any fetch; the filter runs
		// only on a retrieved artifact.
		return jointArtifactHandle
				.map(handle -> retrieveArtifactWithMappedFields(handle, artifactJoint))
				.filter(artifact -> {
					// Membership is judged on the fetched artifact, which carries only the mapped
					// fields.
					if (!artifactIsInArtifactJoint(artifact, artifactJoint)) {
						logger.debug(
								"Artifact union \"{}\" for artifact \"{}\" is being treated as empty because the linked artifact \"{}\" does not belong to any of the projects/types configured within the union.",
								labelProvider.getLabel(artifactJoint),
								valueFormatterService.format(sourceArtifact),
								valueFormatterService.format(artifact));
						return false;
					}
					return true;
				});
	}

	private Optional<ArtifactHandle> getJointArtifactHandle(
			Artifact sourceArtifact,
			ArtifactJoint artifactJoint) {
		FieldDescriptor<?> fieldDescriptor = artifactJoint.getFieldDescriptor();
		// flatMap with Optional::of leaves the value unchanged and only fixes the element type.
		Optional<Field<?>> field = fieldDescriptor.<Field<?>> resolveWithin(sourceArtifact).flatMap(Optional::of);
		if (!field.isPresent()) {
			// A descriptor that cannot be resolved means the union is misconfigured, so this
			// throws instead of returning empty.
			throw createInvalidFieldException(fieldDescriptor, sourceArtifact);
		}
		// Chosen by the descriptor's type; anything not typed as an artifact link takes the
		// container-link path, where castField narrows it.
		if (FieldDescriptorPredicates.type(ArtifactLink.class).test(fieldDescriptor)) {
			Field<ArtifactLink> linkField = castField(field.get(), ArtifactLink.class);
			return Optional.ofNullable(sourceArtifact.getAttribute(linkField)).map(ArtifactLink::getTarget);
		}
		Field<ContainerLink> linkField = castField(field.get(), ContainerLink.class);
		// Unlike an artifact link, a present container link must carry a handle target, otherwise
		// getTargetChecked throws.
		return Optional.ofNullable(sourceArtifact.getAttribute(linkField))
				.map(c -> getTargetChecked(linkField, c));
	}

	private ArtifactHandle getTargetChecked(Field<?> field, ContainerLink containerLink) {
		ArtifactHandle target = containerLink.getTarget();
		// A container link without a handle cannot be followed to an artifact, so this is a
		// validation error rather than an empty result.
		if (target == null) {
			throw ValidationStatus
					.builder()
					.add(
							"Field \"{0}\" is not valid for an artifact union. Container fields must contain artifact handle backed container links.",
							field.logIdentity())
					.toException();
		}
		return target;
	}

	private RuntimeException createInvalidFieldException(
			FieldDescriptor<?> fieldDescriptor,
			Artifact sourceArtifact) {
		return ValidationStatus
				.builder()
				.add(
						"The artifact union configuration is invalid. Could not resolve field \"{0}\" within artifact \"{1}\".",
						fieldDescriptor.logIdentity(),
						valueFormatterService.format(sourceArtifact))
				.toException();
	}

	private <T> Field<T> castField(Field<?> field, Class<T> type) {
		// Narrows the field by running a one-element list through FieldIterable's type filter
		// instead of an unchecked cast.
		return FieldIterable.from(ImmutableList.of(field)).type(type).firstFieldChecked();
	}

	private Artifact retrieveArtifactWithMappedFields(ArtifactHandle handle, ArtifactJoint artifactJoint) {
		// Both the profile and the artifact service come from the union's repository, not the
		// source artifact's.
		ArtifactRepositoryHandle repositoryHandle = artifactJoint.getRepositoryHandle();
		List<ValueType<?>> mappedFieldTypes = getMappedFieldTypes(artifactJoint.getId());
		ArtifactProfile profile = artifactProfileProvider.createProfileOnlyIncludingTypes(
				repositoryHandle,
				mappedFieldTypes);
		return artifactServiceLocator.getArtifactService(repositoryHandle).retrieveArtifact(handle, profile);
	}

	private boolean artifactIsInArtifactJoint(Artifact artifact, ArtifactJoint artifactJoint) {
		// anyMatch stops at the first partition that contains the artifact; a union with no
		// partition ids yields false, so its linked artifacts are always treated as empty.
		return artifactJoint
				.getCollectionPartitionIds()
				.stream()
				.map(collectionPartitionService::retrieve)
				.anyMatch(p -> collectionPartitionArtifactService.get().inPartition(p, artifact));
	}

	private List<ValueType<?>> getMappedFieldTypes(String artifactJointId) {
		// The field mapping is defined on the collection enclosing the union, so that collection
		// is looked up first.
		RepositoryCollection collection = artifactJointService.findEnclosingCollection(artifactJointId);
		// Keeps descriptors that originate from this union and drops duplicate value types: two
		// mapped fields of the same type add that type once.
		return repositoryCollectionMappingFieldDescriptorProvider
				.retrieveMappedCollectionFieldDescriptors(collection)
				.stream()
				.filter(f -> isFromArtifactJoint(f, artifactJointId))
				.map(FieldDescriptor::getValueType)
				.distinct()
				.collect(Collectors.toList());
	}

	private boolean isFromArtifactJoint(FieldDescriptor<?> fieldDescriptor, String artifactJointId) {
		// A descriptor whose origin has no joint id, or another union's id, is excluded.
		return fieldDescriptor.getOrigin().getEntityLocation().getJointId().filter(artifactJointId::equals).isPresent();
	}

}
