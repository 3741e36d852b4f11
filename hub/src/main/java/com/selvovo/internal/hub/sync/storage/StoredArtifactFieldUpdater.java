package com.selvovo.internal.hub.sync.storage;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.partial.ArtifactProfile;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.artifact.StoredArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.repository.artifact.ArtifactProfileProvider;
import com.selvovo.hub.type.ValueType;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
/**
 * Component to update specific fields of one artifact in the artifact store. 
 * 
 * {@link #storeArtifactWithOriginalStateAndFieldValue} is handy to confirm the custom field value on the source artifact
 * without retrieving the artifact from the remote repository again.
 * 
 * {@link #retrieveAndStoreArtifactWithOriginalStateAndFieldValues} can be used to confirm multiple field hops. 
 * If field enrichment information is available and we want to store the remote field values along with the enriched values, 
 * a repository call is necessary.
 */
public class StoredArtifactFieldUpdater {

	private final SafeLogicalArtifactProvider safeLogicalArtifactProvider;
	private final ArtifactStorageService artifactStorageService;
	private final SafeArtifactRetriever artifactRetriever;
	private final StoredArtifactComputer storedArtifactComputer;
	private final ArtifactProfileProvider artifactProfileProvider;

	@Inject
	public StoredArtifactFieldUpdater(SafeLogicalArtifactProvider safeLogicalArtifactProvider,
			ArtifactStorageService artifactStorageService, SafeArtifactRetriever artifactRetriever,
			StoredArtifactComputer storedArtifactComputer, ArtifactProfileProvider artifactProfileProvider) {
		this.safeLogicalArtifactProvider = safeLogicalArtifactProvider;
		this.artifactStorageService = artifactStorageService;
		this.artifactRetriever = artifactRetriever;
		this.storedArtifactComputer = storedArtifactComputer;
		this.artifactProfileProvider = artifactProfileProvider;
	}

	/**
	 * Copies fields from targetArtifact and clears any fields that exist in storedArtifact but don't exist in targetArtifact
	 * 
	 * @param integration
	 * @param targetCollection
	 * @param targetArtifact
	 * @param storedArtifact
	 * @param field
	 */
	public void storeArtifactWithOriginalStateAndFieldValue(Integration integration,
			RepositoryCollection targetCollection, Artifact targetArtifact, StoredArtifact storedArtifact,
			Field<?> field) {
		// Only the given field is taken from the target artifact; all other values come from the
		// stored state.
		Artifact updatedArtifactWithOriginalState = storedArtifactComputer.updateFieldsAndSchemaOnStoredArtifact(
				storedArtifact, targetArtifact, ImmutableSet.of(field));

		LogicalArtifact logicalArtifact = safeLogicalArtifactProvider
				.createLogicalArtifactFromArtifactSafely(integration, targetCollection, updatedArtifactWithOriginalState);
		artifactStorageService.store(integration, updatedArtifactWithOriginalState, logicalArtifact);
	}

	/**
	 * Retrieves the artifact from the remote repository and stores fields that need to be updated immediately.
	 * This is necessary if we use enrichment information to set fields because we need to know which state we had 
	 * at the beginning of this synchronization operation.
	 * 
	 * @param integration
	 * @param targetCollection
	 * @param sourceLogicalArtifact the original logical artifact
	 * @param targetArtifact the new target artifact
	 * @param storedArtifact
	 * @param fieldsToUpdate the fields that need to be updated immediately are most likely enriched custom fields
	 *            and most of what we get back from the remote repository in this case might be enriched information
	 *            so that we have to persist this information at this point in time.
	 */
	public void retrieveAndStoreArtifactWithOriginalStateAndFieldValues(Integration integration,
			RepositoryCollection targetCollection, LogicalArtifact sourceLogicalArtifact, Artifact targetArtifact,
			StoredArtifact storedArtifact, Set<Field<?>> fieldsToUpdate) {
		// Several fields can share a value type, so duplicates are dropped before building the
		// profile.
		List<ValueType<?>> typesToUpdate = fieldsToUpdate.stream() //
				.map(ValueType::create) //
				.distinct() //
				.collect(Collectors.toList());

		// The profile restricts retrieval to the needed value types, keeping the remote call
		// small.
		ArtifactProfile profile = artifactProfileProvider.createProfileOnlyIncludingTypes(targetArtifact.toHandle()
				.getRepositoryHandle(), typesToUpdate);
		// Throws TargetArtifactRemovedException if the artifact is gone; temporary failures are
		// retried with waits that can block the caller for minutes.
		Artifact retrievedArtifact = artifactRetriever.retrieveArtifact(targetArtifact.toHandle(), profile);

		// The target artifact supplies the schema, while the retrieved artifact supplies only the
		// values of the fields to update.
		Artifact updatedArtifactWithOriginalState = storedArtifactComputer.updateFieldsAndSchemaOnStoredArtifact(
				storedArtifact, retrievedArtifact, fieldsToUpdate, targetArtifact);

		LogicalArtifact logicalArtifact = safeLogicalArtifactProvider
				.createLogicalArtifactFromArtifactSafely(integration, targetCollection, updatedArtifactWithOriginalState);
		artifactStorageService.store(integration, updatedArtifactWithOriginalState, logicalArtifact);
	}
}
