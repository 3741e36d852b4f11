/*
 * Creates one entity on the server and returns a handle to it. The delta is converted into an
 * attribute map, and a subtype equal to the type id is added unless the type is a task type. The
 * map is then POSTed as a one-entity collection. For manual runs it first waits for a stable
 * revision. It then builds the handle from the artifact's shared space, project (stored as
 * original workspace) and type, plus the id from the response. Last it may wait until workspace
 * history shows an original workspace for the new id. Each wait can be turned off by a system
 * property.
 */
package com.selvovo.connector.hp.nga.crud;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.GuardedSuspender;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.HpNgaCreateManualRunGuardedSuspender;
import com.selvovo.connector.hp.nga.HpNgaEntityType;
import com.selvovo.connector.hp.nga.HpNgaEntityType.HpNgaSupportedEntityType;
import com.selvovo.connector.hp.nga.HpNgaWorkspaceHistoryRetriever;
import com.selvovo.connector.hp.nga.convert.HpNgaToArtifactModelConverter;
import com.selvovo.connector.hp.nga.model.HpNgaEntity;
import com.selvovo.connector.hp.nga.model.HpNgaEntityCollection;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldTemplates;
import com.selvovo.connector.hp.nga.schema.HpNgaFields;
import com.selvovo.connector.hp.nga.url.HpNgaUrlBuilder;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BooleanSupplier;

import javax.inject.Inject;

/**
 * Create required artifact handle fields post creation
 */
public class HpNgaCreateArtifactOperation extends CreateArtifactOperation {

	/**
	 * These collaborators are injected fields and must be set before createArtifact runs.
	 */
	@Inject
	private RestClient client;
	@Inject
	private Conversions conversions;
	@Inject
	private RepositoryStateProvider repositoryStateProvider;

	@Override
	protected ArtifactHandle createArtifact(ArtifactDelta delta) {
		Artifact artifact = delta.toArtifact();

		HpNgaEntityCollection payload = client
				.doPost(HpNgaUrlBuilder.buildEntityCollectionUrl(artifact), HpNgaEntityCollection.class,
						createRequestPayload(delta, artifact.getAttributeChecked(ArtifactFields.TYPE)));

		// Only manual runs wait here, and the wait happens before the handle is built.
		if (shouldWaitForStableRevision(artifact)) {
			waitForStableRevision(artifact, payload);
		}

		ArtifactHandle handle = toHandle(artifact, payload);

		// The history wait reads attributes from the handle, so it has to follow toHandle.
		waitForEntityHistory(handle);

		return handle;
	}

	private HpNgaEntityCollection createRequestPayload(ArtifactDelta delta, ValueWithLabel type) {
		return new HpNgaEntityCollection(buildEntityForType(delta, type));
	}

	private HpNgaEntity buildEntityForType(ArtifactDelta delta, ValueWithLabel type) {
		ToModelValueConversion conversion = conversions.forEntity(delta);
		Map<String, Object> attributes = new HpNgaToArtifactModelConverter(conversion, delta).convert();
		initializeSubtype(attributes, type.getId());
		return new HpNgaEntity(attributes);
	}

	private void initializeSubtype(Map<String, Object> attributes, String typeId) {
		HpNgaSupportedEntityType type = HpNgaEntityType.HpNgaSupportedEntityType.fromIdChecked(typeId);
		if (isSubtypeRequired(type)) {
			// For example, a task type gets no subtype, while any other type id, such as a
			// story's, is also written as the subtype.
			attributes.put("subtype", typeId);
		}
	}

	private boolean isSubtypeRequired(HpNgaSupportedEntityType type) {
		return !HpNgaEntityType.isTaskType(type);
	}

	@VisibleForTesting
	static boolean shouldWaitForStableRevision(Artifact artifact) {
		// Boolean.getBoolean is true only when the system property equals "true" ignoring case. So
		// -Dhp.nga.disable.stable.revision.wait=true turns the wait off, and any other value
		// leaves it on.
		return isManualRun(artifact) && !Boolean.getBoolean("hp.nga.disable.stable.revision.wait");
	}

	private static boolean isManualRun(Artifact artifact) {
		return artifact.getAttributeChecked(HpNgaFields.ENTITY).getId().equals(
				HpNgaSupportedEntityType.MANUAL_RUN.getId());
	}

