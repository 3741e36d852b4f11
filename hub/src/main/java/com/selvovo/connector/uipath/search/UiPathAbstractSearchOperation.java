/*
 * Shared base for UiPath searches that turns one fetched item into a partial search result.
 * Subclasses fetch items and call toPartialArtifact once per item. That method takes id, key, name
 * and update time from the item, and project and type from the search definition. It writes them
 * into a builder through the injected conversion service.
 */
package com.selvovo.connector.uipath.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.uipath.model.UiPathItem;
import com.selvovo.connector.uipath.schema.UiPathArtifactSchema;
import com.selvovo.connector.uipath.schema.UiPathFieldTemplates;

import javax.inject.Inject;

public abstract class UiPathAbstractSearchOperation extends SearchArtifactOperation {

	@Inject
	private Conversions conversions;

	protected PartialArtifactBuilder toPartialArtifact(SearchDefinition searchDefinition, UiPathItem item) {
		// Declares revision, name and formatted id as the fields this partial artifact carries.
		PartialArtifactBuilder builder = partialArtifactBuilder(UiPathArtifactSchema.REVISION,
				UiPathArtifactSchema.NAME, UiPathArtifactSchema.FORMATTED_ID);
		ToEntityValueConversion conversion = conversions.forEntity(builder);

		// Both search definitions in this package mark project and type as required, so the
		// checked getter is expected to find them.
		ValueWithLabel project = searchDefinition.getAttributeChecked(ArtifactFields.PROJECT);
		ValueWithLabel type = searchDefinition.getAttributeChecked(ArtifactFields.TYPE);

		conversion.convert(item.getId()).applyTo(UiPathFieldTemplates.ID);
		conversion.convert(item.getFormattedId()).applyTo(ArtifactFields.FORMATTED_ID);
		// The item's "name" attribute becomes the artifact summary.
		conversion.convert(item.getAttribute("name")).applyTo(ArtifactFields.SUMMARY);

		conversion.convert(project).applyTo(ArtifactFields.PROJECT);
		// The "updated" attribute serves as the revision, so each update to an item yields a
		// different revision value.
		conversion.convert(item.getAttribute("updated")).applyTo(ArtifactFields.REVISION);
		conversion.convert(type).applyTo(ArtifactFields.TYPE);

		return builder;
	}

}
