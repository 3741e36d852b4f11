/*
 * Finds objects of a type whose name field, the field the schema maps to Formatted ID, equals the
 * requested value. Matches come newest SystemModstamp first, and every page is streamed to the
 * visitor. A type without such a field fails with IllegalStateException before any query is sent.
 */
package com.selvovo.connector.salesforce.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.salesforce.repository.SalesforceSoqlQuery;

import java.text.MessageFormat;
import java.util.function.Supplier;

public class SalesforceSearchByObjectName extends SalesforceSearchOperation {

	@Override
	protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
		ValueWithLabel type = getArtifactType(searchDefinition);
		String formattedIdFieldName = getArtifactFormattedIdFieldName(type)
				.orElseThrow(noFormattedIdFieldException(type));

		// The column compared is the type's own name field, looked up in the schema, while the
		// value comes from the definition's Formatted ID attribute, which must be present.
		SalesforceSoqlQuery query = newSoqlQuerySelectingSearchFields(searchDefinition).from(type.getId())
				.whereEquals(formattedIdFieldName, searchDefinition.getAttributeChecked(ArtifactFields.FORMATTED_ID))
				.orderByDesc("SystemModstamp");

		queryPaged(query, getQueryRecordVisitor(searchDefinition, visitor));
	}

	/**
	 * Returns a supplier, so the exception and its message are built only when the name field is
	 * absent.
	 */
	private Supplier<RuntimeException> noFormattedIdFieldException(ValueWithLabel type) {
		return () -> new IllegalStateException(MessageFormat
				.format("Object type {0} does not have a name field (Formatted ID).", type.logIdentity()));
	}
}
