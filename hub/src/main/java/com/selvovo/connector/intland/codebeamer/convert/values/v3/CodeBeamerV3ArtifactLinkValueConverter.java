/*
 * Converts single-target artifact links between the entity model and lists of v3 reference
 * objects. Reading takes the first object's id as the target's formatted id and builds a link
 * through the injected handle and link builders. Writing validates the target through the shared
 * helper, wraps it as a one-element list typed by the field's reference type property, and passes
 * that list to the field value factory.
 */
package com.selvovo.connector.intland.codebeamer.convert.values.v3;

import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;
import com.selvovo.connector.intland.codebeamer.convert.fields.v3.CodeBeamerV3FieldPropertyKeys;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3FieldValue;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3Object;

import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerV3ArtifactLinkValueConverter implements ToEntityValueConverter<List<CodeBeamerV3Object>, ArtifactLink>,
ToModelValueConverter<ArtifactLink, CodeBeamerV3FieldValue> {

	@Inject
	private Conversions conversions;
	@Inject
	private ArtifactHandleBuilder handleBuilder;
	@Inject
	private ArtifactLinkBuilder linkBuilder;

	@Override
	@Nullable
	public ArtifactLink toEntityValue(Entity entity, Field<ArtifactLink> field, List<CodeBeamerV3Object> v3Objects) {
		if (v3Objects.isEmpty()) {
			return null;
		}
		// use the first
		final CodeBeamerV3Object object = v3Objects.get(0);
		// An empty list yields null, and any entries after the first are dropped.
		conversions.forEntity(handleBuilder).convert(object.getId()).applyTo(ArtifactFields.FORMATTED_ID);

		return linkBuilder.target(handleBuilder.create()).create();
	}

	@Override
	@Nullable
	public CodeBeamerV3FieldValue toModelValue(Entity entity, Field<ArtifactLink> field, ArtifactLink value) {
		String referenceType = field.getPropertyChecked(CodeBeamerV3FieldPropertyKeys.REFERENCE_TYPE);

		// The helper checks the target's formatted id and throws for an invalid one, so no field
		// value is built for it.
		List<CodeBeamerV3Object> values = new CodeBeamerV3ArtifactLinkValueHelper().getValues(value, referenceType);

		return CodeBeamerV3FieldValueFactory.getFieldValue(field, values);
	}
}
