package com.selvovo.connector.aha.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.aha.model.AhaItem;
import com.selvovo.connector.aha.model.AhaItemsListPayload;
import com.selvovo.connector.aha.rest.AhaPaginationStrategy;
import com.selvovo.connector.aha.schema.AhaAbstractArtifactSchema;

import javax.inject.Inject;

/**
 * Lists the features or ideas of a product page by page, asking only for the fields a search
 * result carries.
 */
public class AhaProductSearchOperation extends SearchArtifactOperation {

	/**
	 * "{#$type}s" is filled from the search definition's type, for example "features".
	 */
	private static final String REST_RELATIVE_SEARCH_PATH = "products/{#product_id}/{#$type}s"
			+ "?fields=id,reference_num,name,updated_at&per_page=200";

	@Inject
	private RestClient client;

	@Inject
	private Conversions conversions;

	@Override
	protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
		ValueWithLabel product = searchDefinition.getAttributeChecked(AhaProductSearchDefinition.PRODUCT);
		ValueWithLabel type = searchDefinition.getAttributeChecked(AhaProductSearchDefinition.TYPE);
		// Every item of every page reaches the visitor. At 200 items per page, 450 items take
		// three requests.
		client.doGetPaged(REST_RELATIVE_SEARCH_PATH, AhaItemsListPayload.class,
				new AhaPaginationStrategy<AhaItemsListPayload>(), new PageVisitor<AhaItemsListPayload>() {

					@Override
					public void acceptResponse(AhaItemsListPayload response) {
						for (AhaItem item : response.getItems()) {
							visitor.accept(toPartialArtifact(item, product, type));
						}
					}
				});
	}

	/**
	 * The revision is converted from "updated_at" as on retrieval, so both give the same revision.
	 */
	private PartialArtifactBuilder toPartialArtifact(AhaItem item, ValueWithLabel product, ValueWithLabel type) {
		// Declares the only fields this partial artifact carries, which are the ones the path's
		// fields list asks for besides the id.
		PartialArtifactBuilder builder = partialArtifactBuilder(AhaAbstractArtifactSchema.REVISION,
				AhaAbstractArtifactSchema.NAME, AhaAbstractArtifactSchema.FORMATTED_ID);
		// Type and product are taken from the search definition, because the response is limited
		// to id, reference_num, name and updated_at.
		builder.setAttribute(ArtifactFields.TYPE, type);
		builder.setAttribute(ArtifactFields.PROJECT, product);
		ToEntityValueConversion conversion = conversions.forEntity(builder);
		conversion.convert(item.getId()).applyTo(AhaAbstractArtifactSchema.ID);
		conversion.convert(item.getAttribute(AhaAbstractArtifactSchema.NAME.getIdentity()))
				.applyTo(AhaAbstractArtifactSchema.NAME);
		conversion.convert(item.getAttribute(AhaAbstractArtifactSchema.FORMATTED_ID.getIdentity()))
				.applyTo(AhaAbstractArtifactSchema.FORMATTED_ID);
		conversion.convert(item.getAttribute(AhaAbstractArtifactSchema.UPDATED_AT.getIdentity()))
				.applyTo(ArtifactFields.REVISION);
		return builder;
	}
}
