/*
 * Runs a Remedy search over SOAP. performSearch reads the artifact type from the search definition
 * and wraps the caller's result visitor in a RemedyPageVisitor. It then hands a subclass-built
 * qualification string to RemedySearchHandler, which fetches the results page by page. Subclasses
 * decide only the qualification text.
 */
package com.selvovo.connector.bmc.remedy.search;

import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.soap.SoapPageVisitor;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.model.soap.AbstractQueryListResponse;
import com.selvovo.connector.bmc.remedy.schema.RemedyArtifactFields;
import com.selvovo.connector.bmc.remedy.type.RemedySoapType;

import java.util.function.Supplier;

import javax.inject.Inject;

public abstract class AbstractRemedySearchOperation extends SearchArtifactOperation {

	@Inject
	private SoapClient soapClient;

	@Inject
	private ArtifactService service;

	@Override
	protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {

		ValueWithLabel type = searchDefinition.getAttributeChecked(RemedyArtifactFields.TYPE);

		// The same type value is used twice: RemedyPageVisitor stamps it on every result, and
		// RemedySoapType.getType maps it to the SOAP type queried below.
		SoapPageVisitor<AbstractQueryListResponse<?>> pageVisitor = new RemedyPageVisitor(service, type, visitor,
				partialArtifactSupplier());
		RemedySearchHandler searchHandler = new RemedySearchHandler(soapClient, service.getRepository());
		searchHandler.doSearch(RemedySoapType.getType(type), qualification(searchDefinition), pageVisitor);
	}

	/**
	 * The supplier returns a new builder on each get, so each converted entry gets its own builder
	 * holding revision, summary and formatted id.
	 */
	private Supplier<PartialArtifactBuilder> partialArtifactSupplier() {
		return () -> partialArtifactBuilder(RemedyArtifactFields.REVISION, RemedyArtifactFields.SUMMARY,
				RemedyArtifactFields.FORMATTED_ID);
	}

	protected abstract String qualification(SearchDefinition searchDefinition);

}
