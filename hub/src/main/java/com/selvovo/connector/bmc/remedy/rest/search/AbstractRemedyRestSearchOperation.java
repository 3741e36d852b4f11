/*
 * Runs a Remedy REST search. A subclass supplies the qualification text, and this class reads the
 * artifact type from the search definition and hands both to a new RemedyRestSearchHandler. Each
 * returned page goes to a RemedyRestPageVisitor, which turns its entries into partial artifacts
 * for the caller's visitor. The RestClient and Conversions arrive by injection and are shared by
 * every search this instance runs.
 */
package com.selvovo.connector.bmc.remedy.rest.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestPaginatedResponse;
import com.selvovo.connector.bmc.remedy.schema.RemedyArtifactFields;

import java.util.function.Supplier;

import javax.inject.Inject;

public abstract class AbstractRemedyRestSearchOperation extends SearchArtifactOperation {

	@Inject
	private RestClient restClient;

	@Inject
	private Conversions conversions;

	@Override
	protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
		// The type is read once and used twice: the handler uses it to choose what to search, and
		// the page visitor uses it to choose which attributes to read from each entry.
		ValueWithLabel type = searchDefinition.getAttributeChecked(RemedyArtifactFields.TYPE);
		PageVisitor<RemedyRestPaginatedResponse> pageVisitor = createPageVisitor(visitor, type);
		new RemedyRestSearchHandler(restClient).doSearch(type, qualification(searchDefinition), pageVisitor);
	}

	private PageVisitor<RemedyRestPaginatedResponse> createPageVisitor(SearchResultVisitor visitor, ValueWithLabel type) {
		return new RemedyRestPageVisitor(conversions, type, visitor, partialArtifactSupplier());
	}

	/**
	 * A supplier rather than a single builder, so that each entry on each page gets its own new
	 * builder created with the revision, summary and formatted-ID fields, and attributes never
	 * carry over between results.
	 */
	private Supplier<PartialArtifactBuilder> partialArtifactSupplier() {
		return () -> partialArtifactBuilder(RemedyArtifactFields.REVISION, RemedyArtifactFields.SUMMARY,
				RemedyArtifactFields.FORMATTED_ID);
	}

	/**
	 * Returns the Remedy qualification string that filters the search; performSearch passes it to
	 * the handler unchanged.
	 */
	protected abstract String qualification(SearchDefinition searchDefinition);

}
