/*
 * Converts between Zendesk users and person handles whose id is the user's numeric id written as a
 * decimal string.
 */
package com.selvovo.connector.zendesk.convert.values;

import com.google.common.primitives.Longs;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.connector.zendesk.model.ZendeskUser;

import java.text.MessageFormat;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class ZendeskPersonHandleConverter implements ToModelValueConverter<PersonHandle, Long>,
		ToEntityValueConverter<ZendeskUser, PersonHandle> {

	@Inject
	private PersonHandleBuilder personHandleBuilder;

	@Override
	@Nullable
	public Long toModelValue(Entity entity, Field<PersonHandle> field, PersonHandle personHandle) {
		String idString = personHandle.getAttributeChecked(PersonFields.ID);
		// tryParse returns null for non-numeric or out-of-range text, such as "abc"; that case is
		// reported as a missing person.
		Long userId = Longs.tryParse(idString);
		if (userId == null) {
			throw new PersonNotFoundException(MessageFormat.format("No user found with identity {0}", idString));
		}
		return userId;
	}

	@Override
	@Nullable
	public PersonHandle toEntityValue(Entity entity, Field<PersonHandle> field, @Nullable ZendeskUser user) {
		// A missing user or a user without an id converts to no person. Otherwise, for example, id
		// 42 becomes a handle with id "42".
		if (user != null) {

			Long userId = user.getId();
			if (userId == null) {
				return null;
			} else {
				return personHandleBuilder.id(Long.toString(userId)).create();
			}
		} else {
			return null;
		}
	}
}
