package com.selvovo.connector.microsoft.sharepoint.search;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.microsoft.sharepoint.model.OData;
import com.selvovo.connector.microsoft.sharepoint.schema.SharePointFieldBuilders;
import com.selvovo.connector.microsoft.sharepoint.schema.SharePointFieldTemplates;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

/**
 * Shared base for the search operations: builds a partial artifact holding revision, title and
 * formatted id for each matched item.
 */
public abstract class SharePointAbstractSearchOperation extends SearchArtifactOperation {
	private static final String TITLE_NAME = "Title";

	private static final Field<String> TITLE = Fields.newStringField().label(TITLE_NAME).mapsTo(ArtifactFields.SUMMARY)
			.required().create();

	/**
	 * Fields every search query selects; acceptItem reads the id and title, so a query that
	 * narrows its selection must still include these.
	 */
	protected static final List<String> REQUIRED_FIELD_NAMES = Arrays.asList("Id", TITLE_NAME);

	@Inject
	private Conversions conversions;

	/**
	 * Adds {@code item}, including required fields, as a match to the {@code visitor}.
	 * 
	 * @param item
	 * @param list
	 * @param visitor
	 */
	protected void acceptItem(OData item, ValueWithLabel list, SearchResultVisitor visitor) {
		// The partial artifact carries only these three fields; applyConversions fills them, so a
		// field added there must also be declared here.
		PartialArtifactBuilder apab = partialArtifactBuilder(
				SharePointFieldBuilders.revision().create(),
				TITLE,
				SharePointFieldBuilders.formattedId().readOnly().create());
		// The project is the list that was searched, set directly rather than converted from the
		// item.
		apab.setAttribute(ArtifactFields.PROJECT, list);

		ToEntityValueConversion conversion = conversions.forEntity(apab);
		applyConversions(conversion, item);
		visitor.accept(apab);
	}

	/**
	 * Applies conversions of the values of {@code item} using the {@code conversion}.
	 * 
	 * @param conversion
	 * @param item
	 */
	protected void applyConversions(ToEntityValueConversion conversion, OData item) {
		// The item id feeds both the formatted id and the handle id, so the two always hold the
		// same value.
		apply(conversion, item.getId(), ArtifactFields.FORMATTED_ID);
		apply(conversion, item.getId(), SharePointFieldTemplates.HANDLE_ID);
		// The etag serves as the revision.
		apply(conversion, item.getEtag(), ArtifactFields.REVISION);
		apply(conversion, item.getTitle(), ArtifactFields.SUMMARY);
	}

	/**
	 * Uses the conversion to convert and apply {@code value} to {@code field}.
	 * 
	 * @param conversion
	 * @param value
	 * @param field
	 */
	private void apply(ToEntityValueConversion conversion, Object value, FieldTemplate<?> field) {
		conversion.convert(value).applyTo(field);
	}

}
