/*
 * Converts Pivotal person ids between the numeric form used by the Pivotal model and the
 * framework's person handles. Toward the model it parses the handle's id. Toward the entity it
 * looks the person up through the artifact service to fill in the display name, and returns null
 * when no such person is found.
 */
package com.selvovo.connector.pivotal.tracker;

import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;

import java.text.MessageFormat;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts values between {@link PersonHandle} and {@link Long}
 */
public class PivotalPersonConverter implements ToModelValueConverter<PersonHandle, Long>,
		ToEntityValueConverter<Long, PersonHandle> {

	private static final Logger LOGGER = LoggerFactory.getLogger(PivotalPersonConverter.class);

	@Inject
	private PersonHandleBuilder handleBuilder;

	@Inject
	private ArtifactService artifactService;

	@Override
	@Nullable
	public Long toModelValue(Entity entity, Field<PersonHandle> field, PersonHandle value) {
		// A null or non-numeric id such as "abc" makes parseLong throw, and that error is rethrown
		// as a connector exception wrapping a person-not-found exception.
		String personId = value.getAttribute(PersonFields.ID);
		try {
			return Long.parseLong(personId);
		} catch (NumberFormatException e) {
			throw new ConnectorException(MessageFormat.format("{0} is not a valid Pivotal Person Id", personId), new PersonNotFoundException(
					MessageFormat.format("Person not found with ID {0}.", personId), e));
		}

	}

	@Override
	@Nullable
	public PersonHandle toEntityValue(Entity entity, Field<PersonHandle> field, Long value) {

		PersonHandle returnValue = null;
		try {
			// A first handle carrying only the id is used for the lookup; a second handle is then
			// built with the id and the found display name. Only PersonNotFoundException is
			// caught, so other failures propagate.
			Person person = artifactService.retrievePerson(handleBuilder.id(value.toString()).create());
			returnValue = handleBuilder.id(value.toString()).displayName(person.getDisplayName()).create();
		} catch (PersonNotFoundException e) {
			LOGGER.warn("Could not find person by id {}.  Setting personHandle to null.", value, e);
		}

		return returnValue;
	}

}
