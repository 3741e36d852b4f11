/*
 * Converts a Blueprint user into a Person. It copies the id, user name, first and last name and
 * email into person attributes and chooses a display name. Each call starts from newEmptyBuilder
 * on the builder passed to the constructor.
 */
package com.selvovo.connector.blueprint.options;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonBuilder;
import com.selvovo.connector.blueprint.model.BlueprintUser;
import com.selvovo.connector.blueprint.schema.BlueprintFieldTemplates;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class BlueprintUserToPerson implements Function<BlueprintUser, Person> {
	private final PersonBuilder builder;

	public BlueprintUserToPerson(PersonBuilder builder) {
		this.builder = builder;
	}

	@Override
	public @NonNull Person apply(@Nullable BlueprintUser input) {
		BlueprintUser user = Preconditions.checkNotNull(input);
		// An empty or null display name falls back to the user name; for example, display name ""
		// with user name "u42" gives "u42". If that fallback is null, checkNotNull throws.
		String displayName = Strings.isNullOrEmpty(user.getDisplayName()) ? user.getName() : user.getDisplayName();
		return builder.newEmptyBuilder().setAttribute(BlueprintFieldTemplates.PERSON_ID, user.getId())
				.displayName(Preconditions.checkNotNull(displayName))
				.setAttribute(PersonFields.USERNAME, user.getName())
				.setAttribute(PersonFields.FIRST_NAME, user.getFirstName())
				.setAttribute(PersonFields.LAST_NAME, user.getLastName())
				.setAttribute(PersonFields.EMAIL, user.getEmail()).create();
	}
}
