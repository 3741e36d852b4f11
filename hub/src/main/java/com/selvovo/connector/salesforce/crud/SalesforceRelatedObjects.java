/*
 * Holds the child-record Ids for each relationship name, as gathered by
 * SalesforceRelatedObjectRetriever, and answers whether a given attachment relationship could
 * still hold records. Each relationship maps to an Optional: an empty Optional means the subquery
 * result was not done, and a present list is the complete set of Ids. A related object name with
 * no configured relationship counts as possibly having attachments.
 */
package com.selvovo.connector.salesforce.crud;

import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Represents 1 or more sObjects related to a main sObject.
 */
class SalesforceRelatedObjects {

	/**
	 * An empty Optional marks an incomplete result; a present list, possibly empty, marks a
	 * complete one.
	 */
	private final Map<String, Optional<List<String>>> relationships = new HashMap<>();
	private final Map<String, String> attachmentRelationshipNames;

	SalesforceRelatedObjects(Map<String, String> attachmentRelationshipNames) {
		this.attachmentRelationshipNames = attachmentRelationshipNames;
	}

	Optional<List<String>> getObjectIds(String relationshipName) {
		return relationships.getOrDefault(relationshipName, Optional.empty());
	}

	/**
	 * For example, if EmailMessage has no configured name the result is true, while a configured
	 * name whose stored list is [] gives false.
	 */
	boolean objectMightHaveAttachments(String childRelationshipObjectName) {
		return !attachmentRelationshipNames.containsKey(childRelationshipObjectName)
				|| relationshipMightHaveResults(attachmentRelationshipNames.get(childRelationshipObjectName));
	}

	boolean relationshipMightHaveResults(String relationshipName) {
		Optional<List<String>> relatedObjectIds = relationships.get(relationshipName);
		return !relatedObjectIds.isPresent() || !relatedObjectIds.get().isEmpty();
	}

	void append(String relationshipName, @Nullable Object recordMapAsObject) {
		relationships.put(relationshipName, createOptionalList(recordMapAsObject));
	}

	private Optional<List<String>> createOptionalList(@Nullable Object recordMapAsObject) {
		// A null subquery value is stored as a complete empty list, meaning the relationship is
		// known to have no records.
		if (recordMapAsObject == null) {
			return Optional.of(Collections.emptyList());
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> recordMap = (Map<String, Object>) recordMapAsObject;
		Boolean isResponseComplete = (Boolean) recordMap.get("done");

		// When done is false only part of the records arrived, so the Ids are recorded as unknown
		// rather than as a partial list.
		if (!isResponseComplete) {
			return Optional.empty();
		} else {
			return Optional.of(getRecordIds(recordMap));
		}
	}

	@SuppressWarnings("unchecked")
	private List<String> getRecordIds(Map<String, Object> recordMap) {
		List<Map<String, Object>> records = (List<Map<String, Object>>) recordMap.get("records");
		return records.stream()
				.map(record -> (String) record.get("Id"))
				.collect(Collectors.toList());
	}

	@Override
	public String toString() {
		// Produces entries such as Relationship{Name=Notes,[a,b]}, with incomplete entries shown
		// as "No/Incomplete Results".
		String allRelationships = relationships.entrySet().stream()
				.map(entry -> "Relationship{Name=" + entry.getKey() + ",[" +
						getIds(entry.getValue().orElse(null)) + "]}")
				.collect(Collectors.joining(","));
		return MoreObjects.toStringHelper(SalesforceRelatedObjects.class)
				.add("Objects", allRelationships)
				.toString();
	}

	private String getIds(@Nullable List<String> value) {
		if (value == null) {
			return "No/Incomplete Results";
		} else {
			Joiner joiner = Joiner.on(",");
			return joiner.join(value);
		}
	}
}
