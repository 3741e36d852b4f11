/*
 * Builds a string field for "TextField" and "UrlField" tracker fields. The repository state
 * provider passed to the constructor is held only so createFieldBuilder can ask
 * CodeBeamerApiSupport whether the field is a read-only wiki link URL field.
 */
package com.selvovo.connector.intland.codebeamer.convert.fields.v3;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.connector.intland.codebeamer.CodeBeamerApiSupport;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3TrackerField;

public class CodeBeamerV3StringFieldConverter extends CodeBeamerV3AbstractFieldConverter {

	private final RepositoryStateProvider repositoryStateProvider;

	public CodeBeamerV3StringFieldConverter(RepositoryStateProvider repositoryStateProvider) {
		this.repositoryStateProvider = repositoryStateProvider;
	}

	@Override
	protected boolean canConvert(CodeBeamerV3TrackerField field) {
		return "TextField".equals(field.getType()) || "UrlField".equals(field.getType());
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(CodeBeamerV3TrackerField field, ManagedFields managedFields) {
		StringFieldBuilder builder = managedFields.newStringField();
		if ("TextField".equals(field.getType())) {
			// Only text fields allow line breaks; URL fields skip this call.
			builder.withLineBreaks();
		}
		if (CodeBeamerApiSupport.isReadOnlyWikiLinkUrlField(repositoryStateProvider, field)) {
			builder.readOnly();
		}
		if ("name".equals(field.getTrackerItemField())) {
			// The "name" field becomes the artifact summary with a maximum length of 255, and the
			// mapping and the cap are applied together.
			builder.mapsTo(ArtifactFields.SUMMARY).maxLength(255);
		}
		return builder;
	}

}
