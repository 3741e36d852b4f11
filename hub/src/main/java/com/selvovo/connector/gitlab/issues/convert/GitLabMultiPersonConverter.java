/*
 * Converts a list of person handles into the list of their user ID attributes, keeping input order
 * and duplicates; the entity and field arguments are unused.
 */
package com.selvovo.connector.gitlab.issues.convert;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.gitlab.issues.schema.GitLabUserHandleSchema;

import java.util.List;
import java.util.stream.Collectors;

public class GitLabMultiPersonConverter implements ToModelValueConverter<List<PersonHandle>, List<String>> {

	@Override
	public List<String> toModelValue(Entity entity, Field<List<PersonHandle>> field, List<PersonHandle> persons) {
		// Each handle's ID is read with getAttributeChecked.
		return persons.stream()
				.map(person -> person.getAttributeChecked(GitLabUserHandleSchema.ID))
				.collect(Collectors.toList());
	}

}
