/*
 * Turns a list of person handles into one comma-separated string of their ID attributes; for
 * example, handles with ids a and b give "a,b".
 */
package com.selvovo.connector.trello.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.PersonHandle;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class TrelloListOfPersonHandleConverter implements ToModelValueConverter<List<PersonHandle>, String> {

	@Override
	@Nullable
	public String toModelValue(Entity entity, Field<List<PersonHandle>> field, List<PersonHandle> value) {
		// An empty list yields an empty string rather than null.
		return value.stream()
				.map(personHandle -> personHandle.getAttributeChecked(PersonFields.ID))
				.collect(Collectors.joining(","));
	}

}
