/*
 * Holds a project id, a type id and its field list, and is written to and read from scope state as
 * JSON. Gson fills the fields through the no-arg constructor, so any of them may stay null. Each
 * getter therefore runs checkNotNull and throws NullPointerException when its value is missing.
 */
package com.selvovo.connector.qasymphony.qtestmanager.repository;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyField;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

class QaSymphonyFieldCollectionCacheEntry {
	@Nullable
	private String projectId;

	@Nullable
	private String typeId;

	@Nullable
	private List<QaSymphonyField> fields;

	QaSymphonyFieldCollectionCacheEntry() {
		// used from JSON
	}

	QaSymphonyFieldCollectionCacheEntry(String projectId, String typeId, List<QaSymphonyField> fields) {
		this.projectId = projectId;
		this.typeId = typeId;
		// ImmutableList.copyOf throws on a null list or a null element, so entries built here hold
		// no null fields.
		this.fields = ImmutableList.copyOf(fields);
	}

	public String getProjectId() {
		return Preconditions.checkNotNull(projectId);
	}

	public String getTypeId() {
		return Preconditions.checkNotNull(typeId);
	}

	public List<QaSymphonyField> getFields() {
		return ImmutableList.copyOf(Preconditions.checkNotNull(fields));
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("projectId", projectId).add("typeId", typeId)
				.add("fields", fields).toString();
	}
}
