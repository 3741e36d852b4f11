package com.selvovo.connector.hp.nga;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.model.HpNgaChangeSet;
import com.selvovo.connector.hp.nga.model.HpNgaHistoryLog;
import com.selvovo.connector.hp.nga.model.HpNgaHistoryLogCollection;
import com.selvovo.connector.hp.nga.repository.HpNgaRepositoryStateRetriever;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldTemplates;
import com.selvovo.connector.hp.nga.url.HpNgaOrderByDirection;
import com.selvovo.connector.hp.nga.url.HpNgaQueryUrlBuilder;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HpNgaWorkspaceHistoryRetriever {

	/**
	 * All work item type IDs except Defects (i.e., Story, Task, etc.)
	 */
	private static final List<String> NONDEFECT_WORKITEM_TYPE_IDS = Arrays
			.asList(HpNgaEntityType.HpNgaSupportedEntityType.values())
			.stream()
			.filter(type -> HpNgaEntityType.isWorkitemType(type))
			.filter(type -> !HpNgaEntityType.HpNgaSupportedEntityType.DEFECT.equals(type))
			.map(HpNgaEntityType.HpNgaSupportedEntityType::getId)
			.collect(Collectors.toList());

	static final private String ACTION = "action";
	static final private String CREATE = "create";
	static final private String ENTITY_ID = "entity_id";
	static final private String ENTITY_TYPE = "entity_type";
	static final private String FIELD_NAME = "field_name";
	static final private String WORKSPACE_ID = "workspace_id";
	private final RestClient restClient;
	private final RepositoryState repositoryState;
	private static final Logger LOGGER = LoggerFactory.getLogger(HpNgaWorkspaceHistoryRetriever.class);

	public HpNgaWorkspaceHistoryRetriever(RestClient restClient, RepositoryState repositoryState) {
		this.restClient = restClient;
		this.repositoryState = repositoryState;
	}

	public boolean canMoveArtifactBetweenWorkspaces(Entity entityWithTypeField) {
		// Only Defects can move, and only when the repository state reports defect moves as
		// supported.
		return canMoveType(entityWithTypeField) && HpNgaRepositoryStateRetriever.moveDefectSupported(repositoryState);
	}

	private boolean canMoveType(Entity entityWithTypeField) {
		Preconditions.checkState(entityWithTypeField.getSchema().hasField(ArtifactFields.TYPE),
				"Type field must be present");
		// Throws inside the cast if the type attribute is not a ValueWithLabel.
		HpNgaEntityType.HpNgaSupportedEntityType supportedType = HpNgaEntityType.HpNgaSupportedEntityType
				.fromId(entityWithTypeField.getAttributeChecked(ArtifactFields.TYPE).getId());

		return HpNgaEntityType.HpNgaSupportedEntityType.DEFECT.equals(supportedType);
	}

	/**
	 * This method aims to minimize the number of requests to the rest API. We don't expect to be able to know the type
	 * of the entity at this point, and workspace move is only allowed for Defects, so we can assume that id is probably
	 * a defect id. If we don't find that, then look for other non-defect types. There is no way to query by entity ID
	 * alone, so assume that this entity will probably be the Defect type.
	 * 
	 * @param sharedSpaceId
	 *            the id of the shared space
	 * @param workspaceId
	 *            the requesting account workspaceId
	 * @param entityId
	 *            the HP NGA ID of the entity
	 * @return optional repositoryId of the original workspace
	 */
	public Optional<String> getOriginalWorkspace(String sharedSpaceId, String workspaceId, String entityId) {
		// Defects are tried first because only they can move between workspaces, so the first
		// request usually succeeds.
		Optional<String> originalWorkspace = queryForOriginalWorkspaceAssumingDefectType(sharedSpaceId, workspaceId,
				entityId);
		if (originalWorkspace.isPresent()) {
			return originalWorkspace;
		}
		// Tries each non-defect work item type in turn, so this can cost one request per type; an
		// empty result after all of them only logs a warning.
		originalWorkspace = queryForOriginalWorkspaceAssumingNonDefectWorkItemType(sharedSpaceId, workspaceId, entityId);
		return originalWorkspace.isPresent() ? originalWorkspace
				: handleWorkspaceHistoryNotAvailable(entityId);
	}

	/**
	 * The original workspace history log should only have one match but if not, return the first for Defect types
	 * 
	 * @param sharedSpaceId
	 *            the id of the shared space
	 * @param workspaceId
	 *            the requesting account workspaceId, only used for error output currently
	 * @param entityId
	 *            the HP NGA ID of the entity
	 * @return optional repositoryId of the original workspace
	 */
	private Optional<String> queryForOriginalWorkspaceAssumingDefectType(String sharedSpaceId, String workspaceId,
			String entityId) {
		List<HpNgaHistoryLog> historyLogs = queryForOriginalWorkspace(sharedSpaceId, workspaceId, entityId,
				HpNgaEntityType.HpNgaSupportedEntityType.DEFECT.getId());
		return historyLogs.isEmpty() ? Optional.empty() : Optional.of(getWorkspaceFromHistoryLogs(historyLogs, entityId));
	}

	/**
	 * The original workspace history log should only have one match but if not, return the first. This method
	 * assumes the entity is NOT a Defect type, but is some other work item type.
	 * 
	 * @param sharedSpaceId
	 *            the id of the shared space
	 * @param workspaceId
	 *            the requesting account workspaceId
	 * @param entityId
	 *            the HP NGA ID of the entity
	 * @return optional repositoryId of the original workspace
	 */
	private Optional<String> queryForOriginalWorkspaceAssumingNonDefectWorkItemType(String sharedSpaceId,
			String workspaceId, String entityId) {
		for (String typeId : NONDEFECT_WORKITEM_TYPE_IDS) {
			List<HpNgaHistoryLog> historyLogs = queryForOriginalWorkspace(sharedSpaceId, workspaceId, entityId, typeId);
			if (!historyLogs.isEmpty()) {
				return Optional.of(getWorkspaceFromHistoryLogs(historyLogs, entityId));
			}
		}
		return Optional.empty();
	}

	private List<HpNgaHistoryLog> queryForOriginalWorkspace(String sharedSpaceId, String workspaceId, String entityId,
			String typeId) {
		String path = new HpNgaQueryUrlBuilder(buildHistoryLogsBasePath(sharedSpaceId, workspaceId))
				.select(WORKSPACE_ID).addQuery(ENTITY_TYPE, typeId).addQuery(ENTITY_ID, entityId)
				.addQuery(ACTION, CREATE).toUrl();
		return getHistoryLogs(path, workspaceId, entityId);
	}

	private List<HpNgaHistoryLog> getHistoryLogs(String url, String workspaceId, String entityId) {
		try {
			HpNgaHistoryLogCollection historyLogsCollection = restClient.doGet(url,
					HpNgaHistoryLogCollection.class);
			return historyLogsCollection.getHistoryLogs();
		} catch (HpNgaHistoryLogException e) {
			// Log and return an empty list. For this particular exception, the error is not fatal (probably unauthorized at
			// workspace level), but having this information available will help us in debugging for other failure cases.
			LOGGER.warn(MessageFormat.format(
					"Unable to find history records from workspace {0} for entity with ID {1}. Please ensure the user has access to the workspace where this entity was created.",
					workspaceId, entityId));

			return Collections.emptyList();
		}
	}

	private Optional<String> handleWorkspaceHistoryNotAvailable(String entityId) {
		LOGGER.warn(MessageFormat.format(
				"Unable to find a create history record for the workspace where the entity with ID {0} was created. Please ensure the user has access to the workspace where this entity was created.",
				entityId));

		return Optional.empty();
	}

	private String getWorkspaceFromHistoryLogs(List<HpNgaHistoryLog> historyLogs, String entityId) {
		// Callers pass only non-empty lists; if several create logs match, the first one wins.
		HpNgaHistoryLog log = historyLogs.iterator().next();
		return Preconditions.checkNotNull(log.getWorkspaceId(),
				"Workspace ID was not found in create history log for entity with ID " + entityId);
	}

	/**
	 * Get the workspace ID for all of the given IDs, if possible. If workspace cannot be retrieved for a particular ID,
	 * then that ID will NOT appear in the returned map as a key.
	 * 
	 * @param sharedSpaceId
	 *            the id of the shared space
	 * @param workspaceId
	 *            the id of the workspace
	 * @param ids
	 *            the list of IDs for defects to get the workspace for
	 * @return a Map with defect IDs as keys and workspace IDs as values
	 */
	public Map<String, String> getOriginalWorkspaces(String sharedSpaceId, String workspaceId, List<String> ids) {
		String path = new HpNgaQueryUrlBuilder(buildHistoryLogsBasePath(sharedSpaceId, workspaceId))
				.select(WORKSPACE_ID, ENTITY_ID)
				.addQuery(ACTION, CREATE)
				.addQueryInForHistoryApi(ENTITY_ID, ids).toUrl()
								+ MessageFormat.format("&limit={0,number,0}", ids.size());

		List<HpNgaHistoryLog> historyLogs = getHistoryLogs(path, workspaceId, ids);
		Map<String, String> idsToOriginalWorkspaces = new HashMap<>();
		for (HpNgaHistoryLog log : historyLogs) {
			// Throws on a log missing its entity or workspace ID, so a single malformed record
			// fails the whole batch instead of adding a null key or value.
			checkForEmptyLogValues(log, workspaceId, ids);

			// With duplicate create logs for one entity, the later log in the response overwrites
			// the earlier one.
			idsToOriginalWorkspaces.put(log.getEntityId(), log.getWorkspaceId());
		}
		return Collections.unmodifiableMap(idsToOriginalWorkspaces);
	}

	private List<HpNgaHistoryLog> getHistoryLogs(String url, String workspaceId, List<String> ids) {
		try {
			HpNgaHistoryLogCollection historyLogCollection = restClient.doGet(url,
					HpNgaHistoryLogCollection.class);
			return historyLogCollection.getHistoryLogs();
		} catch (HpNgaHistoryLogException e) {
			// Log and return an empty list. For this particular exception, the error is not fatal (probably unauthorized at
			// workspace level), but having this information available will help us in debugging for other failure cases.
			LOGGER.warn(MessageFormat.format(
					"Unable to find history records from workspace {0} for one or more entities with IDs: {1}. Please ensure the user has access to the workspaces where these entities were created.",
					workspaceId, ids));
			return Collections.emptyList();
		}
	}

	private boolean checkForEmptyLogValues(HpNgaHistoryLog log, String workspaceId, List<String> ids) {
		Preconditions.checkNotNull(log.getEntityId(), MessageFormat.format(
				"Entity ID is missing in a create history log for a defect in workspace {0} with one of the ids {1}",
				workspaceId, ids));
		Preconditions.checkNotNull(log.getWorkspaceId(), MessageFormat.format(
				"Workspace ID is missing in a create history log for a defect in workspace {0} with id {1}",
				workspaceId, log.getEntityId()));

		return true;
	}

	/**
	 * Will return Optional.empty() if the workspace has not been changed since the artifact was created
	 */
	public Optional<String> getCurrentWorkspaceIfChanged(ArtifactHandle artifactHandle) {
		return getCurrentWorkspaceIfChanged(
				artifactHandle.getAttributeChecked(HpNgaFieldTemplates.SHARED_SPACE).getId(),
				artifactHandle.getAttributeChecked(HpNgaFieldTemplates.ORIGINAL_WORKSPACE).getId(),
				artifactHandle.getAttributeChecked(HpNgaFieldTemplates.ID));
	}

	/**
	 * Uses only the most recent workspace change.
	 * 
	 * @param sharedSpaceId
	 *            the id of the shared space
	 * @param workSpaceId
	 *            the id of the workspace
	 * @param entityId
	 *            the HP NGA ID of the entity
	 * @return optional id of the current workspace
	 */
	public Optional<String> getCurrentWorkspaceIfChanged(String sharedSpaceId, String workSpaceId, String entityId) {
		// Ordering by timestamp descending puts the latest workspace change first, and only that
		// one is read.
		String path = new HpNgaQueryUrlBuilder(buildHistoryLogsBasePath(sharedSpaceId, workSpaceId))
				.addQuery(ENTITY_ID, entityId)
				.addQuery(ACTION, "update") // an edit
				.addQuery(FIELD_NAME, WORKSPACE_ID)
				.orderBy("timestamp", HpNgaOrderByDirection.DESCENDING).toUrl();

		List<HpNgaHistoryLog> historyLogs = getHistoryLogs(path, workSpaceId, entityId);
		if (historyLogs.isEmpty()) {
			return Optional.empty();
		}
		HpNgaHistoryLog mostRecentLog = historyLogs.iterator().next();
		for (HpNgaChangeSet changeSet : mostRecentLog.getChangesets()) {
			if (WORKSPACE_ID.equals(changeSet.getFieldName())) {
				String workspaceValueId = changeSet.getValueId();
				// Prefers the change set's value ID; otherwise the workspace ID is taken from the
				// text value.
				if (workspaceValueId != null) {
					return Optional.of(workspaceValueId);
				} else {
					String workspaceValue = Preconditions.checkNotNull(changeSet.getValue(),
							MessageFormat.format(
									"Could not read the value of a workspace change set in history for defect ID {0}",
									entityId));
					return Optional.of(parseIdFromWorkspaceValue(workspaceValue));
				}
			}
		}
		// Reached when the most recent log has no workspace_id change set.
		return Optional.empty();
	}

	private String parseIdFromWorkspaceValue(String workspaceValue) {
		// Takes the first parenthesised group, e.g. "Team A (1002)" yields "1002"; a value without
		// parentheses is returned unchanged.
		Matcher matcher = Pattern.compile("\\(([^)]+)\\)").matcher(workspaceValue);
		return matcher.find() ? matcher.group(1) : workspaceValue;
	}

	private String buildHistoryLogsBasePath(String sharedSpaceId, String workSpaceId) {
		// Shared space and workspace IDs fill the two path placeholders in order.
		return UriUtil.replacePathSegments("/api/shared_spaces/{sharedSpace}/workspaces/{workspace}/history_logs",
				new Object[] { sharedSpaceId, workSpaceId });
	}
}
