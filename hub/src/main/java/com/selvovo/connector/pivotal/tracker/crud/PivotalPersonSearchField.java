/*
 * Maps person schema fields to the member keys used when searching Pivotal accounts; the person
 * retriever routes ID to a direct membership lookup.
 */
package com.selvovo.connector.pivotal.tracker.crud;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.connector.pivotal.tracker.schema.PivotalPersonSchema;

import java.text.MessageFormat;

public enum PivotalPersonSearchField {

	ID("id"), EMAIL("email"), NAME("name"), USERNAME("username");

	private final String fieldSearchKey;

	PivotalPersonSearchField(final String fieldSearchKey) {
		this.fieldSearchKey = fieldSearchKey;
	}

	public String getFieldSearchKey() {
		return fieldSearchKey;
	}

	/**
	 * Checks the four schema fields in turn. Any other field throws IllegalStateException naming
	 * its identity, so a search can only use a supported field.
	 */
	public static PivotalPersonSearchField forField(final Field<?> field) {
		if (field.equals(PivotalPersonSchema.ID)) {
			return ID;
		} else if (field.equals(PivotalPersonSchema.EMAIL)) {
			return EMAIL;
		} else if (field.equals(PivotalPersonSchema.NAME)) {
			return NAME;
		} else if (field.equals(PivotalPersonSchema.USERNAME)) {
			return USERNAME;
		} else {
			throw new IllegalStateException(MessageFormat.format(
					"Field {0} is not a valid Pivotal Person Search Field", field.getIdentity()));
		}
	}

}
