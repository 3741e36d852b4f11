/*
 * Represents one work item read from the generic schema: fixed elements such as Id and ModelType,
 * plus a list of named Field entries that each hold an IntegrityTypeValue. The typed getters find
 * a field by name through a map built from that list on the first lookup, then read the matching
 * typed slot. They return null when the field is missing or that slot is empty. getName, getType,
 * getDisplayName and getNumericalId are lookups of fixed field names.
 */
package com.selvovo.connector.ptc.integrity.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * An Integrity WorkItem (model object).
 * 
 */
public class IntegrityWorkItem {

	@XmlElement(name = "Id", namespace = IntegrityNamespaceConstants.GENERIC_SCHEMA)
	private String id;

	@XmlElement(name = "DisplayId", namespace = IntegrityNamespaceConstants.GENERIC_SCHEMA)
	private String displayId;

	@XmlElement(name = "ModelType", namespace = IntegrityNamespaceConstants.GENERIC_SCHEMA)
	private String modelType;

	@XmlElement(name = "Context", namespace = IntegrityNamespaceConstants.GENERIC_SCHEMA)
	private String context;

	@XmlElement(name = "Field", namespace = IntegrityNamespaceConstants.GENERIC_SCHEMA)
	private List<IntegrityField> fields;

	/**
	 * This cache from field name to value has no JAXB annotation. It is filled from fields by
	 * populateMapFromListOfFields.
	 */
	private final Map<String, IntegrityTypeValue> fieldNameToValue = new HashMap<>();

	public @Nullable
	String getId() {
		return id;
	}

	public @Nullable
	String getDisplayId() {
		return displayId;
	}

	public @Nullable
	String getModelType() {
		return modelType;
	}

	public @Nullable
	String getContext() {
		return context;
	}

	public @Nullable
	String getName() {
		// This returns null when the name field holds its value in a slot other than string.
		return getStringValue("name");
	}

	public @Nullable
	String getType() {
		return getStringValue("type");
	}

	public @Nullable
	String getDisplayName() {
		return getStringValue("displayName");
	}

	public @Nullable
	Integer getNumericalId() {
		// Reads the int slot of the field called id. This is separate from the Id element that
		// getId returns.
		return getIntegerValue("id");
	}

	public @Nullable
	String getStringValue(String fieldName) {
		IntegrityTypeValue value = getIntegrityTypeValueByName(fieldName);
		if (value == null) {
			return null;
		}
		return value.getStringValue();
	}

	public @Nullable
	Integer getIntegerValue(String fieldName) {
		IntegrityTypeValue value = getIntegrityTypeValueByName(fieldName);
		if (value == null) {
			return null;
		}
		return value.getIntValue();
	}

	public @Nullable
	Boolean getBooleanValue(String fieldName) {
		IntegrityTypeValue value = getIntegrityTypeValueByName(fieldName);
		if (value == null) {
			return null;
		}
		return value.getBooleanValue();
	}

	public @Nullable
	Double getDoubleValue(String fieldName) {
		IntegrityTypeValue value = getIntegrityTypeValueByName(fieldName);
		if (value == null) {
			return null;
		}
		return value.getDoubleValue();
	}

	public @Nullable
	IntegrityTypeValue getIntegrityTypeValueByName(String fieldName) {
		// the lookup map is filled lazily from the unmarshalled field list
		if (fieldNameToValue.isEmpty()) {
			// An empty map means the map has not been built yet. An item with no fields keeps an
			// empty map and rescans its empty list on every lookup.
			populateMapFromListOfFields();
		}
		return fieldNameToValue.get(fieldName);
	}

	public @NonNull
	List<IntegrityField> getFields() {
		if (fields == null) {
			return ImmutableList.of();
		}
		// The unmarshalled list itself is returned, not a copy.
		return fields;
	}

	private void populateMapFromListOfFields() {
		for (IntegrityField field : getFields()) {
			// When names repeat, the later field wins because put replaces the earlier entry. For
			// example, with two fields named type, getType reads the second one.
			fieldNameToValue.put(field.getFieldName(), field.getValue());
		}
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("id", id).add("displayName", displayId)
				.add("modelType", modelType).add("context", context).add("fields", fields)
				.add("fieldNameToValue", fieldNameToValue).toString();
	}
}
