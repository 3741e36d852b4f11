/*
 * Describes one joint configuration entity. It is an immutable value that pairs a repository
 * handle with a field descriptor, and the descriptor's type must be ArtifactLink or ContainerLink.
 * It also holds the ids of the collection partitions it uses. Instances come from the Lombok
 * builder's create() or from toBuilder(), which sends the values back through the same checked
 * setters. The annotated getters expose the id, label and references that the configuration layer
 * reads.
 */
package com.selvovo.hub.collection;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.configuration.annotations.Id;
import com.selvovo.hub.configuration.annotations.Label;
import com.selvovo.hub.configuration.annotations.References;
import com.selvovo.hub.configuration.change.EntityAction;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.fielddescriptor.FieldDescriptorPredicates;

import java.util.List;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

/**
 * Represent a simple type-specific artifact join
 */
@Builder(builderClassName = "ArtifactJointBuilder", buildMethodName = "create")
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@ToString
public class ArtifactJoint {

	/**
	 * Builder.Default gives each new joint a random UUID string unless the builder's id(...) is
	 * called, which toBuilder does so the existing id is kept.
	 */
	@lombok.Builder.Default
	@NonNull
	private final String id = UUID.randomUUID().toString();

	/**
	 * NonNull on these final fields makes the generated constructor throw NullPointerException
	 * when create() is called without a repository handle or field descriptor.
	 */
	@NonNull
	private final ArtifactRepositoryHandle repositoryHandle;

	@NonNull
	@Getter
	private final FieldDescriptor<?> fieldDescriptor;

	@NonNull
	private final List<String> collectionPartitionIds;

	@Id
	public String getId() {
		return id;
	}

	@Label
	public String getLabel() {
		return fieldDescriptor.getLabel();
	}

	@References(target = ArtifactRepository.class, targetDeleteConsequence = EntityAction.DELETE)
	public ArtifactRepositoryHandle getRepositoryHandle() {
		return repositoryHandle;
	}

	@References(target = CollectionPartition.class, targetDeleteConsequence = EntityAction.UPDATE, sourceDeleteConsequence = EntityAction.DELETE)
	public List<String> getCollectionPartitionIds() {
		return collectionPartitionIds;
	}

	public static class ArtifactJointBuilder {

		/**
		 * This field starts as an empty immutable list, so a joint built without calling
		 * collectionPartitionIds(...) holds no partition ids rather than null.
		 */
		private List<String> collectionPartitionIds = ImmutableList.of();

		/**
		 * Set the field descriptor to associate with this Joint
		 * 
		 * @param fd
		 *            the fieldDescriptor to associate
		 * @return this builder
		 */
		public ArtifactJointBuilder fieldDescriptor(FieldDescriptor<?> fd) {
			Preconditions.checkNotNull(fd, "must provide fieldDescriptor");
			// Any descriptor whose type matches neither link type is rejected with
			// IllegalArgumentException, and this check runs again whenever toBuilder copies a
			// joint.
			Preconditions.checkArgument(isArtifactOrContainerLinkField(fd), "fieldDescriptor must be of type ArtifactLink or ContainerLink");
			this.fieldDescriptor = fd;
			return this;
		}

		public ArtifactJointBuilder collectionPartitionIds(List<String> collectionPartitionIds) {
			Preconditions.checkNotNull(collectionPartitionIds, "must provide collectionPartitionIds");
			// The ids are copied into an ImmutableList, so later changes to the caller's list do
			// not reach the joint, and a list with null elements is rejected here.
			this.collectionPartitionIds = ImmutableList.copyOf(collectionPartitionIds);
			return this;
		}

		private boolean isArtifactOrContainerLinkField(FieldDescriptor<?> fd) {
			return FieldDescriptorPredicates.type(ArtifactLink.class).or(FieldDescriptorPredicates.type(ContainerLink.class))
					.test(fd);
		}

	}

	public ArtifactJointBuilder toBuilder() {
		return new ArtifactJointBuilder().id(id).repositoryHandle(repositoryHandle).fieldDescriptor(fieldDescriptor)
				.collectionPartitionIds(collectionPartitionIds);
	}

}
