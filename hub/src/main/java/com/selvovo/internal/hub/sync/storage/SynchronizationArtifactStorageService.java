package com.selvovo.internal.hub.sync.storage;

import com.google.common.collect.Lists;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.testmanagement.TestManagementStandardFields;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.artifact.StoredArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.integration.FieldFlow;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationFlowService;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Replacement for ArtifactStorageService, mimicking store() with business logic to preserve stored data.
 * This is necessary because we retrieve artifacts in a very specific way -- some data may be {@code PartiallyRetrieved}.
 * When the {@code Artifact} is constructed, only retrieved attributes are available (the rest come back as {@code Optional.empty()}).
 * Going forward, the goal is to avoid storing {@code PartiallyRetrieved} data.
 */
@Component
public class SynchronizationArtifactStorageService {

	private final RepositoryCollectionService repositoryCollectionService;
	private final ArtifactStorageService storageService;
	private final IntegrationFlowService integrationFlowService;

	@Inject
	/* package */SynchronizationArtifactStorageService(RepositoryCollectionService repositoryCollectionService,
			ArtifactStorageService artifactStorageService, IntegrationFlowService integrationFlowService) {
		this.repositoryCollectionService = repositoryCollectionService;
		storageService = artifactStorageService;
		this.integrationFlowService = integrationFlowService;
	}

	public void storeArtifact(Integration integration, Artifact artifact,
			LogicalArtifact logicalArtifact, String repositoryCollectionId, List<FieldFlow> fieldFlow) {
		RepositoryCollection collection = repositoryCollectionService.retrieve(repositoryCollectionId);
		Artifact computedArtifact = computeArtifactWithPreservedValues(artifact, integration, collection, fieldFlow);
		storageService.store(integration, computedArtifact, logicalArtifact);
	}

	/**
	 * Consult the stored artifact. For fields in the "shouldPreserve" list that the new artifact has and that don't
	 * flow, copy data from the stored to the new.
	 * If a field in the "shouldPreserve" list does not exist on the stored one, make sure it is cleared from the artifact
	 * to be stored.
	 */
	private Artifact computeArtifactWithPreservedValues(Artifact artifact, Integration integration,
			RepositoryCollection collection, List<FieldFlow> fieldFlow) {
		// Starts from the incoming artifact, so everything not in the preserve list is stored as
		// received.
		ArtifactWorkingCopy workingCopy = artifact.createWorkingCopy();
		Optional<StoredArtifact> storedArtifact = storageService.retrieveArtifact(integration, artifact.toHandle());

		/*
		 * these are POST-RETRIEVED fields that need special consideration. They might be PartiallyRetrieved.
		 */
		List<StandardField> fieldsToPreserveValue = Lists.newArrayList(StandardFields.COMMENTS,
				StandardFields.ATTACHMENTS, TestManagementStandardFields.TEST_STEPS);
		// A listed field is touched only when the incoming schema has it and its flow is not
		// ALWAYS; otherwise the incoming value is kept.
		for (StandardField fieldToPreserve : fieldsToPreserveValue) {
			if (preserveStoredValue(fieldToPreserve, artifact, collection, integration, fieldFlow)) {
				if (storedArtifact.isPresent()) {
					applyStoredValue(workingCopy, storedArtifact.get(), fieldToPreserve);
				} else {
					workingCopy.clearAttribute(workingCopy.getSchema().getFieldChecked(fieldToPreserve));
				}
			}
		}
		return workingCopy.toArtifact();
	}


	/**
	 * Check whether we need to preserve the stored value of the field.
	 * 
	 * @param fieldToPreserve the standard field we want to preserve the value of
	 * @param artifact the artifact representing remote data (partially retrieved)
	 * @param collection the local collection we are syncing
	 * @param integration
	 * @param fieldFlow
	 */
	private boolean preserveStoredValue(StandardField fieldToPreserve, Artifact artifact,
			RepositoryCollection collection, Integration integration, List<FieldFlow> fieldFlow) {
		boolean artifactHasField = artifact.getSchema().hasField(fieldToPreserve);
		return (artifactHasField && !isFlowing(integration, collection, fieldToPreserve, fieldFlow));
	}

	private void applyStoredValue(ArtifactWorkingCopy workingCopy, StoredArtifact storedArtifact,
			StandardField standardField) {
		Entity storedEntity = storedArtifact.getEntity();
		Field<?> storedField = storedEntity.getSchema().getField(standardField);
		// A stored schema lacking the field means no stored value, so the field is cleared rather
		// than keeping partial data.
		if (storedField == null) {
			workingCopy.clearAttribute(workingCopy.getSchema().getFieldChecked(standardField));
		} else {
			EntityAttributeCopier.from(storedEntity).to(workingCopy).sourceFields(storedField).copy();
		}
	}

	private boolean isFlowing(Integration integration, RepositoryCollection collection, StandardField field,
			List<FieldFlow> fieldFlow) {
		// Only ALWAYS counts as flowing; any other flow keeps the stored value.
		return integrationFlowService.getFlow(integration, collection.getId(), field, fieldFlow).equals(
				FieldFlow.Flow.ALWAYS);
	}
}
