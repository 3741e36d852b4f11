/*
 * Migrates an artifact handle by writing an ORIGINAL_WORKSPACE value onto the migrated entity.
 * When the history retriever reports that artifacts can move between workspaces, the handle's
 * shared space is a known option, and that shared space lists at least one workspace, it asks the
 * retriever for the original workspace ID using the shared space ID, a workspace ID and the entity
 * ID. A found ID is resolved through the migrated entity's options; otherwise a system property
 * decides whether to fall back to the current PROJECT or throw. In any other case the handle's
 * PROJECT value is kept as the original workspace.
 */
package com.selvovo.connector.hp.nga.migration;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.spi.ArtifactOptions;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.HpNgaNoHistoryAvailableException;
import com.selvovo.connector.hp.nga.HpNgaWorkspaceHistoryRetriever;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldTemplates;

import java.text.MessageFormat;
import java.util.Optional;

import javax.inject.Inject;

public class HpNgaMigrateArtifactHandleOperation extends MigrateEntityOperation<ArtifactHandle> {

	@Inject
	private RestClient restClient;

	@Inject
	private RepositoryStateProvider repositoryStateProvider;

	@Inject
	private ArtifactOptionsProvider optionsProvider;

	@Inject
	private ArtifactService artifactService;

	/**
	 * Read with Boolean.getBoolean, so the fallback applies only when this system property is set
	 * to "true", ignoring case.
	 */
	public static final String USE_CURRENT_WORKSPACE_DURING_MIGRATION = "hpnga.useCurrentWorkspaceIfOriginalWorkspaceNotFoundDuringMigration";

	@Override
	protected void migrate(ArtifactHandle oldEntity, MutableEntity migratedEntity) {
		migratedEntity.setAttribute(HpNgaFieldTemplates.ORIGINAL_WORKSPACE, getOriginalWorkspace(oldEntity, migratedEntity));
	}

	private ValueWithLabel getOriginalWorkspace(ArtifactHandle oldEntity, MutableEntity migratedEntity) {
		// Built for each migration with the current repository state, so no retriever is shared
		// between calls.
		HpNgaWorkspaceHistoryRetriever workspaceHistoryRetriever = new HpNgaWorkspaceHistoryRetriever(restClient,
				repositoryStateProvider.get());

		// The checks short-circuit in order, so workspace options are listed only when moves are
		// possible and the shared space is known.
		if (workspaceHistoryRetriever.canMoveArtifactBetweenWorkspaces(oldEntity) && sharedSpaceExistsForHandle(oldEntity)
				&& workspaceExistsForSharedSpaceOfHandle(oldEntity)) {
			return retrieveOriginalWorkspace(oldEntity, migratedEntity, workspaceHistoryRetriever);
		} else {
			// Without history support or a usable shared space, the current PROJECT doubles as the
			// original workspace.
			return oldEntity.getAttributeChecked(ArtifactFields.PROJECT);
		}
	}

	private boolean sharedSpaceExistsForHandle(ArtifactHandle oldEntity) {
		return valueExistsForHandle(oldEntity, HpNgaFieldTemplates.SHARED_SPACE);
	}

	private boolean workspaceExistsForSharedSpaceOfHandle(ArtifactHandle oldEntity) {
		// A non-empty list here also guarantees that getFirstAvailableWorkspace has an element at
		// index 0 to return.
		return !getWorkspaceOptionsForHandle(oldEntity).isEmpty();
	}

	private Options getWorkspaceOptionsForHandle(ArtifactHandle oldEntity) {
		Field<ValueWithLabel> workspaceField = oldEntity.getSchema().getFieldChecked(ArtifactFields.PROJECT);
		return artifactService.listOptions(oldEntity, workspaceField);
	}

	private ValueWithLabel retrieveOriginalWorkspace(ArtifactHandle oldEntity, MutableEntity migratedEntity,
			HpNgaWorkspaceHistoryRetriever workspaceHistoryRetriever) {
		// Uses the handle's own PROJECT when it is still a listed option, otherwise the first
		// listed workspace of the shared space.
		String workspaceId = getWorkspaceIfExistsOrElseFirstAvailableWorkspace(oldEntity).getId();
		Optional<String> originalWorkspaceId = workspaceHistoryRetriever.getOriginalWorkspace(
				oldEntity.<ValueWithLabel> getAttributeChecked(HpNgaFieldTemplates.SHARED_SPACE).getId(), workspaceId,
				oldEntity.getAttributeChecked(HpNgaFieldTemplates.ID));

		// An empty result means no create record was found, which leads to the property-driven
		// fallback.
		if (!originalWorkspaceId.isPresent()) {
			return getCurrentWorkspaceIfOriginalWorkspaceIsNotFound(oldEntity);
		}

		Field<ValueWithLabel> originalWorkspaceField = migratedEntity.getSchema().getFieldChecked(HpNgaFieldTemplates.ORIGINAL_WORKSPACE);
		// The ID is looked up in the options of the migrated entity's ORIGINAL_WORKSPACE field,
		// not in the old PROJECT options.
		return optionsProvider.getOptions(migratedEntity, originalWorkspaceField).getOrCreateById(originalWorkspaceId.get());
	}

	/**
	 * If a workspace exists for the handle, it's return otherwise the first available workspace is returned
	 */
	@VisibleForTesting
	ValueWithLabel getWorkspaceIfExistsOrElseFirstAvailableWorkspace(ArtifactHandle oldEntity) {
		return workspaceExistsForHandle(oldEntity) ? oldEntity.getAttributeChecked(ArtifactFields.PROJECT)
				: getFirstAvailableWorkspace(oldEntity);
	}

	private boolean workspaceExistsForHandle(ArtifactHandle oldEntity) {
		return valueExistsForHandle(oldEntity, ArtifactFields.PROJECT);
	}

	private ValueWithLabel getFirstAvailableWorkspace(ArtifactHandle oldEntity) {
		// Reached only after workspaceExistsForSharedSpaceOfHandle has confirmed the option list
		// is non-empty.
		return getWorkspaceOptionsForHandle(oldEntity).get(0);
	}

	private boolean valueExistsForHandle(ArtifactHandle oldEntity, FieldTemplate<ValueWithLabel> fieldTemplate) {
		// The value is compared to the field's options by ID alone, so a changed label still
		// counts as existing.
		Field<ValueWithLabel> field = oldEntity.getSchema().getFieldChecked(fieldTemplate);
		ValueWithLabel value = oldEntity.getAttributeChecked(field);
		ArtifactOptions options = optionsProvider.getOptions(oldEntity, field);
		return options.hasById(value.getId());
	}

	@VisibleForTesting
	ValueWithLabel getCurrentWorkspaceIfOriginalWorkspaceIsNotFound(ArtifactHandle oldEntity) {
		// For example, with
		// -Dhpnga.useCurrentWorkspaceIfOriginalWorkspaceNotFoundDuringMigration=true the current
		// PROJECT is returned; with the property absent or "false" the migration fails.
		if (Boolean.getBoolean(USE_CURRENT_WORKSPACE_DURING_MIGRATION)) {
			return oldEntity.getAttributeChecked(ArtifactFields.PROJECT);
		} else {
			// The message names the entity ID so the failing entity can be found.
			throw new HpNgaNoHistoryAvailableException(
					MessageFormat.format(
							"Unable to find a create history record for entity with ID {0}. Please ensure the user has access to the workspace where this entity was created.",
							oldEntity.getAttributeChecked(HpNgaFieldTemplates.ID)));
		}
	}

}
