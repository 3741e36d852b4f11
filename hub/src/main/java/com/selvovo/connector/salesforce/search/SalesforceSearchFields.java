/*
 * Holds the field definitions that search results carry: revision, id, a read-only formatted ID
 * and a read-only summary. SalesforceSearchOperation passes REVISION, SUMMARY and FORMATTED_ID to
 * each partial artifact builder it creates.
 */
package com.selvovo.connector.salesforce.search;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.connector.salesforce.schema.SalesforceFieldBuilders;

public final class SalesforceSearchFields {

	public static final Field<Revision> REVISION = SalesforceFieldBuilders.revision().create();

	public static final Field<String> ID = SalesforceFieldBuilders.id().create();

	public static final Field<String> FORMATTED_ID = SalesforceFieldBuilders.formattedId().readOnly().create();

	public static final Field<String> SUMMARY = Fields.newStringField().mapsTo(ArtifactFields.SUMMARY)
			.description("A readable, succinct identifier of the object in search results, if such a field exists")
			.readOnly().create();

	/**
	 * Private constructor, so the class serves only as a holder of constants.
	 */
	private SalesforceSearchFields() {
	}
}
