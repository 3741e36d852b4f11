/*
 * Describe result for one object type: its fields, child relationships, record types, label, name
 * and feed flag. The list getters return empty lists for missing arrays. A field can be looked up
 * by API name either as an Optional or as a checked single match.
 */
package com.selvovo.connector.salesforce.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.selvovo.connector.salesforce.SalesforceCollectors;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jdt.annotation.Nullable;

public class SalesforceObjectDescription {
	@Nullable
	private List<SalesforceSchemaField> fields;
	@Nullable
	private List<SalesforceSchemaRelationship> childRelationships;
	@Nullable
	private List<SalesforceRecordTypeInfo> recordTypeInfos;
	private String label;
	private String name;
	private boolean feedEnabled;

	public List<SalesforceSchemaField> getFields() {
		return MoreObjects.firstNonNull(fields, ImmutableList.of());
	}

	public List<SalesforceSchemaRelationship> getRelationships() {
		return MoreObjects.firstNonNull(childRelationships, ImmutableList.of());
	}

	public List<SalesforceRecordTypeInfo> getRecordTypeInfos() {
		return MoreObjects.firstNonNull(recordTypeInfos, ImmutableList.of());
	}

	public String getLabel() {
		return label;
	}

	public String getName() {
		return name;
	}

	public boolean isFeedEnabled() {
		return feedEnabled;
	}

	/**
	 * Collects matches with a single-value collector whose message names the field and the object
	 * label, e.g. "Field Status not found for object Case"; the handling of zero or several
	 * matches is left to that collector.
	 */
	public SalesforceSchemaField getSchemaFieldByIdChecked(String fieldIdentity) {
		return getSchemaFieldsWithId(fieldIdentity).collect(
				SalesforceCollectors.toSingleValueChecked(MessageFormat.format("Field {0} not found for object {1}",
						fieldIdentity, getLabel())));
	}

	/**
	 * Returns the first field with that name, or empty when there is none; unlike the checked
	 * variant, it does not fail.
	 */
	public Optional<SalesforceSchemaField> getSchemaFieldById(String fieldIdentity) {
		return getSchemaFieldsWithId(fieldIdentity).findFirst();
	}

	/**
	 * Matches on exact, case-sensitive equality of the field name.
	 */
	private Stream<SalesforceSchemaField> getSchemaFieldsWithId(String fieldIdentity) {
		return getFields().stream().filter(schemaField -> fieldIdentity.equals(schemaField.getName()));
	}

	/**
	 * Prints the name, label and feed flag unnamed, then only the names of the relationships and
	 * fields.
	 */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(SalesforceObjectDescription.class).addValue(name).addValue(label)
				.addValue(feedEnabled)
				.add("Child Relationships", getRelationships().stream()
						.map(SalesforceSchemaRelationship::getRelationshipName).collect(Collectors.toList()))
				.add("Fields",
						getFields().stream()
								.map(SalesforceSchemaField::getName)
								.collect(Collectors.toList()))
				.toString();
	}
}
