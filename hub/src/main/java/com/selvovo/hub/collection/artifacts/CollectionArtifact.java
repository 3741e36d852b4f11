/*
 * Represents a source artifact as seen by a repository collection, where a field descriptor may
 * point either at the source itself or at an artifact joint. A descriptor's origin carries an
 * optional joint id. An empty id routes the lookup to the source artifact; a present id routes it
 * to a joint artifact. Joint artifacts are fetched lazily from the joint artifact provider and
 * cached per joint id for the life of the instance. When a joint yields no artifact, schema
 * questions fall back to the joint's configured schema from the schema service.
 */
package com.selvovo.hub.collection.artifacts;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.collection.ArtifactJointService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.artifacts.schema.ArtifactJointSchemaService;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.eclipse.jdt.annotation.Nullable;

public class CollectionArtifact {

	/**
	 * Values are Optional so that a joint that yields no artifact is cached as empty and is not
	 * requested again.
	 */
	private final Map<String, Optional<Artifact>> jointArtifactsByArtifactJointId = new HashMap<>();
	private final JointArtifactProvider jointArtifactProvider;
	private final ArtifactJointService artifactJointService;
	private final ArtifactJointSchemaService artifactJointSchemaService;
	private final RepositoryCollection collection;
	private final Artifact sourceArtifact;

	CollectionArtifact(JointArtifactProvider jointArtifactProvider, ArtifactJointService artifactJointService,
			ArtifactJointSchemaService artifactJointSchemaService, @NonNull RepositoryCollection collection,
			@NonNull Artifact sourceArtifact) {
		this.jointArtifactProvider = jointArtifactProvider;
		this.artifactJointService = artifactJointService;
		this.artifactJointSchemaService = artifactJointSchemaService;
		this.collection = collection;
		this.sourceArtifact = sourceArtifact;
	}

	@Nullable
	public <T> T getAttribute(FieldDescriptor<T> fieldDescriptor) {
		// A joint id that the collection does not use raises IllegalArgumentException. A joint
		// that yields no artifact gives null. A descriptor that does not resolve in the chosen
		// artifact raises IllegalArgumentException from getFieldChecked.
		Optional<String> artifactJointId = getArtifactJointId(fieldDescriptor);
		if (artifactJointId.isPresent()) {
			return getJointArtifact(artifactJointId.get())
					.map(a -> getAttributeFromArtifact(a, fieldDescriptor))
					.orElse(null);
		}

		return getAttributeFromArtifact(sourceArtifact, fieldDescriptor);
	}

	public boolean isFieldApplicable(FieldDescriptor<?> fieldDescriptor) {
		Optional<String> artifactJointId = getArtifactJointId(fieldDescriptor);
		if (artifactJointId.isPresent()) {
			// we are asking about a joint field
			if (!collection.getArtifactJointIds().contains(artifactJointId.get())) {
				// collection does not have access to this joint. This is a
				// distinct case from having the joint but not having a mapping
				// for the given descriptor.
				return false;
			}

			// Resolving against a schema rather than the joint artifact lets this answer even when
			// the joint yields no artifact; getSchemaWithField may still trigger the joint
			// retrieval.
			return fieldDescriptor.resolveWithin(getSchemaWithField(fieldDescriptor)).isPresent();
		}

		// Source-origin descriptors are checked directly against the source artifact.
		return fieldDescriptor.resolveWithin(sourceArtifact).isPresent();
	}

	public Schema getSchemaWithField(FieldDescriptor<?> fieldDescriptor) {
		Optional<String> artifactJointId = getArtifactJointId(fieldDescriptor);
		if (artifactJointId.isPresent()) {
			// The retrieved joint artifact's own schema is preferred, and the joint's configured
			// schema is only built when no artifact is available.
			return getArtifactWithField(fieldDescriptor).map(Entity::getSchema).orElseGet(
					() -> getArtifactJointSchema(artifactJointId.get()));
		}

		return sourceArtifact.getSchema();
	}

	public List<Schema> getAllSchemas() {
		// Yields one schema per joint id in the collection's order, fetching each joint artifact
		// through the cache. For joints a and b the result is [source schema, schema of a, schema
		// of b].
		List<Schema> artifactJointSchemas = collection.getArtifactJointIds().stream().map(id -> getJointArtifact(id)
				.map(Entity::getSchema).orElseGet(() -> getArtifactJointSchema(id))).collect(Collectors.toList());

		return ImmutableList.<Schema> builder().add(sourceArtifact.getSchema()).addAll(artifactJointSchemas).build();
	}

	public Optional<Artifact> getArtifactWithField(FieldDescriptor<?> fieldDescriptor) {
		// Empty only for a joint-origin descriptor whose joint yields no artifact; source-origin
		// descriptors always get the source artifact.
		return getArtifactJointId(fieldDescriptor).map(this::getJointArtifact).orElse(Optional.of(sourceArtifact));
	}

	private Schema getArtifactJointSchema(String artifactJointId) {
		return artifactJointSchemaService
				.getArtifactSchema(artifactJointService.retrieve(artifactJointId));
	}

	private Optional<String> getArtifactJointId(FieldDescriptor<?> fieldDescriptor) {
		return fieldDescriptor.getOrigin().getEntityLocation().getJointId();
	}

	@Nullable
	private <T> T getAttributeFromArtifact(Artifact artifact, FieldDescriptor<T> fieldDescriptor) {
		return artifact.getAttribute(getFieldChecked(artifact, fieldDescriptor));
	}

	private <T> Field<T> getFieldChecked(Artifact artifact, FieldDescriptor<T> fieldDescriptor) {
		Optional<Field<T>> field = fieldDescriptor.resolveWithin(artifact);
		// On failure the message lists the log identity of every field in the artifact's schema,
		// to show what the descriptor could have matched.
		Preconditions
				.checkArgument(
						field.isPresent(),
						"Only fields from the associated schema are accepted. %s was not found in schema %s",
						fieldDescriptor.logIdentity(),
						artifact.getSchema().getFields().stream().map(f -> f.logIdentity()).collect(Collectors.toList()));
		return field.get();
	}

	private Optional<Artifact> getJointArtifact(String artifactJointId) {
		// The membership check runs before the cache, so ids outside the collection are never
		// stored and always throw.
		Preconditions
				.checkArgument(
						collection.getArtifactJointIds().contains(artifactJointId),
						"FieldDescriptor origin is not valid for this artifact. Artifact joint %s is not used by collection %s",
						artifactJointId, collection.getId());

		// Synchronized such that the artifact is guaranteed to be retrieved only
		// once during the life of the CollectionArtifact.
		synchronized (jointArtifactsByArtifactJointId) {
			if (!jointArtifactsByArtifactJointId.containsKey(artifactJointId)) {
				// The provider call runs while the lock is held, so a concurrent request for a
				// different joint waits for this retrieval to finish.
				jointArtifactsByArtifactJointId.put(artifactJointId,
						jointArtifactProvider.retrieveJointArtifactOnlyIncludingMappedFields(sourceArtifact, artifactJointId));
			}
			return jointArtifactsByArtifactJointId.get(artifactJointId);
		}
	}

	public RepositoryCollection getCollection() {
		return collection;
	}

	public Artifact getSourceArtifact() {
		return sourceArtifact;
	}

}
