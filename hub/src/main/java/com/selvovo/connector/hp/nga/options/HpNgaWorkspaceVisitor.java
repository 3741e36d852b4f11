/*
 * Turns pages of workspace entities into options, keeping only workspaces with a backlog root. For
 * each workspace that has an id, acceptResponse makes a separate GET for its work-item root; if
 * exactly one root comes back, an option is added with the root id as a property. When the
 * repository supports requirements, a further GET for the requirement root adds a second property.
 * Failed lookups are logged and treated as "no root", so one bad workspace drops only itself.
 * Options build up across pages in one shared list.
 */
package com.selvovo.connector.hp.nga.options;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.model.HpNgaEntity;
import com.selvovo.connector.hp.nga.model.HpNgaEntityCollection;
import com.selvovo.connector.hp.nga.repository.HpNgaRepositoryStateRetriever;
import com.selvovo.connector.hp.nga.url.HpNgaQueryUrlBuilder;
import com.selvovo.connector.hp.nga.url.HpNgaUrlBuilder;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A paged visitor to process workspaces.
 */
public class HpNgaWorkspaceVisitor extends PageVisitor<HpNgaEntityCollection> {
	private static final Logger LOGGER = LoggerFactory.getLogger(HpNgaWorkspaceVisitor.class);

	private final List<ValueWithLabel> workspaces = new ArrayList<ValueWithLabel>();
	private final RestClient client;
	private final RepositoryStateProvider provider;

	HpNgaWorkspaceVisitor(RestClient client, RepositoryStateProvider provider) {
		this.client = client;
		this.provider = provider;
	}

	/**
	 * Workspaces are only accepted as an option if they have backlog root entity.
	 */
	@Override
	public void acceptResponse(HpNgaEntityCollection response) {
		// Workspaces with a null id are dropped before any request is made.
		for (HpNgaEntity workspace : getWorkspaces(response)) {
			String workspaceId = getWorkspaceIdChecked(workspace);
			Optional<String> backlogId = getBacklogId(workspaceId);
			if (backlogId.isPresent()) {
				Optional<String> workspaceName = getWorkspaceName(workspace);
				// Falls back to the id when the workspace has no name.
				String workspaceLabel = workspaceName.isPresent() ? workspaceName.get() : workspaceId;
				createAndAddOption(workspaceId, workspaceLabel, getProperties(workspaceId, backlogId.get()));
			}
		}
	}

	private List<HpNgaEntity> getWorkspaces(HpNgaEntityCollection response) {
		return response.getEntities().stream().filter(this::hasWorkspaceId).collect(Collectors.toList());
	}

	private boolean hasWorkspaceId(HpNgaEntity workspace) {
		return getWorkspaceId(workspace).isPresent();
	}

	private String getWorkspaceIdChecked(HpNgaEntity workspace) {
		return Preconditions.checkNotNull(workspace.getId());
	}

	private Optional<String> getWorkspaceId(HpNgaEntity workspace) {
		return Optional.ofNullable(workspace.getId());
	}

	private Optional<String> getBacklogId(String workspaceId) {
		return getRootIdInWorkspace(workspaceId, "work_item_root");
	}

	private Optional<String> getRequirementRootId(String workspaceId) {
		return getRootIdInWorkspace(workspaceId, "requirement");
	}

	private Optional<String> getWorkspaceName(HpNgaEntity workspace) {
		return Optional.ofNullable(workspace.getName());
	}

	/**
	 * Builds a collection URL for the given type inside the workspace; only "requirement" gets the
	 * extra subtype filter.
	 */
	private Optional<String> getRootIdInWorkspace(String workspaceId, String type) {
		String path = HpNgaUrlBuilder.buildEntityCollectionUrl(workspaceId, type);
		if (type.equals("requirement")) {
			path = appendQueryForRequirementPath(path);
		}
		return submitRequestAndGetRoot(path, workspaceId);
	}

	private String appendQueryForRequirementPath(String path) {
		return new HpNgaQueryUrlBuilder(path).addQuery("subtype", "requirement_root").toUrl();
	}

	private Optional<String> submitRequestAndGetRoot(String path, String workspaceId) {
		try {
			// A ConnectorException is caught below and becomes an empty result, so a failed lookup
			// skips the workspace instead of aborting all pages.
			HpNgaEntityCollection payload = client.doGet(path, HpNgaEntityCollection.class);
			return getRootFromPayload(payload);
		} catch (ConnectorException e) {
			LOGGER.warn(MessageFormat.format("Failed to get root for workspace {0} using path {1}", workspaceId, path),
					e);
			return Optional.empty();
		}
	}

	/**
	 * Returns the root id only if the root request (backlog or requirement) yields exactly one entity.
	 */
	private Optional<String> getRootFromPayload(HpNgaEntityCollection payload) {
		// Zero roots or more than one give an empty result, for example two backlog roots would
		// drop the workspace.
		if (payload.getEntities().size() != 1) {
			return Optional.empty();
		}
		return Optional.ofNullable(payload.getEntities().get(0).getId());
	}

	/**
	 * The backlog id is always stored; the requirement root id is added only when the repository
	 * supports requirements and the lookup finds exactly one.
	 */
	private Map<String, String> getProperties(String workspaceId, String backlogId) {
		Map<String, String> properties = new HashMap<>();
		properties.put("prop.work-item-root-id", backlogId);
		if (HpNgaRepositoryStateRetriever.areRequirementsSupported(provider)) {
			Optional<String> requirementRootId = getRequirementRootId(workspaceId);
			if (requirementRootId.isPresent()) {
				properties.put("prop.requirement-root-id", requirementRootId.get());
			}
		}
		return properties;
	}

	private void createAndAddOption(String workspaceId, String label, Map<String, String> properties) {
		workspaces.add(ValueWithLabel.create(workspaceId, label, properties));
	}

	/**
	 * Returns the visitor's own list of options from every page visited so far.
	 */
	List<ValueWithLabel> getOptions() {
		return workspaces;
	}
}
