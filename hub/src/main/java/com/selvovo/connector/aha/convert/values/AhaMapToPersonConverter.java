/*
 * Turns a map-shaped person value into a PersonHandle that carries only the map's "id" entry.
 */
package com.selvovo.connector.aha.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;

import java.util.Map;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class AhaMapToPersonConverter implements ToEntityValueConverter<Map<String,Object>, PersonHandle> {
	
	/**
	 * A single injected builder is reused across calls, and each call sets ID before create.
	 */
	@Inject
	private PersonHandleBuilder builder;
	
	@Override
	@Nullable
	public PersonHandle toEntityValue(Entity from, Field<PersonHandle> to, Map<String, Object> fromValue) {
		// A missing "id" gives a null ID, while a non-string value throws ClassCastException. All
		// other map entries are ignored.
		String id = (String)fromValue.get("id");
		builder.setAttribute(PersonFields.ID, id);
		return builder.create();
	}
}
