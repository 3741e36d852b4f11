/*
 * Retrieves one artifact from the remote service. It first finds the workspace the artifact now
 * lives in, falling back to the workspace stored on the handle, and builds a schema scope and a
 * fresh working copy for that workspace. It then sends one or more GET requests that select the
 * fields the profile asks for. When the select list forces the URL to be split, the responses are
 * merged into one entity before conversion. After conversion the original workspace and a browser
 * location are set, and a fixed list of field retrievers runs in order to fill values that need
 * separate requests.
 */
package com.selvovo.connector.hp.nga.crud;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.HpNgaWorkspaceHistoryRetriever;
import com.selvovo.connector.hp.nga.convert.HpNgaToEntityConverter;
import com.selvovo.connector.hp.nga.model.HpNgaEntity;
import com.selvovo.connector.hp.nga.model.HpNgaEntityMerger;
import com.selvovo.connector.hp.nga.schema.HpNgaArtifactHandleSchema;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldTemplates;
import com.selvovo.connector.hp.nga.url.HpNgaQueryUrlBuilder;
import com.selvovo.connector.hp.nga.url.HpNgaUrlBuilder;

import java.net.URI;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HpNgaRetrieveArtifactOperation extends RetrieveArtifactOperation {
	private static final Logger LOGGER = LoggerFactory.getLogger(HpNgaRetrieveArtifactOperation.class);

	// A retrieve request whose URL would exceed this threshold is split into multiple requests whose results are
	// merged.
	private static int MAX_URL_LENGTH_IN_BYTES = 5500; // bytes of characters
	/**
	 * The threshold is static and non-final, so a value set here applies to every instance until
	 * it is set again.
	 */
	@VisibleForTesting
	static void setMaxUrlLengthInBytes(int maxUrlLengthInBytes) {
		MAX_URL_LENGTH_IN_BYTES = maxUrlLengthInBytes;
	}

	@VisibleForTesting
	static int getMaxUrlLengthInBytes() {
		return MAX_URL_LENGTH_IN_BYTES;
	}
	
	@Inject
	private RestClient client;
	@Inject
	private Conversions conversions;
	@Inject
	private ArtifactRepository repository;
	@Inject
	private ArtifactService service;
	@Inject
	private ArtifactFieldProfile artifactFieldProfile;
	@Inject
	private RepositoryStateProvider repositoryStateProvider;
	@Inject
	private ArtifactOptionsProvider optionsProvider;

	/**
	 * The workspace is resolved first because the scope, the schema and the base URL all depend on
	 * it. The select list comes from the working copy's schema filtered by the field profile, so
	 * only fields of that schema are requested.
	 */
	@Override
	protected Artifact retrieveArtifact(ArtifactHandle handle) throws ArtifactNotFoundException {
		// When no move is detected, the workspace stored on the handle as the original workspace
		// is used unchanged.
		ValueWithLabel currentWorkspace = getCurrentWorkspaceIfChanged(handle)
				.orElse(handle.getAttributeChecked(HpNgaArtifactHandleSchema.ORIGINAL_WORKSPACE));
		ArtifactSchemaScope scope = buildSchemaScope(handle, currentWorkspace);

		ArtifactWorkingCopy artifactWorkingCopy = newArtifactWorkingCopy(scope);
		String baseUrl = getBaseUrl(handle, currentWorkspace);
		HpNgaQueryUrlBuilder urlBuilder = new HpNgaQueryUrlBuilder(baseUrl).select(HpNgaRetrievableFieldIdsListBuilder
				.buildListOfFieldIdsToSelect(artifactWorkingCopy.getSchema(), artifactFieldProfile));
		HpNgaEntity payload = submitRequest(urlBuilder);
		return buildArtifact(handle, artifactWorkingCopy, payload);
	}

	/**
	 * Workspace history is queried only when the retriever reports that this handle's artifact can
	 * move between workspaces. A new id is turned into a labelled value through the options
	 * provider for the original-workspace attribute, and the option is created if it is not yet
	 * known.
	 */
	private Optional<ValueWithLabel> getCurrentWorkspaceIfChanged(ArtifactHandle handle) {
		HpNgaWorkspaceHistoryRetriever workspaceHistoryRetriever = new HpNgaWorkspaceHistoryRetriever(client,
				repositoryStateProvider.get());
		if (workspaceHistoryRetriever.canMoveArtifactBetweenWorkspaces(handle)) {
			Optional<String> newWorkspaceId = workspaceHistoryRetriever.getCurrentWorkspaceIfChanged(handle);
			if (newWorkspaceId.isPresent()) {
				return Optional.of(optionsProvider.getOptions(handle, HpNgaArtifactHandleSchema.ORIGINAL_WORKSPACE)
						.getOrCreateById(newWorkspaceId.get()));
			}
		}
		return Optional.empty();
	}

	/**
	 * Shared space and type come from the handle, but the project comes from the workspace passed
	 * in, so a moved artifact is scoped to its new workspace.
	 */
	private ArtifactSchemaScope buildSchemaScope(ArtifactHandle handle,
			ValueWithLabel currentWorkspace) {
		ArtifactSchemaScope scope = newArtifactSchemaScope();
		ValueWithLabel sharedSpace = handle.getAttributeChecked(HpNgaFieldTemplates.SHARED_SPACE);
		ValueWithLabel entity = handle.getAttributeChecked(ArtifactFields.TYPE);
		
		scope.setAttribute(HpNgaFieldTemplates.SHARED_SPACE, sharedSpace);
		scope.setAttribute(ArtifactFields.PROJECT, currentWorkspace);
		scope.setAttribute(ArtifactFields.TYPE, entity);
		return scope;
	}

	private String getBaseUrl(ArtifactHandle handle, ValueWithLabel currentWorkspace) {
		return HpNgaUrlBuilder.buildEntityUrl(currentWorkspace.getId(), handle,
				repositoryStateProvider.get());
	}

	/**
	 * The builder splits the select list into URLs that each stay under the threshold. With one
	 * URL a single request is made. Otherwise each fragment is fetched in turn and merged, so both
	 * branches return a single entity.
	 */
	private HpNgaEntity submitRequest(HpNgaQueryUrlBuilder builder) {
		List<String> urls = builder.toUrlsUnderThreshold(MAX_URL_LENGTH_IN_BYTES);
		// For example, with the 5500-byte threshold, a select list that would give a 9000-byte URL
		// comes back as two or more URLs and takes the merge branch.
		if (urls.size() == 1) {
			String url = urls.get(0);
			LOGGER.trace("Submitting a single GET request to retrieve artifact. URL => {}", url);
			return client.doGet(url, HpNgaEntity.class);
		} else {
			LOGGER.trace("Submitting multiple GET requests to retrieve artifact due to URL length limitations. URLs => {}", urls);
			HpNgaEntityMerger artifactMerger = new HpNgaEntityMerger();
			for (String url : urls) {
				HpNgaEntity fragment = client.doGet(url, HpNgaEntity.class);
				artifactMerger.mergeWith(fragment);
			}
			return artifactMerger.get();
		}
	}

	/**
	 * The payload is converted into a working copy. The original workspace is then set on the
	 * working copy passed in, which is also the one read for the location and for the scope's
	 * project. Retrievers run last so they can see the converted attributes.
	 */
	private Artifact buildArtifact(ArtifactHandle handle, ArtifactWorkingCopy artifactWorkingCopy, HpNgaEntity payload) {
		ToEntityValueConversion conversion = conversions.forEntity(artifactWorkingCopy);
		HpNgaToEntityConverter<ArtifactWorkingCopy> converter = new HpNgaToEntityConverter<ArtifactWorkingCopy>(
				conversion, payload, artifactWorkingCopy);
		ArtifactWorkingCopy convertedWorkingCopy = converter.convert();
		// Save the original workspace
		artifactWorkingCopy.setAttribute(HpNgaFieldTemplates.ORIGINAL_WORKSPACE, handle.getAttributeChecked(HpNgaFieldTemplates.ORIGINAL_WORKSPACE));
		URI uri = URI.create(buildArtifactLocation(artifactWorkingCopy, repository));
		convertedWorkingCopy.setAttribute(ArtifactFields.LOCATION, uri);
		// The scope is rebuilt from the working copy's project rather than reused from
		// retrieveArtifact, and it is handed to the attachment and comment retrievers.
		ArtifactSchemaScope scope = buildSchemaScope(handle, artifactWorkingCopy.getAttributeChecked(ArtifactFields.PROJECT));
		fetchAndConvertAdditionalFieldValues(payload, convertedWorkingCopy, scope);
		return convertedWorkingCopy.toArtifact();
	}

	/**
	 * Build the link that represents the address of the artifact in browser.
	 */
	@VisibleForTesting
    static String buildArtifactLocation(Entity artifactWorkingCopy, ArtifactRepository repository) {
        // Example: with shared space 1001, workspace 2002, base entity type defect and id 42, the
        // result is the repository's normalized location followed by
        // /ui/entity-navigation?p=1001/2002&entityType=defect&id=42.
        String artifactId = artifactWorkingCopy.getAttributeChecked(HpNgaFieldTemplates.ID);
        ValueWithLabel sharedSpace = artifactWorkingCopy.getAttributeChecked(HpNgaFieldTemplates.SHARED_SPACE);
        ValueWithLabel workspace = artifactWorkingCopy.getAttributeChecked(ArtifactFields.PROJECT);
        // The entity type in the link is the type option's base-entity property, not its id.
        String entityType = artifactWorkingCopy.getAttributeChecked(ArtifactFields.TYPE).getProperty("prop.option.base-entity");
        
        String basePath = UriUtil.replaceFormParameters(
	                "/ui/entity-navigation?p={sharedSpaceId}/{workspaceId}",
	                sharedSpace.getId(),
	                workspace.getId());
        String artifactPath = UriUtil.replaceFormParameters(
                "&entityType={entityType}&id={artifactId}",
                entityType,
                artifactId);
        return repository.getNormalizedLocation().toASCIIString() + basePath + artifactPath;
    }

	/**
	 * Retrievers run one after another in list order, sharing the client, the conversions and the
	 * same converted working copy. An exception thrown by one stops the ones after it.
	 */
	private void fetchAndConvertAdditionalFieldValues(HpNgaEntity payload, ArtifactWorkingCopy convertedWorkingCopy, ArtifactSchemaScope scope) {
		for (HpNgaFieldValueRetriever retriever : getRetrievers(payload, convertedWorkingCopy, scope)) {
			retriever.fetchAndConvert(client, conversions);
		}
	}

	private List<HpNgaFieldValueRetriever> getRetrievers(HpNgaEntity payload, ArtifactWorkingCopy convertedWorkingCopy,
			ArtifactSchemaScope scope) {
		// The attachments and comments retrievers also receive the raw payload, the service and
		// the scope. The other three work only from the working copy and the profile.
		return ImmutableList.of(
				new HpNgaTestStepsRetriever(convertedWorkingCopy, artifactFieldProfile),
				new HpNgaTestSuiteLinksRetriever(convertedWorkingCopy, artifactFieldProfile),
				new HpNgaDefectLinksRetriever(convertedWorkingCopy, artifactFieldProfile),
				new HpNgaAttachmentsRetriever(convertedWorkingCopy, artifactFieldProfile, payload, service, scope),
				new HpNgaCommentsRetriever(convertedWorkingCopy, artifactFieldProfile, payload, service, scope));
	}

}
