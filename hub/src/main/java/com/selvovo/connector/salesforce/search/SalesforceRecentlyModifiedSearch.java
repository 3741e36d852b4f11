/*
 * Runs the recently modified search. It builds a SOQL query that selects the search fields from
 * the requested object type, sorts by SystemModstamp with the newest first, and keeps only the
 * last N days. N is the id of the option chosen in the lastModified field. LastModifiedOptions
 * supplies those choices, and queryPaged streams every page of results to the visitor.
 */
package com.selvovo.connector.salesforce.search;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.salesforce.repository.SalesforceSoqlQuery;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class SalesforceRecentlyModifiedSearch extends SalesforceSearchOperation {

	/**
	 * Declared as depending on SEARCH_TYPE; the selected option's id, such as "7", becomes the day
	 * count passed to whereLastNDays.
	 */
	public static final Field<ValueWithLabel> LAST_MODIFIED = Fields.newValueWithLabelField().identity("lastModified")
			.label("Last Modified").dependsOn(SEARCH_TYPE)
			.description("Only includes artifacts modified since the specified time period.").create();

	@Override
	protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
		SalesforceSoqlQuery query = newSoqlQuerySelectingSearchFields(searchDefinition)
				.from(getArtifactType(searchDefinition).getId()).orderByDesc("SystemModstamp")
				.whereLastNDays("SystemModstamp", getLastModifiedDateValue(searchDefinition));
		queryPaged(query, getQueryRecordVisitor(searchDefinition, visitor));
	}

	@Nullable
	private static String getLastModifiedDateValue(SearchDefinition searchDefinition) {
		ValueWithLabel value = searchDefinition.getAttribute(LAST_MODIFIED);
		// When nothing is selected, null is passed unchanged to whereLastNDays as the day count.
		return value == null ? null : value.getId();
	}

	public static class LastModifiedOptions extends ListFieldOptionsOperation {
		@Override
		protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
			// Option ids are day counts held as strings, with "-1" labelled Any time; ImmutableMap
			// iterates in insertion order, and the collected list keeps it.
			return ImmutableMap.of("-1", "Any time", "1", "Last 24 hours", "3", "Last 3 days", "7", "Last 7 days")
					.entrySet().stream().map(entry -> ValueWithLabel.create(entry.getKey(), entry.getValue()))
					.collect(Collectors.toList());
		}

		@Override
		protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
			// No reordering is applied, so options appear as declared: Any time, then 24 hours, 3
			// days and 7 days.
			return OptionsOrdering.none();
		}
	}
}
