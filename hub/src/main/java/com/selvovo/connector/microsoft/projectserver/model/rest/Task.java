/*
 * Task from a REST response. Its properties sit in a map keyed by property name, and the accessors
 * look them up by the identities of ProjectServerArtifactSchema fields. Predecessors are mapped
 * separately, and getPredecessors returns an immutable list of them.
 */
package com.selvovo.connector.microsoft.projectserver.model.rest;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.rest.json.DynamicAttributes;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerArtifactSchema;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerCustomFields;

import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.NonNull;

public class Task {

	/**
	 * Holds the task's properties under their JSON names; every accessor below reads from it.
	 */
	@DynamicAttributes
	private Map<String, Object> data;

	@SerializedName("Predecessors")
	private ProjectServerPredecessors predecessors;

	/**
	 * Returns null for a name that is not present.
	 */
	public Object get(String propertyName) {
		return this.data.get(propertyName);
	}

	/**
	 * These accessors cast to String, so a property with a value of another type throws
	 * ClassCastException.
	 */
	public String getId() {
		return (String) data.get(ProjectServerArtifactSchema.ID.getIdentity());
	}

	public String getName() {
		return (String) data.get(ProjectServerArtifactSchema.NAME.getIdentity());
	}

	public String getModified() {
		return (String) data.get(ProjectServerArtifactSchema.MODIFIED.getIdentity());
	}

	/**
	 * The parent property must be a nested object holding "Id"; if the parent is absent, the cast
	 * succeeds on null and the next call throws NullPointerException.
	 */
	public String getParentId() {
		return (String) ((Map<?, ?>) data.get(ProjectServerArtifactSchema.PARENT.getIdentity())).get("Id");
	}

	public String getOutlinePosition() {
		return (String) data.get(ProjectServerArtifactSchema.OUTLINE_POSITION.getIdentity());
	}

	/**
	 * Task data keys custom fields differently from their internal names: internal name "Custom_Count" has key
	 * "Custom_x005f_Count". The internal name is therefore transformed before the lookup.
	 */
	public Object getCustomField(Field<?> customField) {
		String internalName = customField.getPropertyChecked(ProjectServerCustomFields.CUSTOM_FIELD_INTERNAL_NAME);
		// String.replace changes every occurrence, not just the first.
		String key = internalName.replace("Custom_", "Custom_x005f_");
		return data.get(key);
	}

	/**
	 * An absent Predecessors object gives an empty list instead of null.
	 */
	@NonNull
	public List<ProjectServerPredecessor> getPredecessors() {
		if (predecessors == null) {
			return ImmutableList.of();
		}
		return ImmutableList.copyOf(predecessors.getResults());
	}

}
