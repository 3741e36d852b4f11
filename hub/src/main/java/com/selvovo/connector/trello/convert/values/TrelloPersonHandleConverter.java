/*
 * Builds a person handle from a Trello id string by setting it as the id on the injected builder
 * and creating the handle.
 */
package com.selvovo.connector.trello.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class TrelloPersonHandleConverter implements
		ToEntityValueConverter<String, PersonHandle> {

	@Inject
	private PersonHandleBuilder personHandleBuilder;
	
	@Override
	@Nullable
	public PersonHandle toEntityValue(Entity entity, Field<PersonHandle> field, String value) {
		return personHandleBuilder.id(value).create();
	}

}
