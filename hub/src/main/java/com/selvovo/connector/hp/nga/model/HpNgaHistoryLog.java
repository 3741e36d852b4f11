package com.selvovo.connector.hp.nga.model;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class HpNgaHistoryLog {

	/**
	 * Indicates the ID of the changed entity
	 */
	@SerializedName("entity_id")
	private String entityId;

	/**
	 * Entity's workspace ID.
	 */
	@SerializedName("workspace_id")
	private String workspaceId;

	/**
	 * A list of fields that were changed
	 */
	@SerializedName("change_set")
	private List<HpNgaChangeSet> changeSets;

	@Nullable
	public String getEntityId() {
		return entityId;
	}

	@Nullable
	public String getWorkspaceId() {
		return workspaceId;
	}

	public List<HpNgaChangeSet> getChangesets() {
		// Read-only view; an absent change set gives an empty list.
		return changeSets == null ? Collections.<HpNgaChangeSet>emptyList() : Collections.unmodifiableList(changeSets);
	}

}
