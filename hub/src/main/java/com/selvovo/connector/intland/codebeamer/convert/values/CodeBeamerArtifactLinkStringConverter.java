/*
 * Builds an artifact link from a String holding a codeBeamer item URI by converting the URI to a
 * formatted item ID and using a handle with that ID as the link target.
 */
package com.selvovo.connector.intland.codebeamer.convert.values;

import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerIdRetriever;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

class CodeBeamerArtifactLinkStringConverter implements ToEntityValueConverter<String, ArtifactLink> {

	@Inject
	private Conversions conversions;
	@Inject
	protected ArtifactHandleBuilder handleBuilder;
	@Inject
	protected ArtifactLinkBuilder linkBuilder;

	@Override
	@Nullable
	public ArtifactLink toEntityValue(Entity entity, Field<ArtifactLink> field, String value) {

		// The formatted ID is applied to the injected handle builder first so that
		// handleBuilder.create() below sees it.
		conversions.forEntity(handleBuilder).convert(CodeBeamerIdRetriever.getItemFormattedIdFromUri(value))
				.applyTo(ArtifactFields.FORMATTED_ID);
		return linkBuilder.target(handleBuilder.create()).create();
	}
}
