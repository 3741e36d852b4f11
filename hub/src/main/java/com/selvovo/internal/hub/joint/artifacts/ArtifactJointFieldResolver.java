/*
 * Turns each artifact joint configured on a collection into the concrete schema field of a given
 * artifact. For each joint it retrieves the joint, takes its field descriptor and resolves that
 * descriptor within the artifact.
 */
package com.selvovo.internal.hub.joint.artifacts;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.collection.ArtifactJoint;
import com.selvovo.hub.collection.ArtifactJointService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Class responsible for resolving the {@link FieldDescriptor}s associated to an {@link ArtifactJoint} to the corresponding {@link Field}s based on a provided {@link com.selvovo.artifacts.Artifact}.
 */
@Component
class ArtifactJointFieldResolver {
	private final ArtifactJointService artifactJointService;

	@Inject
	ArtifactJointFieldResolver(ArtifactJointService artifactJointService) {
		this.artifactJointService = artifactJointService;
	}

	/**
	 * The result keeps the order of the collection's joint ids, with one field per joint; a single
	 * unresolvable descriptor fails the whole call.
	 */
	List<Field<?>> getFieldsUsedInArtifactJoint(RepositoryCollection collection, Artifact artifact) {
		return collection.getArtifactJointIds().stream().map(artifactJointService::retrieve)
				.map(ArtifactJoint::getFieldDescriptor)
				.map(fd -> resolveField(artifact, fd))
				.collect(Collectors.toList());
	}

	private <T> Field<T> resolveField(Artifact artifact, FieldDescriptor<T> fieldDescriptor) {
		Optional<Field<T>> field = fieldDescriptor.resolveWithin(artifact);

		// Throws IllegalStateException naming the descriptor, the artifact handle and the schema
		// when the artifact's schema lacks the field. The message is formatted even when
		// resolution succeeds.
		Preconditions.checkState(field.isPresent(),
				MessageFormat.format(
						"FieldDescriptor {0} cannot be resolved within artifact {1} schema. Schema: {2}",
						fieldDescriptor.logIdentity(), artifact.toHandle().getDisplayString(),
						artifact.getSchema())
		);

		return field.get();

	}
}
