/*
 * Resolves artifact, test step and worklog schemas for a repository collection, mostly by
 * delegating to the schema of the collection's exemplar partition. Test step schemas go through
 * computeSchemaBasedOnOrigin. It asks SchemaOriginComputer where the collection's test step field
 * comes from, and reads the schema from an artifact joint when that origin names a joint id,
 * otherwise from the exemplar partition. The "Base" test step methods skip that origin check. A
 * missing exemplar partition surfaces as ArtifactSchemaUnavailableException.
 */
package com.selvovo.internal.hub.collection.schema;

import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.collection.ArtifactJoint;
import com.selvovo.hub.collection.ArtifactJointService;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.artifacts.schema.ArtifactJointSchemaService;
import com.selvovo.hub.collection.artifacts.schema.ArtifactSchemaUnavailableException;
import com.selvovo.hub.collection.artifacts.schema.CollectionPartitionSchemaService;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;

import java.util.Optional;
import java.util.function.Function;

import javax.inject.Inject;

import lombok.NonNull;

import org.springframework.stereotype.Component;

@Component
class RepositoryCollectionExemplarSchemaService {

	private final CollectionPartitionService collectionPartitionService;
	private final CollectionPartitionSchemaService collectionPartitionSchemaService;
	private final ArtifactJointService artifactJointService;
	private final ArtifactJointSchemaService artifactJointSchemaService;
	/**
	 * Used only to pick between joint-based and partition-based test step schemas.
	 */
	private final SchemaOriginComputer schemaOriginComputer;

	@Inject
	RepositoryCollectionExemplarSchemaService(CollectionPartitionService hubSideCollectionService,
			CollectionPartitionSchemaService collectionPartitionSchemaService,
			ArtifactJointService artifactJointService, ArtifactJointSchemaService artifactJointSchemaService,
			SchemaOriginComputer schemaOriginComputer) {
		this.collectionPartitionService = hubSideCollectionService;
		this.collectionPartitionSchemaService = collectionPartitionSchemaService;
		this.artifactJointService = artifactJointService;
		this.artifactJointSchemaService = artifactJointSchemaService;
		this.schemaOriginComputer = schemaOriginComputer;
	}

	/**
	 * The artifact schema is not optional and always comes from the exemplar partition, whatever
	 * the test step origin.
	 */
	public Schema getArtifactSchema(RepositoryCollection repositoryCollection) throws ArtifactSchemaUnavailableException {
		return collectionPartitionSchemaService.getArtifactSchema(exemplarPartition(repositoryCollection));
	}

	public Optional<Schema> getArtifactCreationSchema(RepositoryCollection repositoryCollection) throws ArtifactSchemaUnavailableException {
		return collectionPartitionSchemaService.getArtifactCreationSchema(exemplarPartition(repositoryCollection));
	}

	/**
	 * Origin-aware: the schema may come from an artifact joint rather than from the collection.
	 */
	public Optional<Schema> getTestStepSchema(RepositoryCollection repositoryCollection) throws ArtifactSchemaUnavailableException {
		return computeSchemaBasedOnOrigin(repositoryCollection, collectionPartitionSchemaService::getTestStepSchema,
				artifactJointSchemaService::getTestStepSchema);
	}

	/**
	 * When the origin names a joint, the result is always empty, with no fallback to the
	 * partition, because no joint-based creation schema is supplied.
	 */
	public Optional<Schema> getTestStepCreationSchema(RepositoryCollection repositoryCollection) throws ArtifactSchemaUnavailableException {
		return computeSchemaBasedOnOrigin(repositoryCollection, collectionPartitionSchemaService::getTestStepCreationSchema,
				artifactJoint -> Optional.empty());
	}

	/**
	 * Unlike getTestStepSchema, this ignores the computed origin and always reads from the
	 * exemplar partition.
	 */
	public Optional<Schema> getBaseTestStepSchema(RepositoryCollection repositoryCollection)
			throws ArtifactSchemaUnavailableException {
		return collectionPartitionSchemaService.getTestStepSchema(exemplarPartition(repositoryCollection));
	}

	public Optional<Schema> getBaseTestStepCreationSchema(RepositoryCollection repositoryCollection)
			throws ArtifactSchemaUnavailableException {
		return collectionPartitionSchemaService.getTestStepCreationSchema(exemplarPartition(repositoryCollection));
	}

	/**
	 * Retrieve the worklog creation schema for the given {@link RepositoryCollection}.
	 * 
	 * @param repositoryCollection
	 *            required.
	 * @return the worklog creation schema, or {@link Optional#empty} if none is available.
	 * @throws ArtifactSchemaUnavailableException
	 *             when the schema cannot be accessed from the collection.
	 */
	public Optional<Schema> getWorklogCreationSchema(@NonNull RepositoryCollection repositoryCollection)
			throws ArtifactSchemaUnavailableException {
		return collectionPartitionSchemaService.getWorklogCreationSchema(exemplarPartition(repositoryCollection));
	}

	/**
	 * Retrieve the worklog schema for the given {@link RepositoryCollection}.
	 * 
	 * @param repositoryCollection
	 *            required.
	 * @return the worklog schema, or {@link Optional#empty} if none is available.
	 * @throws ArtifactSchemaUnavailableException
	 *             when the schema cannot be accessed from the collection.
	 */
	public Optional<Schema> getWorklogSchema(@NonNull RepositoryCollection repositoryCollection)
			throws ArtifactSchemaUnavailableException {
		return collectionPartitionSchemaService.getWorklogSchema(exemplarPartition(repositoryCollection));
	}

	private Optional<Schema> computeSchemaBasedOnOrigin(
			RepositoryCollection repositoryCollection,
			Function<CollectionPartition, Optional<Schema>> collectionOriginSchema,
			Function<ArtifactJoint, Optional<Schema>> artifactJointOriginSchema) {
		// With no test step field mapping, SchemaOriginComputer falls back to a
		// collection-of-artifact origin.
		FieldDescriptor.Origin origin = schemaOriginComputer.computeTestStepSchemaOrigin(repositoryCollection);
		Optional<String> artifactJointId = origin.getEntityLocation().getJointId();
		// For example, an origin with joint id "j1" retrieves joint "j1" and applies the joint
		// function to it; the exemplar partition is then never looked up.
		if (artifactJointId.isPresent()) {
			return artifactJointOriginSchema.apply(artifactJointService.retrieve(artifactJointId.get()));
		}
		// Only this branch needs the exemplar partition, so only it can fail for a collection
		// without one.
		return collectionOriginSchema.apply(exemplarPartition(repositoryCollection));
	}
	
	/**
	 * Get the exemplar collection partition for the given collection.
	 * @param repositoryCollection cannot be null.
	 * @return never null.
	 */
	private CollectionPartition exemplarPartition(RepositoryCollection repositoryCollection) {
		// Translating NotFoundException means callers handle one exception type, with the original
		// message and cause kept. ArtifactSchemaUnavailableException must be unchecked, since this
		// method declares no throws clause.
		try {
			return collectionPartitionService.getExemplarCollectionPartition(repositoryCollection);
		} catch (NotFoundException exception) {
			throw new ArtifactSchemaUnavailableException(exception.getMessage(), exception);
		}
	}

}
