/*
 * Runs a query-language search against the Remedy REST API. The artifact type is read from the
 * search definition, and the definition is turned into a Remedy qualification string by
 * RemedyRestQueryLanguageBuilder. RemedyRestSearchHandler then fetches the result pages, and a
 * RemedyRestPageVisitor converts each page and passes the results to the caller's result visitor.
 * Results are built as partial artifacts that carry only revision, summary and formatted id.
 */
package com.selvovo.connector.bmc.remedy.rest.search;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinition;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.search.QueryLanguageArtifactSearchOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestPaginatedResponse;
import com.selvovo.connector.bmc.remedy.schema.RemedyArtifactFields;

import java.util.function.Supplier;

import javax.inject.Inject;

public class RemedyRestQueryLanguageSearchOperation extends QueryLanguageArtifactSearchOperation {

	@Inject
	private RestClient restClient;

	@Inject
	private Conversions conversions;

	protected void performSearch(QueryLanguageSearchDefinition searchDefinition,
			SearchArtifactOperation.SearchResultVisitor visitor) {

		// The type decides both the form the handler queries and the summary and revision column
		// names it requests.
		ValueWithLabel type = searchDefinition.getAttributeChecked(RemedyArtifactFields.TYPE);

		final PageVisitor<RemedyRestPaginatedResponse> pageVisitor = new RemedyRestPageVisitor(conversions, type,
				visitor, partialArtifactSupplier());

		new RemedyRestSearchHandler(restClient).doSearch(type, qualification(searchDefinition), pageVisitor);
	}

	/**
	 * Each get() on the returned supplier calls partialArtifactBuilder again with the same three
	 * fields, rather than handing out one builder made up front.
	 */
	private Supplier<PartialArtifactBuilder> partialArtifactSupplier() {
		return () -> partialArtifactBuilder(RemedyArtifactFields.REVISION, RemedyArtifactFields.SUMMARY,
				RemedyArtifactFields.FORMATTED_ID);
	}

	private String qualification(QueryLanguageSearchDefinition searchDefinition) {
		return new RemedyRestQueryLanguageBuilder(conversions).getQueryString(searchDefinition);
	}
}
