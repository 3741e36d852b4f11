/*
 * Converts container links between their service forms (ContainerAttribute lists or a
 * field-to-links multimap) and RestContainerLink objects. Going to REST, each link is marshalled
 * as an entity, paired with its converted field descriptor, and given its target handle when it
 * has one. Going back, all links share one collection partition: its artifact service is used to
 * marshal each link, and its repository handle is used to resolve targets. The field descriptor
 * comes from an optional provider, or else from the partition's artifact schema, where it must
 * describe ContainerLink values.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Multimap;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ContainerLinkBuilder;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.artifacts.schema.CollectionPartitionSchemaService;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.fielddescriptor.FieldDescriptorPredicates;
import com.selvovo.hub.integration.route.ContainerAttribute;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.services.rest.EntityMarshaller;
import com.selvovo.services.rest.model.RestContainerLink;
import com.selvovo.services.rest.model.RestEntity;
import com.selvovo.services.rest.model.RestFieldDescriptor;
import com.selvovo.services.rest.model.converters.OptionsStrategy;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class ContainerLinkConverter {

	private final EntityMarshaller entityMarshaller;
	private final FieldDescriptorConverter fieldDescriptorConverter;
	private final ArtifactServiceLocator artifactServiceLocator;
	private final CollectionPartitionService collectionPartitionService;
	private final ArtifactHandleConverter handleConverter;
	private final CollectionPartitionSchemaService collectionPartitionSchemaService;

	@Inject
	ContainerLinkConverter(EntityMarshaller entityMarshaller, FieldDescriptorConverter fieldDescriptorConverter,
			ArtifactServiceLocator artifactServiceLocator, CollectionPartitionService collectionPartitionService,
			ArtifactHandleConverter handleConverter, CollectionPartitionSchemaService collectionPartitionSchemaService) {
		this.entityMarshaller = entityMarshaller;
		this.fieldDescriptorConverter = fieldDescriptorConverter;
		this.artifactServiceLocator = artifactServiceLocator;
		this.collectionPartitionService = collectionPartitionService;
		this.handleConverter = handleConverter;
		this.collectionPartitionSchemaService = collectionPartitionSchemaService;
	}

	public List<RestContainerLink> toRest(List<ContainerAttribute> containerAttributes) {
		// Each attribute's field descriptor is converted on its own, even when several attributes
		// share a field.
		return containerAttributes.stream()
				.map(attribute -> toRestContainerLink(attribute.getContainerLink(), attribute.getField()))
				.collect(Collectors.toList());
	}

	public List<RestContainerLink> toRest(Multimap<Field<?>, ContainerLink> fieldContainerLinkMap) {
		Set<Field<?>> fields = fieldContainerLinkMap.keySet();
		// Each field's descriptor is converted once and reused for every link under that key;
		// output order follows the key set and then each key's collection.
		return fields.stream().flatMap(field -> {
			RestFieldDescriptor restField = fieldDescriptorConverter
					.toRestModelFieldDescriptor(FieldDescriptor.from(field));
			return fieldContainerLinkMap.get(field).stream().map(link -> toRestContainerLink(link, restField));
		}).collect(Collectors.toList());
	}

	public List<ContainerAttribute> toService(@Nullable List<RestContainerLink> restContainerLinks,
			String collectionPartitionId, Optional<ContainerRoutingFieldDescriptorProvider> fieldDescriptorProvider) {
		// Null or empty input returns an empty immutable list without looking up the partition, so
		// an unknown partition id is not noticed in that case.
		if (restContainerLinks == null || restContainerLinks.isEmpty()) {
			return ImmutableList.of();
		}

		// The partition and its artifact service are looked up once and shared by every link in
		// the list.
		CollectionPartition partition = collectionPartitionService.retrieve(collectionPartitionId);
		ArtifactService artifactService = artifactServiceLocator.getArtifactService(partition.getRepositoryHandle());

		return restContainerLinks.stream()
				.map(rest -> toContainerAttribute(rest, partition, artifactService, fieldDescriptorProvider))
				.collect(ImmutableList.toImmutableList());
	}

	private RestContainerLink toRestContainerLink(ContainerLink containerLink, FieldDescriptor<?> fieldDescriptor) {
		RestFieldDescriptor field = fieldDescriptorConverter.toRestModelFieldDescriptor(fieldDescriptor);
		return toRestContainerLink(containerLink, field);
	}

	private RestContainerLink toRestContainerLink(ContainerLink containerLink, RestFieldDescriptor field) {
		RestContainerLink rest = new RestContainerLink();
		rest.setField(field);

		// Links are marshalled without options, and a target is set only when the link has one.
		rest.setContainerLink(entityMarshaller.toRestEntity(containerLink, OptionsStrategy.withoutOptions()));
		getAndConvertTarget(containerLink).ifPresent(rest::setTarget);
		return rest;
	}

	private Optional<RestEntity> getAndConvertTarget(ContainerLink containerLink) {
		return Optional.ofNullable(containerLink.getTarget())
				.map(handleConverter::toRestArtifactHandle);
	}

	private ContainerAttribute toContainerAttribute(RestContainerLink restContainerLink, CollectionPartition partition,
			ArtifactService artifactService, Optional<ContainerRoutingFieldDescriptorProvider> fieldDescriptorProvider) {
		ContainerLink containerLink = toContainerLink(restContainerLink, partition, artifactService);

		// A present provider supplies the descriptor; otherwise orElseGet invokes the supplier, so
		// the partition schema is loaded only in that case, once for each link.
		FieldDescriptor<ContainerLink> fieldDescriptor = fieldDescriptorProvider
				.map(provider -> provider.getContainerLinkFieldDescriptor(restContainerLink, partition))
				.orElseGet(getFieldDescriptorFromSchema(restContainerLink, partition));

		return new ContainerAttribute(fieldDescriptor, containerLink);
	}

	private FieldDescriptor<ContainerLink> toFieldDescriptor(RestFieldDescriptor restFieldDescriptor, Schema schema) {
		FieldDescriptor<?> fieldDescriptor = fieldDescriptorConverter
				.toServiceModelFieldDescriptorByResolution(restFieldDescriptor, schema);
		// checkState throws IllegalStateException when the resolved field does not describe
		// ContainerLink values, which is what makes the unchecked cast below hold.
		Preconditions.checkState(FieldDescriptorPredicates.type(ContainerLink.class).test(fieldDescriptor));
		return (FieldDescriptor<ContainerLink>) fieldDescriptor;
	}

	private Supplier<FieldDescriptor<ContainerLink>> getFieldDescriptorFromSchema(
			RestContainerLink restContainerLink, CollectionPartition partition) {
		return () -> {
			Schema schema = collectionPartitionSchemaService.getArtifactSchema(partition);
			return toFieldDescriptor(restContainerLink.getField(), schema);
		};
	}

	private ContainerLink toContainerLink(RestContainerLink restContainerLink, CollectionPartition partition,
			ArtifactService artifactService) {
		ContainerLinkBuilder builder = ContainerLink.newBuilder();
		// REST properties are marshalled into the builder using the partition's artifact service
		// before the target is added.
		entityMarshaller.marshalToMutableEntity(restContainerLink.getContainerLink(), builder, artifactService);

		getAndConvertTarget(restContainerLink, partition.getRepositoryHandle()).ifPresent(builder::target);

		return builder.create();
	}

	private Optional<ArtifactHandle> getAndConvertTarget(RestContainerLink restContainerLink,
			ArtifactRepositoryHandle repositoryHandle) {
		// A null REST target leaves the builder without a target; a present one is resolved
		// against the partition's repository handle.
		return Optional.ofNullable(restContainerLink.getTarget())
				.map(handle -> handleConverter.toArtifactHandle(handle, repositoryHandle));
	}

}
