package com.selvovo.hub.collection.artifacts;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.hub.artifact.StoredArtifact;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.RepositoryCollection;

/**
 * Service for providing artifact related behavior to higher-level artifact services.
 */
public interface RepositoryCollectionArtifactService {

	/**
	 * Lists options for a field
	 */
	Options listArtifactOptions(RepositoryCollection repositoryCollection, Field<?> field);

	/**
	 * Lists options for a field of a test step in the collection, rather than of the artifact
	 * itself.
	 */
	Options listTestStepOptions(RepositoryCollection repositoryCollection, Field<?> field);

	/**
	 * Lists options for a field of a worklog in the collection.
	 */
	Options listWorklogOptions(RepositoryCollection repositoryCollection, Field<?> field);

	/**
	 * Whether or not the artifact belongs to the collection
	 */
	boolean inCollection(RepositoryCollection repositoryCollection, Artifact artifact);

	/**
	 * Resolve the partition to which the artifact belongs
	 */
	CollectionPartition resolvePartition(RepositoryCollection repositoryCollection, Artifact artifact)
			throws NoMatchingPartitionException;

	/**
	 * Resolve the partition to which the artifact belongs
	 */
	CollectionPartition resolvePartition(RepositoryCollection repositoryCollection, StoredArtifact storedArtifact)
			throws NoMatchingPartitionException;

	/**
	 * Lets one of the list methods above be passed around by method reference, since they share
	 * this signature.
	 */
	@FunctionalInterface
	interface ListOptionsFunction {
		Options listOptions(RepositoryCollection repositoryCollection, Field<?> field);
	}
}
