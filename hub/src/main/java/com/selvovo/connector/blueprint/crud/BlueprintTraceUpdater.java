/*
 * Pushes the trace changes in an artifact delta to the artifact's trace REST endpoint. update
 * first patches the parent if the parent-container field changed. It then collects every target
 * added to or removed from the manual traces-to and traces-from fields. For each such target, it
 * records per field the direction found in the current and in the original link lists. From that
 * it decides to delete the old trace, add a new one, or do both when the direction changed. All
 * deletions are sent as one batch request before all additions, which go as a second batch.
 */
package com.selvovo.connector.blueprint.crud;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.FluentIterable;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactLinksDelta;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.connector.blueprint.BlueprintArtifactUrlBuilder;
import com.selvovo.connector.blueprint.BlueprintConstants;
import com.selvovo.connector.blueprint.model.BlueprintAddTraceListResponse;
import com.selvovo.connector.blueprint.model.BlueprintTrace;
import com.selvovo.connector.blueprint.schema.BlueprintFieldTemplates;
import com.selvovo.connector.blueprint.schema.BlueprintFields;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Helper class to update traces on a blueprint artifact.
 */
public class BlueprintTraceUpdater {

	/**
	 * Current state, taken once from the delta in the constructor, and read by every later step.
	 */
	private final Artifact artifact;
	private final ArtifactDelta delta;
	private final RestClient client;

	/**
	 * Maps a link to its target handle. A null link fails at once with a NullPointerException.
	 */
	private static final Function<ArtifactLink, ArtifactHandle> RETRIEVE_TARGET = new Function<ArtifactLink, ArtifactHandle>() {

		@Override
		@Nullable
		public ArtifactHandle apply(@Nullable ArtifactLink link) {
			return Preconditions.checkNotNull(link).getTarget();
		}
	};

	public BlueprintTraceUpdater(RestClient client, ArtifactDelta delta) {
		this.client = client;
		this.delta = delta;
		this.artifact = delta.toArtifact();
	}

	/**
	 * Returns right after the parent step when no manual trace link changed. A target whose
	 * direction changed gets both a delete with its original direction and an add with its new
	 * one. For example, a link moved from traces-to to traces-from yields one removed trace and
	 * one added trace. Removals are sent first.
	 */
	public void update() {
		updateParent();
		Set<ArtifactHandle> changedTargets = getTargetsOfAllChangedLinks();
		if (changedTargets.isEmpty()) {
			return;
		}
		Map<ArtifactHandle, BlueprintLinkDirectionInfo> linkInfos = generateLinkDirectionInfo(changedTargets);

		List<BlueprintTrace> addedTraces = new ArrayList<>();
		List<BlueprintTrace> removedTraces = new ArrayList<>();

		for (ArtifactHandle target : changedTargets) {
			BlueprintLinkDirectionInfo directionInfo = linkInfos.get(target);
			if (directionInfo.isRemoved() || directionInfo.isChangedDirection()) {
				removedTraces.add(createTrace(target, directionInfo.getOriginalDirection()));
			}
			if (directionInfo.isAdded() || directionInfo.isChangedDirection()) {
				addedTraces.add(createTrace(target, directionInfo.getNewDirection()));
			}
		}
		removeDeletedTraces(removedTraces);
		addNewTraces(addedTraces);
	}

	private void updateParent() {
		Field<?> parentField = artifact.getSchema().getField(
				BlueprintFieldTemplates.PARENT_CONTAINER);
		// The PATCH carries a single-element trace list and is sent only when the parent field is
		// among the delta's changed fields.
		if (delta.getChangedFields().contains(parentField)) {
			client.doPatch(getTraceUrl(), BlueprintAddTraceListResponse.class,
					Collections.singletonList(getParentObject()));
		}
	}

	/**
	 * A null parent link makes the project id the parent id. Otherwise the target's numeric ID is
	 * turned into its decimal string, for example 42 becomes "42". A non-null link with a null
	 * target fails checkNotNull.
	 */
	private BlueprintTrace getParentObject() {
		ContainerLink parentLink = artifact
				.getAttribute(BlueprintFieldTemplates.PARENT_CONTAINER);
		String parentId;
		if (parentLink == null) {
			parentId = artifact.getAttributeChecked(ArtifactFields.PROJECT).getId();
		} else {
			parentId = Long
					.toString(Preconditions.checkNotNull(parentLink.getTarget())
							.getAttributeChecked(BlueprintFieldTemplates.ID));
		}
		return new BlueprintTrace(parentId);
	}

	/**
	 * Both manual fields are merged into one set of handles. A target that changed in both fields,
	 * or was both added and removed, appears once.
	 */
	private Set<ArtifactHandle> getTargetsOfAllChangedLinks() {
		List<ArtifactLink> links = new ArrayList<>(getAllChangedTargets(BlueprintFields.MANUAL_TRACES_TO));
		links.addAll(getAllChangedTargets(BlueprintFields.MANUAL_TRACES_FROM));
		return FluentIterable.from(links).transform(RETRIEVE_TARGET).toSet();
	}

