/*
 * Handles User properties other than the two single-person names, producing a multi-person field.
 */
package com.selvovo.connector.blueprint.convert.field;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.PersonHandleCollectionFieldBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.blueprint.model.BlueprintPropertyMetadata;

import java.util.List;

public class BlueprintPersonHandleCollectionFieldConverter
		extends BlueprintFieldConverter<List<PersonHandle>, PersonHandleCollectionFieldBuilder> {

	@Override
	protected boolean canConvert(BlueprintPropertyMetadata property) {
		// Reusing isSinglePersonField keeps this converter and the single-person one from both
		// matching: "Created By" goes to the single-person one.
		return "User".equals(property.getType()) && !BlueprintPersonHandleConverter.isSinglePersonField(property);
	}

	@Override
	protected FieldBuilder<List<PersonHandle>, PersonHandleCollectionFieldBuilder> createFieldBuilder(
			BlueprintPropertyMetadata property) {
		// The raw cast adapts the builder's type to the declared generic return type.
		return (FieldBuilder) Fields.newMultiPersonHandleField();
	}

}
