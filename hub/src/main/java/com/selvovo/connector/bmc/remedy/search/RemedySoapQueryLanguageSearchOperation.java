/*
 * Runs a query-language search against Remedy over SOAP. The record type chosen in the search
 * definition selects the SOAP service, and the definition is turned into a qualification string.
 * The paged search handler then passes each response page to a page visitor, which reports results
 * to the caller's visitor.
 */
package com.selvovo.connector.bmc.remedy.search;

import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinition;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.soap.SoapPageVisitor;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.search.QueryLanguageArtifactSearchOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.model.soap.AbstractQueryListResponse;
import com.selvovo.connector.bmc.remedy.schema.RemedyArtifactFields;
import com.selvovo.connector.bmc.remedy.type.RemedySoapType;

import java.util.function.Supplier;

import javax.inject.Inject;

public class RemedySoapQueryLanguageSearchOperation extends QueryLanguageArtifactSearchOperation {
    @Inject
    private SoapClient soapClient;

    @Inject
    private ArtifactService service;

    @Override
    protected void performSearch(QueryLanguageSearchDefinition searchDefinition,
            SearchArtifactOperation.SearchResultVisitor visitor) {
        // This one type value drives both the SOAP type for the handler and the page visitor.
        ValueWithLabel type = searchDefinition.getAttributeChecked(RemedyArtifactFields.TYPE);
        SoapPageVisitor<AbstractQueryListResponse<?>> pageVisitor = new RemedyPageVisitor(service, type, visitor,
                partialArtifactSupplier());
        new RemedySearchHandler(soapClient, service.getRepository()).doSearch(RemedySoapType.getType(type),
                qualification(searchDefinition), pageVisitor);
    }

    private Supplier<PartialArtifactBuilder> partialArtifactSupplier() {
        // Each call of the supplier builds a new partial artifact builder over the revision,
        // summary and formatted-id fields.
        return () -> partialArtifactBuilder(RemedyArtifactFields.REVISION, RemedyArtifactFields.SUMMARY,
                RemedyArtifactFields.FORMATTED_ID);
    }

    private String qualification(QueryLanguageSearchDefinition searchDefinition) {
        // A new builder is made per search, bound to the injected service for person-value
        // conversion.
        return new RemedySoapQueryLanguageBuilder(service).getQueryString(searchDefinition);
    }
}
