/*
 * Turns each page of Remedy REST search results into partial artifacts and passes each one to the
 * search result visitor as soon as it is built. For every entry, a new builder is filled with
 * converted values for ID, formatted ID, summary and revision. The attributes are read under names
 * chosen from the artifact type, which is fixed for the life of the visitor.
 */
package com.selvovo.connector.bmc.remedy.rest.search;

import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.rest.RemedyTypeId;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestEntry;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestPaginatedResponse;
import com.selvovo.connector.bmc.remedy.schema.RemedyArtifactFields;

import java.util.Map;
import java.util.function.Supplier;

public class RemedyRestPageVisitor extends PageVisitor<RemedyRestPaginatedResponse> {

	private final Conversions conversions;
	private final ValueWithLabel type;
	private final SearchArtifactOperation.SearchResultVisitor visitor;
	private final Supplier<PartialArtifactBuilder> supplier;

	public RemedyRestPageVisitor(Conversions conversons, ValueWithLabel type,
			SearchArtifactOperation.SearchResultVisitor visitor, Supplier<PartialArtifactBuilder> supplier) {
		this.conversions = conversons;
		this.type = type;
		this.visitor = visitor;
		this.supplier = supplier;
	}

	@Override
	public void acceptResponse(RemedyRestPaginatedResponse response) {
		// Entries are handled in the order the response lists them, and each result goes to the
		// visitor immediately instead of being collected across pages.
		response.getEntries().forEach((entry) -> collectResult(entry));
	}

	private void collectResult(RemedyRestEntry entry) {
		Map<String, Object> attributes = entry.getAttributes();
		// A new builder, and a conversion bound to it, for every entry keeps values from one
		// result out of the next.
		PartialArtifactBuilder builder = supplier.get();
		ToEntityValueConversion conversion = conversions.forEntity(builder);

		// The same search ID attribute feeds both the ID template and the formatted ID, so both
		// carry the same converted identifier.
		String primaryId = RemedyTypeId.getSearchIdFieldNameForType(type);
		conversion.convert(attributes.get(primaryId)).applyTo(RemedyArtifactFields.ID_TEMPLATE);

		conversion.convert(attributes.get(primaryId)).applyTo(RemedyArtifactFields.FORMATTED_ID);
		conversion.convert(attributes.get(RemedyRestSearchHandler.getSummaryDatabaseNameForType(type)))
				.applyTo(RemedyArtifactFields.SUMMARY);
		conversion.convert(attributes.get(RemedyRestSearchHandler.getRevisionDatabaseNameForType(type)))
				.applyTo(RemedyArtifactFields.REVISION);

		// The type is set directly rather than converted, because it is already the ValueWithLabel
		// taken from the search definition.
		builder.setAttribute(RemedyArtifactFields.TYPE, type);
		visitor.accept(builder);
	}

}
