/*
 * Converts Remedy REST person strings to PersonHandles and back. Most fields carry the person ID
 * directly. Work order contact fields carry Remedy's internal id instead: reading looks the person
 * up by INTERNAL_ID, and writing returns the internal id attribute. Both directions branch on
 * fieldRequiresInternalId, which keeps them symmetric for any given field.
 */
package com.selvovo.connector.bmc.remedy.rest.convert;

import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.exceptions.TooManyPersonsFoundException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.connector.bmc.remedy.schema.RemedyFieldBuilders;
import com.selvovo.connector.bmc.remedy.schema.RemedyPersonFields;
import com.selvovo.connector.bmc.remedy.schema.RemedyPersonSchema;

import java.text.MessageFormat;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemedyRestPersonHandleConverter implements ToEntityValueConverter<String, PersonHandle>,
		ToModelValueConverter<PersonHandle, String> {
	private static final Logger LOGGER = LoggerFactory.getLogger(RemedyRestPersonHandleConverter.class);

	@Inject
	private PersonHandleBuilder personHandleBuilder;

	@Inject
	private ArtifactService service;

	@Override
	@Nullable
	public PersonHandle toEntityValue(Entity entity, Field<PersonHandle> field, String value) {
		if (fieldRequiresInternalId(field)) {
			// Work order contacts hold an internal id, so the handle must be resolved through a
			// person search rather than built directly.
			return retrievePersonByInternalId(value);
		}

		return personHandleBuilder.setAttribute(PersonFields.ID, value).create();
	}

	@Nullable
	private PersonHandle retrievePersonByInternalId(String internalId) {
		try {
			// Searches with a newly built default search scope and matches
			// RemedyPersonSchema.INTERNAL_ID against the raw value.
			return service.retrievePersonHandle(service.newPersonSearchScopeBuilder().create(),
					RemedyPersonSchema.INTERNAL_ID, internalId);
		} catch (PersonNotFoundException e) {
			LOGGER.debug("Unable to find user with internal id {}.", internalId);
		} catch (TooManyPersonsFoundException e) {
			LOGGER.debug("Found multiple users with internal id {}.", internalId);
		}
		// When no person or more than one person matches, a placeholder handle is built instead of
		// failing, so conversion of the entity can continue. Example: internal id "abc" gives the
		// ID "Unknown user abc".
		String fakeId = MessageFormat.format("Unknown user {0}", internalId);
		return personHandleBuilder.setAttribute(PersonFields.ID, fakeId).create();
	}

	@Override
	@Nullable
	public String toModelValue(Entity entity, Field<PersonHandle> field, PersonHandle value) {
		// The full person is loaded first because the handle alone does not give the attribute
		// that is returned.
		Person person = service.retrievePerson(value);
		if (fieldRequiresInternalId(field)) {
			return person.getAttributeChecked(RemedyPersonFields.INTERNAL_ID_TEMPLATE);
		}

		return person.getAttributeChecked(PersonFields.ID);
	}

	/**
	 * Only fields built from the WORK_ORDER_CONTACT template use internal ids; all others use the
	 * plain person ID.
	 */
	private boolean fieldRequiresInternalId(Field<PersonHandle> field) {
		return RemedyFieldBuilders.WORK_ORDER_CONTACT.equals(field.getFieldTemplate());
	}
}
