/*
 * Looks up one artifact by its formatted ID. It builds a query URL from the search definition,
 * fetches a single entity over REST and turns it into a partial artifact. When artifacts can move
 * between workspaces, it also attaches the workspace the artifact originally came from before
 * handing the artifact to the visitor. A missing artifact or a 403 Forbidden response ends the
 * search with no result instead of an error, and the visitor is also skipped when the builder is
 * null or the original workspace cannot be found. The private helpers run in sequence from
 * performSearch and use the inherited client and providers.
 */
package com.selvovo.connector.hp.nga.search;

import com.google.common.base.Strings;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.ArtifactOptions;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.HpNgaWorkspaceHistoryRetriever;
import com.selvovo.connector.hp.nga.model.HpNgaEntity;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldTemplates;
import com.selvovo.connector.hp.nga.url.HpNgaQueryUrlBuilder;
import com.selvovo.connector.hp.nga.url.HpNgaUrlBuilder;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HpNgaFormattedIdSearchArtifactOperation extends HpNgaAbstractSearchOperation {

	/**
	 * Used only for the debug message logged when no artifact matches the formatted ID.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(HpNgaFormattedIdSearchArtifactOperation.class);

	@Override
	protected void performSearch(final SearchDefinition searchDefinition,
			final SearchArtifactOperation.SearchResultVisitor visitor) {

		// The base URL is built from the search definition; addSelects is applied to the query
		// builder before toUrl renders the final request string.
		final HpNgaQueryUrlBuilder urlbuilder = new HpNgaQueryUrlBuilder(
				HpNgaUrlBuilder.buildFormattedIdUrl(searchDefinition));
		final String formattedIdUrl = addSelects(urlbuilder).toUrl();

		try {

			final HpNgaEntity result = client.doGet(formattedIdUrl, HpNgaEntity.class);
			final PartialArtifactBuilder partialArtifactBuilder = createPartialArtifactBuilder(result,
					searchDefinition);
			// When createPartialArtifactBuilder returns null, the search ends with zero results
			// rather than passing null to the visitor.
			if (partialArtifactBuilder == null) {
				return;
			}

			// set the original workspace for the artifact if possible
			if (!setOriginalWorkspaceForPartialArtifactIfPossible(searchDefinition, partialArtifactBuilder)) {
				// Returning here drops the artifact entirely, so a result whose original workspace
				// is required but unknown is never reported.
				return;
			}

			visitor.accept(partialArtifactBuilder);

		} catch (ArtifactNotFoundException e) {
			// Not-found is an expected outcome for a formatted-ID lookup, so it is logged at debug
			// level and the search completes with zero results.
			LOGGER.debug("No artifact found with formatted id: "
					+ searchDefinition.getAttributeChecked(ArtifactFields.FORMATTED_ID), e);
		} catch (ConnectorException ce) {
			final String message = ce.getMessage();
			// Only a non-empty message containing "403 Forbidden" is swallowed, which makes a lack
			// of permission look like no match; every other connector failure, including one with
			// a null message, is rethrown.
			if (!Strings.isNullOrEmpty(message) && message.contains("403 Forbidden")) {
				return;
			}
			throw ce;
		}
	}

	/**
	 * If necessary, set the original workspace on the given partial artifact builder
	 * 
	 * @param searchDefinition
	 * @param partialArtifactBuilder
	 * @return false if the original workspace is needed but could not be found, true otherwise
	 */
	private boolean setOriginalWorkspaceForPartialArtifactIfPossible(final SearchDefinition searchDefinition,
			final PartialArtifactBuilder partialArtifactBuilder) {

		// A new retriever is built on every call from the client and the current repository state
		// taken from the provider.
		final HpNgaWorkspaceHistoryRetriever workspaceHistoryRetriever = new HpNgaWorkspaceHistoryRetriever(client,
				repositoryStateProvider.get());

		// only need to set the original workspace if the workspace can be moved
		if (workspaceHistoryRetriever.canMoveArtifactBetweenWorkspaces(searchDefinition)) {

			// get the original workspace id
			final Optional<String> originalWorkspaceId = getOriginalWorkspace(workspaceHistoryRetriever,
					searchDefinition);
			if (!originalWorkspaceId.isPresent()) {
				return false;
			}

			// set the original workspace on the partial artifact
			setOriginalWorkspaceForPartialArtifact(searchDefinition, partialArtifactBuilder, originalWorkspaceId.get());
		}
		// True both when artifacts cannot move between workspaces and when the original workspace
		// was found and set.
		return true;
	}

	/**
	 * Passes the shared space id, the project id and the formatted ID to the retriever; its
	 * Optional result decides whether the artifact is kept.
	 */
	private Optional<String> getOriginalWorkspace(HpNgaWorkspaceHistoryRetriever workspaceHistoryRetriever,
			final SearchDefinition searchDefinition) {

		final String sharedSpaceId = searchDefinition.getAttributeChecked(HpNgaFieldTemplates.SHARED_SPACE).getId();
		final String projectId = searchDefinition.getAttributeChecked(ArtifactFields.PROJECT).getId();
		final String formattedId = searchDefinition.getAttributeChecked(ArtifactFields.FORMATTED_ID);

		return workspaceHistoryRetriever.getOriginalWorkspace(sharedSpaceId, projectId, formattedId);
	}

	/**
	 * Turns the workspace id into a value from the options of the PROJECT field, so
	 * ORIGINAL_WORKSPACE holds the same kind of value as a project selection.
	 */
	private void setOriginalWorkspaceForPartialArtifact(final SearchDefinition searchDefinition,
			final PartialArtifactBuilder partialArtifactBuilder, final String originalWorkspaceId) {

		// get the workspace options
		final ArtifactOptions workspaceOptions = optionsProvider.getOptions(searchDefinition,
				searchDefinition.getSchema().getFieldChecked(ArtifactFields.PROJECT));

		// set the original workspace on the partial artifact builder
		partialArtifactBuilder.setAttribute(HpNgaFieldTemplates.ORIGINAL_WORKSPACE,
				workspaceOptions.getOrCreateById(originalWorkspaceId));
	}
}
