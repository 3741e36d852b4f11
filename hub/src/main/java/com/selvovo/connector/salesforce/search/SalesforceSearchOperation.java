/*
 * Base class for the Salesforce artifact searches. Subclasses build a SOQL query with
 * newSoqlQuerySelectingSearchFields and run it with queryPaged. Each page's records then reach the
 * visitor from getQueryRecordVisitor, which turns every record into a populated partial artifact
 * builder. The type's schema decides which columns hold the formatted ID and the summary, so
 * queries select those columns and builders are filled from them. The injected RestClient is
 * protected so subclasses can also call it directly.
 */
package com.selvovo.connector.salesforce.search;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.rest.data.PaginationStrategy;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.salesforce.convert.SalesforceToEntityConverter;
import com.selvovo.connector.salesforce.model.SalesforceObject;
import com.selvovo.connector.salesforce.model.query.SalesforceObjectQueryResponse;
import com.selvovo.connector.salesforce.repository.SalesforcePaginationStrategy;
import com.selvovo.connector.salesforce.repository.SalesforceQueryRecordVisitor;
import com.selvovo.connector.salesforce.repository.SalesforceSoqlQuery;
import com.selvovo.connector.salesforce.schema.SalesforceFieldBuilders;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public abstract class SalesforceSearchOperation extends SearchArtifactOperation {

	/**
	 * Object type field that the attribute fields of the subclasses declare they depend on.
	 */
	static final Field<ValueWithLabel> SEARCH_TYPE = SalesforceFieldBuilders.type().create();

	@Inject
	private ArtifactService service;

	@Inject
	private Conversions conversions;

	@Inject
	protected RestClient client;

	SalesforceQueryRecordVisitor<SalesforceObject> getQueryRecordVisitor(SearchDefinition searchDefinition,
			SearchResultVisitor visitor) {
		return new SalesforceQueryRecordVisitor<SalesforceObject>() {
			@Override
			public void acceptRecords(List<SalesforceObject> records) {
				// forEachOrdered hands builders to the visitor in the server's row order, for
				// example newest SystemModstamp first.
				records.stream()
						.map(record -> createAndPopulatePartialArtifactBuilder(record, searchDefinition))
						.forEachOrdered(visitor::accept);
			}
		};
	}

	PartialArtifactBuilder createAndPopulatePartialArtifactBuilder(SalesforceObject searchResult,
			SearchDefinition searchDefinition) {
		ValueWithLabel type = getArtifactType(searchDefinition);

		PartialArtifactBuilder builder = partialArtifactBuilder(SalesforceSearchFields.REVISION,
				SalesforceSearchFields.SUMMARY, SalesforceSearchFields.FORMATTED_ID);
		builder.setAttribute(ArtifactFields.TYPE, type);
		// The formatted ID falls back to the record Id when the type has no formatted ID field or
		// the record's value for it is null.
		builder.setAttribute(ArtifactFields.FORMATTED_ID,
				getformattedIdValue(searchResult, getField(type, ArtifactFields.FORMATTED_ID).orElse(null)));
		// A summary is set only when the type's schema has a summary field; the value read from
		// the record may still be null.
		getArtifactSummaryFieldName(type)
				.ifPresent(name -> builder.setAttribute(ArtifactFields.SUMMARY, searchResult.getStringAttribute(name)));

		// After these attributes are set, SalesforceToEntityConverter fills the same builder from
		// the record, and that builder is returned.
		return convertSearchResultToPartialArtifactBuilder(searchResult, builder);
	}

	private Optional<Field<String>> getField(ValueWithLabel type, FieldTemplate<String> template) {
		// Each call builds a schema scope for the type and asks the service for the schema again;
		// this happens twice per record and twice per query built.
		ArtifactSchemaScope schemaScope = service.getArtifactSchemaScope().setAttribute(ArtifactFields.TYPE, type);
		// A null field from the schema becomes an empty Optional, which callers read as the type
		// lacking that field.
		return Optional.ofNullable(service.getArtifactSchema(schemaScope).getField(template));
	}

	Optional<String> getArtifactFormattedIdFieldName(ValueWithLabel type) {
		return getField(type, ArtifactFields.FORMATTED_ID).map(Field::getIdentity);
	}

	Optional<String> getArtifactSummaryFieldName(ValueWithLabel type) {
		return getField(type, ArtifactFields.SUMMARY).map(Field::getIdentity);
	}

	private String getformattedIdValue(SalesforceObject searchResult, @Nullable Field<String> formattedIdField) {
		if (formattedIdField != null) {
			String formattedId = searchResult.getStringAttribute(formattedIdField.getIdentity());
			if (formattedId != null) {
				return formattedId;
			}
		}
		return searchResult.getId();
	}

	private PartialArtifactBuilder convertSearchResultToPartialArtifactBuilder(SalesforceObject searchResult,
			PartialArtifactBuilder builder) {
		ToEntityValueConversion conversion = conversions.forEntity(builder);
		SalesforceToEntityConverter.convert(conversion, searchResult, builder);
		return builder;
	}

	SalesforceSoqlQuery newSoqlQuerySelectingSearchFields(SearchDefinition searchDefinition) {
		ValueWithLabel type = getArtifactType(searchDefinition);
		Optional<String> formattedIdFieldName = getArtifactFormattedIdFieldName(type);
		Optional<String> summaryFieldName = getArtifactSummaryFieldName(type);
		// Id and SystemModstamp are always selected; when the type lacks a name or summary field,
		// null is passed to selectIfPresent instead of a column name.
		return new SalesforceSoqlQuery().select("Id", "SystemModstamp")
				.selectIfPresent(formattedIdFieldName.orElse(null)).selectIfPresent(summaryFieldName.orElse(null));
	}

	ValueWithLabel getArtifactType(SearchDefinition searchDefinition) {
		// Every helper here gets the type through this method, and getAttributeChecked requires
		// the definition to carry it.
		return searchDefinition.getAttributeChecked(ArtifactFields.TYPE);
	}

	protected void queryPaged(SalesforceSoqlQuery query, SalesforceQueryRecordVisitor<SalesforceObject> visitor) {
		PageVisitor<SalesforceObjectQueryResponse> pageVisitor = new PageVisitor<SalesforceObjectQueryResponse>() {
			@Override
			public void acceptResponse(SalesforceObjectQueryResponse response) {
				visitor.acceptRecords(response.getRecords());
			}
		};
		// A new strategy is made per call; doGetPaged takes it together with the page visitor,
		// whose acceptResponse forwards each response's records.
		PaginationStrategy<SalesforceObjectQueryResponse> paginationStrategy = new SalesforcePaginationStrategy<>();
		client.doGetPaged(getQueryUrl(query), SalesforceObjectQueryResponse.class, paginationStrategy, pageVisitor);
	}

	private String getQueryUrl(SalesforceSoqlQuery query) {
		// The constructed SOQL text is appended to the path as returned; this method adds no
		// encoding.
		return "/query/?q=" + query.constructQuery();
	}

}
