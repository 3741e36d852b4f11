/*
 * Builds the two organization field lists, returning a new immutable list on each call with a
 * freshly created read-only type field at its head.
 */
package com.selvovo.connector.zendesk.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;

import java.util.List;

class ZendeskOrganizationSchemaRetriever {

	List<Field<?>> retrieveCreationSchemaFields() {
		return ImmutableList.of(ZendeskFields.type().readOnly().create(),
				ZendeskOrganizationFields.NAME,
				ZendeskOrganizationFields.NOTES);
	}

	/**
	 * Puts the read-only ID, formatted ID, revision and updated fields between type and name; the
	 * creation list omits all four.
	 */
	List<Field<?>> retrieveSchemaFields() {
		return ImmutableList.of(
				ZendeskFields.type().readOnly().create(),
				ZendeskOrganizationFields.ID,
				ZendeskFields.FORMATTED_ID,
				ZendeskFields.REVISION, 
				ZendeskFields.UPDATED,
				ZendeskOrganizationFields.NAME,
				ZendeskOrganizationFields.NOTES);
	}

}
