package com.selvovo.connector.blueprint.convert.values;

import com.google.common.base.Strings;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.connector.blueprint.model.BlueprintUser;
import com.selvovo.connector.blueprint.schema.BlueprintFieldTemplates;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converts a Blueprint user, such as a comment author or a user property value, to a person
 * handle carrying the numeric user id.
 */
public class BlueprintUserToPersonHandleConverter implements ToEntityValueConverter<BlueprintUser, PersonHandle> {

	@Inject
	PersonHandleBuilder builder;

	@Override
	public @Nullable PersonHandle toEntityValue(Entity from, Field<PersonHandle> to, BlueprintUser fromValue) {
		// A user without an id (for example a group) has no handle.
		if (fromValue.getId() == null) {
			return null;
		}
		PersonHandleBuilder handleBuilder = builder.newEmptyBuilder()
				.setAttribute(BlueprintFieldTemplates.PERSON_ID, fromValue.getId());
		// The display name is preferred and the login name is the fallback. When both are null or
		// empty, the handle carries only the user id.
		String displayName = Strings.isNullOrEmpty(fromValue.getDisplayName()) ? fromValue.getName()
				: fromValue.getDisplayName();
		if (!Strings.isNullOrEmpty(displayName)) {
			handleBuilder.displayName(displayName);
		}
		return handleBuilder.create();
	}
}
