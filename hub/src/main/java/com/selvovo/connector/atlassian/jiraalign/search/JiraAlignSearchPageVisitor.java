/*
 * Turns each page of Jira Align items into partial artifacts and passes them to the search result
 * visitor. For every item it takes a new builder from the supplier, converts the item's fields
 * onto it, stamps the searched type, then hands the builder on.
 */
package com.selvovo.connector.atlassian.jiraalign.search;

import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.atlassian.jiraalign.convert.values.JiraAlignToEntityConverter;
import com.selvovo.connector.atlassian.jiraalign.model.JiraAlignItem;

import java.util.function.Supplier;

public class JiraAlignSearchPageVisitor extends PageVisitor<JiraAlignItem[]> {
	/**
	 * Receives every finished builder in response order.
	 */
	final SearchArtifactOperation.SearchResultVisitor visitor;
	/**
	 * Type taken from the search definition and written onto every result.
	 */
	final ValueWithLabel type;
	final Supplier<PartialArtifactBuilder> builderSupplier;
	final Conversions conversion;

	public JiraAlignSearchPageVisitor(SearchArtifactOperation.SearchResultVisitor visitor, ValueWithLabel type,
			Supplier<PartialArtifactBuilder> builderSupplier, Conversions conversions) {
		this.visitor = visitor;
		this.type = type;
		this.builderSupplier = builderSupplier;
		this.conversion = conversions;
	}

	@Override
	public void acceptResponse(JiraAlignItem[] response) {
		for (JiraAlignItem item : response) {
			// A new builder per item keeps values from one item out of the next.
			PartialArtifactBuilder builder = builderSupplier.get();
			ToEntityValueConversion forEntity = conversion.forEntity(builder);
			convertOntoBuilder(item, builder, forEntity);
			visitor.accept(builder);
		}
	}

	void convertOntoBuilder(JiraAlignItem item, PartialArtifactBuilder builder, ToEntityValueConversion forEntity) {
		new JiraAlignToEntityConverter(forEntity, item, builder).convert();
		// The type is set after the item's own fields, from the search definition rather than the
		// response.
		forEntity.convert(type).as(ValueWithLabel.class).applyTo(ArtifactFields.TYPE);
	}

}
