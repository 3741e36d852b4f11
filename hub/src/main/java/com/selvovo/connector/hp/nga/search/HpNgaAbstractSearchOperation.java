/*
 * Base for NGA artifact searches. It turns search result pages into partial artifact builders for
 * a result visitor. addSelects chooses the entity attributes each query requests.
 * createPartialArtifactBuilder fills a builder from one entity plus the shared space, workspace
 * and type of the search definition. The inner page visitor handles each page. When artifacts can
 * move between workspaces, it looks up each entity's original workspace in one batch, with a
 * per-entity fallback, before handing the builder to the visitor. The injected client, repository
 * state and options are shared with that inner visitor.
 */
package com.selvovo.connector.hp.nga.search;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.ArtifactOptions;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.HpNgaWorkspaceHistoryRetriever;
import com.selvovo.connector.hp.nga.model.HpNgaEntity;
import com.selvovo.connector.hp.nga.model.HpNgaEntityCollection;
import com.selvovo.connector.hp.nga.repository.HpNgaRepositoryStateRetriever;
import com.selvovo.connector.hp.nga.schema.HpNgaArtifactHandleSchema;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldTemplates;
import com.selvovo.connector.hp.nga.schema.HpNgaFields;
import com.selvovo.connector.hp.nga.url.HpNgaQueryUrlBuilder;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public abstract class HpNgaAbstractSearchOperation extends SearchArtifactOperation {

	/**
	 * The inner page visitor uses this to build a workspace history retriever for each page.
	 */
	@Inject
	RestClient client;

	/**
	 * Read to decide optimistic-locking support, and on each page to give the history retriever
	 * the current state.
	 */
	@Inject
	RepositoryStateProvider repositoryStateProvider;

	/**
	 * Converts raw entity values into field values on a builder.
	 */
	@Inject
	private Conversions conversions;

	/**
	 * Supplies the project field's options, so an original workspace id can become an option
	 * value.
	 */
	@Inject
	ArtifactOptionsProvider optionsProvider;

	/**
	 * Always requests id, name and version_stamp. It adds client_lock_stamp only when the
	 * repository supports optimistic locking, so that case gives four selects instead of three.
	 */
	protected HpNgaQueryUrlBuilder addSelects(HpNgaQueryUrlBuilder builder) {
		HpNgaQueryUrlBuilder builderWithSelects = builder.select("id").select("name").select("version_stamp");

		return HpNgaRepositoryStateRetriever.isOptimisticLockingSupported(repositoryStateProvider) ? builderWithSelects
				.select("client_lock_stamp") : builderWithSelects;
	}

	/**
	 * NGA entity version agnostic partial artifact builder creation.
	 * 
	 * The returned PartialArtifactBuilder is pre-populated with the shared space, workspace and entity type of the
	 * search definition
	 * 
	 * @param entity
	 *            the entity to convert
	 * @return null if the entity has no id
	 */
	@Nullable
	@SuppressWarnings("null")
	protected PartialArtifactBuilder createPartialArtifactBuilder(HpNgaEntity entity, SearchDefinition searchDefinition) {
		// The builder is created before the id check, so an entity without an id still creates a
		// builder, which is then discarded.
		PartialArtifactBuilder builder = partialArtifactBuilder(HpNgaFields.VERSION_STAMP,
				HpNgaFields.SUMMARY, HpNgaFields.FORMATTED_ID);

		String id = entity.getId();
		// The null return tells acceptEntity to skip this entity.
		if (id == null) {
			return null;
		}

		builder.setAttribute(HpNgaFields.SHARED_SPACE, getSharedSpace(searchDefinition));
		// The handle's workspace starts as the searched project. acceptEntity may later set the
		// separate HpNgaFieldTemplates.ORIGINAL_WORKSPACE field.
		builder.setAttribute(HpNgaArtifactHandleSchema.ORIGINAL_WORKSPACE, getWorkspace(searchDefinition));
		builder.setAttribute(HpNgaArtifactHandleSchema.ENTITY, getType(searchDefinition));

		ToEntityValueConversion conversion = conversions.forEntity(builder);
		conversion.convert(entity.getVersionStamp()).applyTo(HpNgaFields.VERSION_STAMP);
		conversion.convert(id).applyTo(HpNgaFields.ID);
		// The raw id also fills the formatted id, so both hold the same value here.
		conversion.convert(id).applyTo(HpNgaFields.FORMATTED_ID);
		conversion.convert(entity.getName()).applyTo(HpNgaFields.SUMMARY);

		return builder;
	}
	
	private ValueWithLabel getType(SearchDefinition searchDefinition) {
		return searchDefinition.getAttributeChecked(ArtifactFields.TYPE);
	}

	/**
	 * Reads the template shared-space field of the search definition. The builder stores this
	 * value under HpNgaFields.SHARED_SPACE.
	 */
	private ValueWithLabel getSharedSpace(SearchDefinition searchDefinition) {
		return searchDefinition.getAttributeChecked(HpNgaFieldTemplates.SHARED_SPACE);
	}

	/**
	 * The searched workspace is the definition's project attribute.
	 */
	private ValueWithLabel getWorkspace(SearchDefinition searchDefinition) {
		return searchDefinition.getAttributeChecked(ArtifactFields.PROJECT);
	}

	/**
	 * Handles one search's pages. It holds the search definition for context and forwards each
	 * accepted builder to the result visitor.
	 */
	protected class HpNgaOriginalWorkspaceRetrievingPageVisitor extends PageVisitor<HpNgaEntityCollection> {
		private final SearchDefinition searchDefinition;
		private final SearchResultVisitor visitor;

		public HpNgaOriginalWorkspaceRetrievingPageVisitor(SearchDefinition searchDefinition,
				SearchResultVisitor visitor) {
			this.searchDefinition = searchDefinition;
			this.visitor = visitor;
		}

		@Override
		public void acceptResponse(HpNgaEntityCollection response) {
			// An empty page returns before any retriever is built or any workspace history is
			// requested.
			if (response.getEntities().isEmpty()) {
				return;
			} 
			
			// A new retriever is built for every page, using the repository state current at that
			// time.
			HpNgaWorkspaceHistoryRetriever workspaceHistoryRetriever = new HpNgaWorkspaceHistoryRetriever(client,
					repositoryStateProvider.get());

			// Looks up original workspaces for the whole page in one call, before any single
			// entity is processed.
			Map<String, String> idsToOriginalWorkspaceIds = getOriginalWorkspacesForIds(getEntityIds(response),
					workspaceHistoryRetriever);
			
			// Fetched once per page and reused for every entity on it.
			ArtifactOptions workspaceOptions = optionsProvider.getOptions(searchDefinition,
					searchDefinition.getSchema().getFieldChecked(ArtifactFields.PROJECT));
			
			// The move check is evaluated again for each entity and passed to acceptEntity.
			response.getEntities().forEach(entity -> acceptEntity(entity,
					workspaceHistoryRetriever.canMoveArtifactBetweenWorkspaces(searchDefinition),
					idsToOriginalWorkspaceIds, workspaceOptions, workspaceHistoryRetriever));
		}

		private List<String> getEntityIds(HpNgaEntityCollection response) {
			// Keeps page order and gives one id per entity.
			return response.getEntities().stream().map(entity -> entity.getId()).collect(Collectors.toList());
		}

		private Map<String, String> getOriginalWorkspacesForIds(List<String> ids,
				HpNgaWorkspaceHistoryRetriever workspaceHistoryRetriever) {
			// When artifacts cannot move, an empty map is returned and no history is queried.
			// acceptEntity then ignores the map anyway.
			return workspaceHistoryRetriever.canMoveArtifactBetweenWorkspaces(searchDefinition) ? workspaceHistoryRetriever
					.getOriginalWorkspaces(
							searchDefinition.getAttributeChecked(HpNgaFieldTemplates.SHARED_SPACE).getId(),
							searchDefinition.getAttributeChecked(ArtifactFields.PROJECT).getId(),
							ids) : Collections.<String, String> emptyMap();
		}

		private void acceptEntity(HpNgaEntity entity, boolean canMoveArtifactsBetweenWorkspaces,
				Map<String, String> idsToOriginalWorkspaceIds, ArtifactOptions workspaceOptions, HpNgaWorkspaceHistoryRetriever workspaceHistoryRetriever) {
			PartialArtifactBuilder partialArtifactBuilder = createPartialArtifactBuilder(entity, searchDefinition);

			// Entities without an id never reach the visitor.
			if (partialArtifactBuilder == null) {
				return;
			}

			if (canMoveArtifactsBetweenWorkspaces) {
				Optional<String> originalWorkspaceId = getOriginalWorkspaceId(entity, partialArtifactBuilder,
						idsToOriginalWorkspaceIds, workspaceHistoryRetriever);
				
				// If artifacts can move and no original workspace is found, the entity is dropped,
				// not passed on without one.
				if (!originalWorkspaceId.isPresent()) {
					return;
				}

				// getOrCreateById turns the id into an option, even when the workspace is not yet
				// among the known options.
				partialArtifactBuilder.setAttribute(HpNgaFieldTemplates.ORIGINAL_WORKSPACE,
						workspaceOptions.getOrCreateById(originalWorkspaceId.get()));
			}

			visitor.accept(partialArtifactBuilder);
		}

		/**
		 * Prefers the page's batch result. Example: if the batch maps two of three ids, only the
		 * third entity triggers its own lookup.
		 */
		private Optional<String> getOriginalWorkspaceId(HpNgaEntity entity,
				PartialArtifactBuilder partialArtifactBuilder,
				Map<String, String> idsToOriginalWorkspaceIds, HpNgaWorkspaceHistoryRetriever workspaceHistoryRetriever) {
			
			if (idsToOriginalWorkspaceIds.containsKey(entity.getId())) {
				return Optional.of(idsToOriginalWorkspaceIds.get(entity.getId()));
			}

			// The fallback uses the shared space and workspace already set on the builder. The id
			// cannot be null here, because createPartialArtifactBuilder returned a builder.
			return workspaceHistoryRetriever.getOriginalWorkspace(
					partialArtifactBuilder.getAttributeChecked(HpNgaFields.SHARED_SPACE).getId(),
					partialArtifactBuilder.getAttributeChecked(HpNgaArtifactHandleSchema.ORIGINAL_WORKSPACE).getId(),
					Preconditions.checkNotNull(entity.getId()));
		}
	}
}
