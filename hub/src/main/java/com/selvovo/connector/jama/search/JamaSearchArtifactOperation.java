/*
 * Base for Jama artifact searches: a subclass calls accept for each found item, which copies the
 * item's identifier, name, revision and document key into the partial artifact builder and then
 * hands that builder to the visitor.
 */
package com.selvovo.connector.jama.search;

import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.connector.jama.model.JamaItem;
import com.selvovo.connector.jama.schema.JamaFields;

import javax.inject.Inject;

public abstract class JamaSearchArtifactOperation extends SearchArtifactOperation {

	@Inject
	private Conversions conversions;

	protected void accept(SearchResultVisitor visitor, JamaItem artifact, PartialArtifactBuilder builder) {
		ToEntityValueConversion conversion = conversions.forEntity(builder);
		conversion.convert(artifact.getId()).applyTo(JamaFields.ID);
		conversion.convert(artifact.getName()).applyTo(JamaFields.NAME);
		// The whole item, not one of its properties, is converted for the revision field.
		conversion.convert(artifact).applyTo(JamaFields.REVISION);
		conversion.convert(artifact.getDocumentKey()).applyTo(JamaFields.FORMATTED_ID);
		visitor.accept(builder);
	}

}
