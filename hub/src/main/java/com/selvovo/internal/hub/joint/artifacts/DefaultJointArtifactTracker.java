/*
 * Records, for one artifact, which other artifacts it reaches through its collection's joint
 * fields. It resolves each joint's field in the artifact's schema and reads the link value from
 * the artifact. It then stores the deduplicated target handles against the artifact's handle for
 * the integration, which is the data the event service later walks in reverse.
 */
package com.selvovo.internal.hub.joint.artifacts;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.joint.artifacts.JointArtifactStorageService;
import com.selvovo.hub.joint.artifacts.JointArtifactTracker;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Service in charge of tracking {@link com.selvovo.hub.collection.ArtifactJoint} {@link Artifact}s.
 */
@Component
class DefaultJointArtifactTracker implements JointArtifactTracker {

	private final ArtifactJointFieldResolver artifactJointFieldResolver;
	private final JointArtifactStorageService jointArtifactStorageService;

	@Inject
	DefaultJointArtifactTracker(ArtifactJointFieldResolver artifactJointFieldResolver,
								JointArtifactStorageService jointArtifactStorageService) {
		this.artifactJointFieldResolver = artifactJointFieldResolver;
		this.jointArtifactStorageService = jointArtifactStorageService;
	}

	/**
	 * Will get the {@link com.selvovo.hub.collection.ArtifactJoint} {@link com.selvovo.artifacts.Artifact}s that are linked to the provide artifact and store them.
	 */
	@Override
	public void trackJointArtifacts(Integration integration, RepositoryCollection collectionOfArtifact,
									Artifact artifact) {

		List<Field<?>> fields = artifactJointFieldResolver.getFieldsUsedInArtifactJoint(collectionOfArtifact, artifact);
		List<ArtifactHandle> jointArtifactHandles = getArtifactHandlesFromFields(artifact, fields);
		// An empty list is still passed to store when no joint field holds a link.
		jointArtifactStorageService.store(integration, artifact.toHandle(), jointArtifactHandles);
	}

	/**
	 * Fields that are not links or have no value contribute nothing; two fields pointing at the
	 * same artifact yield one handle, kept in first-seen order.
	 */
	private List<ArtifactHandle> getArtifactHandlesFromFields(Artifact artifact, List<Field<?>> fields) {
		return fields.stream()
				.map(f -> getArtifactHandleFromField(artifact, f)).flatMap(Optional::stream)
				.distinct()
				.collect(Collectors.toList());
	}

	/**
	 * Only ArtifactLink and ContainerLink field types are read, by their target; any other type,
	 * or a null attribute, gives empty.
	 */
	private Optional<ArtifactHandle> getArtifactHandleFromField(Artifact artifact, Field<?> field) {
		if (ArtifactLink.class.equals(field.getType())) {
			return Optional.ofNullable(artifact.getAttribute(castField(field, ArtifactLink.class)))
					.map(ArtifactLink::getTarget);
		}

		if (ContainerLink.class.equals(field.getType())) {
			return Optional.ofNullable(artifact.getAttribute(castField(field, ContainerLink.class)))
					.map(ContainerLink::getTarget);
		}

		return Optional.empty();
	}

	/**
	 * Narrows the wildcard field to the given type by wrapping it in a single-element iterable and
	 * taking its first field of that type; callers have already compared the field type.
	 */
	@SuppressWarnings("unchecked")
	private <T> Field<T> castField(Field<?> field, Class<T> clazz) {
		return FieldIterable.from(ImmutableList.<Field<?>>of(field)).type(clazz).firstFieldChecked();
	}
}