	private void waitForStableRevision(Artifact artifact, HpNgaEntityCollection payload) {
		List<HpNgaEntity> entities = payload.getEntities();
		// An empty response skips the wait; toHandle then rejects it with a ConnectorException.
		if (!entities.isEmpty()) {
			// Only the first entity is used, matching the single entity that was posted.
			HpNgaEntity hpNgaEntity = entities.get(0);
			new HpNgaCreateManualRunGuardedSuspender(client).waitForStableRevision(
					artifact.getAttributeChecked(HpNgaFieldTemplates.SHARED_SPACE).getId(),
					artifact.getAttributeChecked(ArtifactFields.PROJECT).getId(),
					Preconditions.checkNotNull(hpNgaEntity.getId()));
		}
	}

	private void waitForEntityHistory(ArtifactHandle handle) {
		HpNgaWorkspaceHistoryRetriever workspaceHistoryRetriever = new HpNgaWorkspaceHistoryRetriever(client,
				repositoryStateProvider.get());
		if (shouldWaitForEntityHistory(handle, workspaceHistoryRetriever)) {
			// The suspender gets three delays, 1 s, 500 ms and 5 s, and polls the condition built
			// below.
			GuardedSuspender.withDelays(
					ImmutableList.of(Duration.ofSeconds(1), Duration.ofMillis(500), Duration.ofSeconds(5))).await(
					createGuardedSuspenderCondition(handle, workspaceHistoryRetriever));
		}
	}

	@VisibleForTesting
	static boolean shouldWaitForEntityHistory(ArtifactHandle handle,
			HpNgaWorkspaceHistoryRetriever workspaceHistoryRetriever) {
		// Waits only for handles the history retriever says can move between workspaces, and only
		// while the disabling property is not "true".
		return workspaceHistoryRetriever.canMoveArtifactBetweenWorkspaces(handle)
				&& !Boolean.getBoolean("hp.nga.disable.entity.history.wait");
	}

	private BooleanSupplier createGuardedSuspenderCondition(ArtifactHandle handle,
			HpNgaWorkspaceHistoryRetriever workspaceHistoryRetriever) {
		// Shared space, workspace and id are read once, outside the lambda, so every poll reuses
		// the same values.
		ValueWithLabel sharedSpace = handle
				.getAttributeChecked(HpNgaFieldTemplates.SHARED_SPACE);
		ValueWithLabel workspace = handle
				.getAttributeChecked(HpNgaFieldTemplates.ORIGINAL_WORKSPACE);
		String entityId = handle.getAttributeChecked(HpNgaFieldTemplates.ID);

		// Each poll queries workspace history afresh. The condition turns true as soon as any
		// original workspace is reported for the new entity.
		return () -> {
			Optional<String> originalWorkspace = workspaceHistoryRetriever.getOriginalWorkspace(sharedSpace.getId(),
					workspace.getId(), entityId);
			return originalWorkspace.isPresent();
		};
	}

	private ArtifactHandle toHandle(Artifact artifact, HpNgaEntityCollection payload) {
		ArtifactHandleBuilder handleBuilder = newHandleBuilder();

		ValueWithLabel sharedSpace = artifact
				.getAttributeChecked(HpNgaFieldTemplates.SHARED_SPACE);
		ValueWithLabel workspace = artifact.getAttributeChecked(ArtifactFields.PROJECT);
		ValueWithLabel entity = artifact.getAttributeChecked(ArtifactFields.TYPE);

		handleBuilder.setAttribute(HpNgaFieldTemplates.SHARED_SPACE, sharedSpace);
		// The project is stored as ORIGINAL_WORKSPACE, the same key the history condition later
		// reads back from the handle.
		handleBuilder.setAttribute(HpNgaFieldTemplates.ORIGINAL_WORKSPACE, workspace);
		handleBuilder.setAttribute(ArtifactFields.TYPE, entity);

		List<HpNgaEntity> entities = payload.getEntities();
		if (!entities.isEmpty()) {
			// The handle's ID comes from the first returned entity; with no entities no handle is
			// built.
			handleBuilder.setAttribute(HpNgaFieldTemplates.ID, entities.get(0).getId());
			return handleBuilder.create();
		} else {
			throw new ConnectorException("Response contained no entities");
		}
	}
}
