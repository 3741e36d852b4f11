/*
 * Turns each page of a Clarizen query result into partial artifacts and passes them to the
 * search's result visitor. An item is converted only if it has an external id; other items are
 * logged and skipped. Each converted item gets a new builder from the supplier, has its attributes
 * converted onto it, and then receives the search's artifact type.
 */
package com.selvovo.connector.clarizen.search;

import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.clarizen.convert.ClarizenConversionUtility;
import com.selvovo.connector.clarizen.convert.values.ClarizenToEntityConverter;
import com.selvovo.connector.clarizen.model.ClarizenCollection;
import com.selvovo.connector.clarizen.model.ClarizenItem;
import com.selvovo.connector.clarizen.schema.ClarizenArtifactHandleSchema;

import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClarizenSearchPageVisitor extends PageVisitor<ClarizenCollection> {
	private static final Logger LOGGER = LoggerFactory.getLogger(ClarizenSearchPageVisitor.class);

	private final SearchArtifactOperation.SearchResultVisitor visitor;
	private final ValueWithLabel type;
	private final Supplier<PartialArtifactBuilder> builderSupplier;
	private final Conversions conversion;

	public ClarizenSearchPageVisitor(SearchArtifactOperation.SearchResultVisitor visitor, ValueWithLabel type,
			Supplier<PartialArtifactBuilder> builderSupplier, Conversions conversions) {
		this.visitor = visitor;
		this.type = type;
		this.builderSupplier = builderSupplier;
		this.conversion = conversions;
	}

	@Override
	public void acceptResponse(ClarizenCollection response) {
		// Items are handled in response order, and each accepted item is passed to the visitor
		// before the next one is converted.
		for (ClarizenItem item : response.getEntities()) {
			if (externalIdIsPresent(item)) {
				// Each item gets its own builder, so no state carries over from one item to the
				// next.
				PartialArtifactBuilder builder = builderSupplier.get();
				ToEntityValueConversion forEntity = conversion.forEntity(builder);
				convertOntoBuilder(item, builder, forEntity);
				visitor.accept(builder);
			} else {
				// Items without an external id are logged by their "id" and "Name" attributes
				// instead of being returned.
				LOGGER.info("Ignoring ClarizenItem with id {} and name {}.", item.getAttributeAsString("id"),
						item.getAttributeAsString("Name"));
			}
		}

	}

	private boolean externalIdIsPresent(ClarizenItem item) {
		// The attribute is looked up by the API name of the handle schema's external-id field; a
		// null value means the item is skipped.
		return item.getAttributeAsString(
				ClarizenConversionUtility.toApiName(ClarizenArtifactHandleSchema.EXTERNAL_ID)) != null;
	}

	void convertOntoBuilder(ClarizenItem item, PartialArtifactBuilder builder, ToEntityValueConversion forEntity) {
		new ClarizenToEntityConverter(forEntity, item).applyConversions(builder);
		// The type comes from the search definition, not from the item, so every artifact from one
		// search gets the same TYPE.
		forEntity.convert(type).as(ValueWithLabel.class).applyTo(ArtifactFields.TYPE);
	}

}
