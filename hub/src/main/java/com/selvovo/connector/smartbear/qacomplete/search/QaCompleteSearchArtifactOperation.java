/*
 * Holds the conversion step shared by both searches. It turns QA Complete artifacts into partial
 * artifacts carrying project, type, summary, id, formatted ID and revision, and feeds each one to
 * the search visitor.
 */
package com.selvovo.connector.smartbear.qacomplete.search;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteRetrieveArtifact;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteFieldBuilders;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteFieldTemplates;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteSchemaRetriever;

import java.util.List;

import javax.inject.Inject;

/**
 * Abstract base class for defining Search operations.
 */
public abstract class QaCompleteSearchArtifactOperation extends SearchArtifactOperation {

	@Inject
	private Conversions conversions;

	public void accept(List<QaCompleteRetrieveArtifact> artifacts, ValueWithLabel project, ValueWithLabel type,
			SearchResultVisitor visitor) {
		// One builder, declaring the revision, title and formatted ID fields, and one conversion
		// bound to it serve the whole list. Each artifact overwrites the builder's attributes
		// before the visitor sees it, so the visitor receives the same builder object for every
		// artifact.
		PartialArtifactBuilder builder = partialArtifactBuilder(QaCompleteFieldBuilders.revision().create(),
				QaCompleteFieldBuilders.title().create(), QaCompleteFieldBuilders.formattedId().readOnly().create());
		ToEntityValueConversion conversion = conversions.forEntity(builder);
		for (QaCompleteRetrieveArtifact artifact : artifacts) {
			builder.setAttribute(ArtifactFields.PROJECT, project);
			builder.setAttribute(ArtifactFields.TYPE, type);
			// The summary is taken from the artifact's Title attribute.
			conversion.convert(artifact.getAttribute(QaCompleteSchemaRetriever.FIELD_NAME_TITLE))
					.applyTo(ArtifactFields.SUMMARY);
			conversion.convert(artifact.getId()).applyTo(QaCompleteFieldTemplates.ID);
			conversion.convert(artifact.getFormattedId()).applyTo(ArtifactFields.FORMATTED_ID);
			// The artifact's date updated is used as its revision.
			conversion.convert(artifact.getDateUpdated()).applyTo(ArtifactFields.REVISION);
			visitor.accept(builder);
		}
	}
}
