/*
 * Converts between a person reference map and a PersonHandle. Reading takes the map's "id" entry
 * as the handle id; writing returns the handle's InnovatorPersonHandleSchema.ID attribute as a
 * plain string.
 */
package com.selvovo.connector.aras.innovator.convert;

import com.google.inject.Inject;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.connector.aras.innovator.schema.InnovatorPersonHandleSchema;

import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

public class InnovatorPersonConverter implements ToEntityValueConverter<Map<String, String>, PersonHandle>,
	ToModelValueConverter<PersonHandle, String> {
	
	@Inject
	PersonHandleBuilder builder;
	
	@Override
	public @Nullable PersonHandle toEntityValue(Entity workingCopy, Field<PersonHandle> field,
			Map<String, String> value) {
		// Unlike the multi-person converter, there is no presence check, so a map without "id"
		// passes null to the builder.
		this.builder.id(value.get("id"));
		return this.builder.create();
	}

	@Override
	public @Nullable String toModelValue(Entity workingCopy, Field<PersonHandle> field, PersonHandle value) {
		return value.getAttribute(InnovatorPersonHandleSchema.ID);
	}

}
