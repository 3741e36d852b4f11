/*
 * Computes the logical artifact that a twinless update produces for a target handle. It starts
 * from the logical artifact stored for the integration and handle, copied with a valid schema, or
 * from an empty working copy of the model when nothing is stored. Onto that working copy it
 * applies a mapping built only from the update's constant mappings. The mapping source is a fresh
 * empty logical artifact of the same model. No partition and no per-field flows are given. Option
 * lookups for the target go to the model's artifact schema options.
 */
package com.selvovo.internal.hub.sync.twinless;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.artifactevent.LogicalArtifactProvider;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactWorkingCopy;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.TwinlessUpdate;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.scope.ProcessingScope;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.EntityContexts;
import com.selvovo.hub.transform.context.MutableEntityContext;
import com.selvovo.services.integration.EntityFieldFlow;
import com.selvovo.services.integration.EntityFlowType;
import com.selvovo.services.mapping.EntityMappingContext;
import com.selvovo.services.mapping.EntityMappingService;
import com.selvovo.services.mapping.MappingSource;
import com.selvovo.services.mapping.MappingSources;

import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class TwinlessUpdateLogicalArtifactComputer {

	private final ArtifactModelService artifactModelService;
	private final EntityMappingService entityMappingService;
	private final ArtifactStorageService artifactStorageService;
	private final LogicalArtifactProvider logicalArtifactProvider;

	@Inject
	TwinlessUpdateLogicalArtifactComputer(ArtifactModelService artifactModelService,
			@ProcessingScope EntityMappingService entityMappingService,
			ArtifactStorageService artifactStorageService,
			LogicalArtifactProvider logicalArtifactProvider) {
		this.artifactModelService = artifactModelService;
		this.entityMappingService = entityMappingService;
		this.artifactStorageService = artifactStorageService;
		this.logicalArtifactProvider = logicalArtifactProvider;
	}

	/**
	 * The stored logical artifact is passed through copyWithValidSchema before use; an absent
	 * stored artifact leads to a fresh start from the model. Only the target handle's repository
	 * handle is passed on.
	 */
	public LogicalArtifact computeLogicalArtifact(Integration integration,
			ArtifactModel artifactModel, TwinlessUpdate twinlessUpdate, ArtifactHandle targetHandle) {
		Optional<LogicalArtifact> previousLogicalArtifact = artifactStorageService
				.retrieveLogicalArtifact(integration, targetHandle)
				.map(logicalArtifactProvider::copyWithValidSchema);
		return computeLogicalArtifact(previousLogicalArtifact, artifactModel, twinlessUpdate,
				targetHandle.getRepositoryHandle());
	}

	/**
	 * The returned artifact is the working copy after mapping, so stored values not touched by the
	 * constant mappings are kept.
	 */
	private LogicalArtifact computeLogicalArtifact(Optional<LogicalArtifact> previousLogicalArtifact,
			ArtifactModel artifactModel, TwinlessUpdate twinlessUpdate, ArtifactRepositoryHandle repositoryHandle) {

		// start from the stored logical artifact, or from an empty one of the model
		LogicalArtifactWorkingCopy workingCopy = previousLogicalArtifact
				.map(LogicalArtifact::createWorkingCopy).orElseGet(artifactModel::createWorkingCopy);

		// The context is built before the mapping, but both refer only to the model and the
		// working copy, so their order does not change the result.
		EntityMappingContext mappingContext = createMappingContext(artifactModel, workingCopy);

		// A new mapping is assembled on each call from the model id, the target repository handle
		// and the update's constant mappings; no artifact mappings are set here explicitly.
		ArtifactAndModelMapping artifactAndModelMapping = createEntityMappingModel(
				artifactModel, twinlessUpdate,
				repositoryHandle);
		entityMappingService.applyMapping(artifactAndModelMapping, artifactAndModelMapping.getArtifactMappings(),
				mappingContext);
		return workingCopy.toLogicalArtifact();
	}

	/**
	 * The source is a brand-new empty logical artifact of the model, so the source supplies no
	 * stored values. EntityFieldFlow.create() is used instead of the collection-pair defaults used
	 * for repository artifacts.
	 */
	private EntityMappingContext createMappingContext(ArtifactModel artifactModel, LogicalArtifactWorkingCopy target) {
		LogicalArtifact logicalArtifact = artifactModel.createWorkingCopy().toLogicalArtifact();
		EntityContext sourceContext = EntityContexts.create(logicalArtifact, artifactModelService);
		MappingSource source = MappingSources.createFromContext(sourceContext);

		MutableEntityContext targetContext = EntityContexts.create(target,
				getArtifactOptionsProvider(artifactModel));
		return EntityMappingContext.create(source, targetContext, Optional.empty(),
				EntityFlowType.UPDATE, EntityFieldFlow.create());
	}

	/**
	 * The entity argument is ignored: options depend only on the field and come from the model's
	 * artifact schema, never from a repository.
	 */
	private OptionsProvider getArtifactOptionsProvider(ArtifactModel artifactModel) {
		return (final Entity artifact, final Field<?> field) -> artifactModel.getArtifactSchemaModel().getOptions()
				.getOptions(field);
	}

	/**
	 * Apart from the constants, the mapping identifies only which model and which repository it
	 * belongs to.
	 */
	private ArtifactAndModelMapping createEntityMappingModel(ArtifactModel artifactModel,
			TwinlessUpdate twinlessUpdate, ArtifactRepositoryHandle repositoryHandle) {
		return ArtifactAndModelMapping.builder().artifactModelId(artifactModel.getId())
				.repositoryHandle(repositoryHandle)
				.artifactConstantMappings(twinlessUpdate.getConstantMappings())
				.create();
	}

}
