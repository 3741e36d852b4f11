package com.selvovo.connector.cherwell.servicemanagement.model;

import static com.google.common.base.MoreObjects.firstNonNull;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Represent the fields definitions and relationships definitions for a business object.
 */
@SuppressWarnings("unused")
public class BusinessObjectSchema {
	// FirstRecIDField: The fieldId of the primary key (e.g. "2c4bcfe046d82651b637d74259123243d3621b66a4")
	@Nullable
	private String firstRecIdField;
	// RecordId fields wants to stay in string representation to reuse it in future calls

	// Fields: A collection of (possibly) related Fields for this BO
	// (including child relations (e.g. Requests <- Subrequests))
	@Nullable
	private List<BusinessObjectFieldDefinition> fieldDefinitions;
	// Relationships: A collection of possible related BusObs
	@Nullable
	private List<BusinessObjectRelationshipDefinition> relationships;

	/**
	 * Throws when the schema response has no primary key field id.
	 */
	public String getRecordIdFieldId() {
		return Preconditions.checkNotNull(this.firstRecIdField);
	}

	/**
	 * Absent field or relationship lists come back as empty lists.
	 */
	public List<BusinessObjectFieldDefinition> getFieldDefinitions() {
		return firstNonNull(this.fieldDefinitions, ImmutableList.<BusinessObjectFieldDefinition> of());
	}

	public List<BusinessObjectRelationshipDefinition> getRelationshipDefinitions() {
		return firstNonNull(this.relationships, ImmutableList.<BusinessObjectRelationshipDefinition> of());
	}

}