	/**
	 * Only newly added and removed links of the field are included. Links that stayed unchanged
	 * are left out.
	 */
	private List<ArtifactLink> getAllChangedTargets(Field<List<ArtifactLink>> linksField) {
		ArtifactLinksDelta linksDelta = delta.getArtifactLinksDelta(linksField);

		List<ArtifactLink> links = new ArrayList<>(linksDelta.getNewValues());
		links.addAll(linksDelta.getRemovedValues());

		return links;
	}

	/**
	 * The from-field is recorded before the to-field. The map holds one direction info per target,
	 * which gathers directions from both fields.
	 */
	private Map<ArtifactHandle, BlueprintLinkDirectionInfo> generateLinkDirectionInfo(Set<ArtifactHandle> changedTargets) {
		Map<ArtifactHandle, BlueprintLinkDirectionInfo> infos = new HashMap<>();

		updateDirectionInfo(BlueprintFields.MANUAL_TRACES_FROM, changedTargets, infos);
		updateDirectionInfo(BlueprintFields.MANUAL_TRACES_TO, changedTargets, infos);

		return infos;
	}

	private void updateDirectionInfo(Field<List<ArtifactLink>> linksField, Set<ArtifactHandle> changedTargets,
			Map<ArtifactHandle, BlueprintLinkDirectionInfo> infos) {

		// Each field gives the direction value set in its own property, not a value coded here.
		String direction = linksField.getPropertyChecked(BlueprintConstants.PROPERTY_TRACE_DIRECTION);
		// Current links are recorded with isOriginal false. Original links follow with true.
		addLinksToDirectionInfo(artifact.getAttributeChecked(linksField), false, direction, changedTargets, infos);

		List<ArtifactLink> links;
		// An unchanged field has the same original and current links, so the current attribute
		// stands in as the original list.
		if (delta.getChangedFields().contains(linksField)) {
			links = Preconditions.checkNotNull(delta.getChangedFieldOriginalValue(linksField));
		} else {
			links = artifact.getAttributeChecked(linksField);
		}
		addLinksToDirectionInfo(links, true, direction, changedTargets, infos);
	}

	private void addLinksToDirectionInfo(List<ArtifactLink> links, boolean isOriginal, String direction,
			Set<ArtifactHandle> changedTargets, Map<ArtifactHandle, BlueprintLinkDirectionInfo> infos) {
		for (ArtifactLink link : links) {
			ArtifactHandle target = link.getTarget();
			// Links to targets without changes are ignored, so the map holds entries only for
			// changedTargets.
			if (changedTargets.contains(target)) {
				addLinkToDirectionInfo(target, isOriginal, direction, infos);
			}
		}
	}

	private void addLinkToDirectionInfo(ArtifactHandle handle, boolean isOriginal, String direction,
			Map<ArtifactHandle, BlueprintLinkDirectionInfo> infos) {
		BlueprintLinkDirectionInfo directionInfo = infos.get(handle);
		// The entry is created on the first link seen for a handle. Later links to the same handle
		// add to it.
		if (directionInfo == null) {
			directionInfo = new BlueprintLinkDirectionInfo(handle);
			infos.put(handle, directionInfo);
		}
		directionInfo.addDirection(isOriginal, direction);
	}

	/**
	 * The project id and numeric ID come from the target handle. The direction is the
	 * field-property string chosen by update.
	 */
	private BlueprintTrace createTrace(ArtifactHandle handle, String direction) {
		return new BlueprintTrace(handle.getAttributeChecked(ArtifactFields.PROJECT).getId(),
				handle.getAttributeChecked(BlueprintFieldTemplates.ID), direction);
	}

	private void addNewTraces(List<BlueprintTrace> newTraces) {
		if (!newTraces.isEmpty()) {
			client.doPost(getTraceUrl(), BlueprintAddTraceListResponse.class, newTraces);
		}
	}

	/**
	 * The deletion is sent as a POST with the X-HTTP-Method-Override header set to DELETE, and the
	 * traces to remove go in the request body.
	 */
	private void removeDeletedTraces(List<BlueprintTrace> deletedTraces) {
		if (!deletedTraces.isEmpty()) {
			RestRequest request = client.createPost(getTraceUrl());
			request.httpHeader("X-HTTP-Method-Override", "DELETE");
			request.execute(BlueprintAddTraceListResponse.class, deletedTraces);
		}
	}

	/**
	 * The trace URL is rebuilt from the artifact's own handle on every call.
	 */
	private String getTraceUrl() {
		return new BlueprintArtifactUrlBuilder().forArtifact(artifact.toHandle()).toArtifactTraceUrl();
	}
}
