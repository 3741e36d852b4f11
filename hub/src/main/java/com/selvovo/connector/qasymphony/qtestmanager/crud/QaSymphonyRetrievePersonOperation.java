/*
 * Loads one person from the remote qTest users endpoint and maps the returned user record into a
 * Person. retrievePerson rejects ids that are not whole numbers before any network call. It then
 * hands the payload to convertPerson, which is public and static so other callers can reuse the
 * same mapping with their own builder and context entity. The display name prefers the joined
 * first and last names and falls back to the username.
 */
package com.selvovo.connector.qasymphony.qtestmanager.crud;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.primitives.Longs;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.person.RetrievePersonOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.qasymphony.qtestmanager.client.QaSymphonyClientProvider;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyPerson;

import java.text.MessageFormat;

import javax.inject.Inject;

public class QaSymphonyRetrievePersonOperation extends RetrievePersonOperation {

    @Inject
    private QaSymphonyClientProvider clientProvider;

    @Inject
    private Conversions conversions;

    @Override
    protected Person retrievePerson(PersonHandle personHandle) {
        // short-circuit when id is not a parsable long
        String id = personHandle.getAttributeChecked(PersonFields.ID);
        // Longs.tryParse yields null for text such as "abc" or "12x", so such ids end here as
        // PersonNotFoundException with no request sent.
        if (Longs.tryParse(id) == null) {
            throw new PersonNotFoundException(MessageFormat.format("Unable to retrieve person with id {0}", id));
        }

        // The mapped fields come from this user record; the handle is only checked above and, in
        // convertPerson, supplies the project.
        QaSymphonyPerson person = clientProvider.getTokenAuthenticatedClient()
                .createGet("{#base}/users/{#person-id}").execute(QaSymphonyPerson.class).getPayload();

        return convertPerson(newPersonBuilder(), person, personHandle, conversions);
    }

    public static Person convertPerson(PersonBuilder personBuilder, QaSymphonyPerson person, Entity entity,
            Conversions conversions) {
        // checkNotNull throws NullPointerException with the given message if the record has no id,
        // so a person is never built without one.
        personBuilder
                .id(Preconditions.checkNotNull(person.getId(), "Id for person must not be null"));

        String fullName = getFullName(person);
        // Empty when both names are null, or when both are blank after trimming: "" and "" give "
        // ", which trims to "", so the username is used.
        if (fullName.isEmpty()) {
            personBuilder.displayName(Preconditions.checkNotNull(person.getUsername(), "Username must not be null."));
        } else {
            personBuilder.displayName(fullName);
        }

        // The project is copied from the context entity, which for retrievePerson is the handle
        // that was passed in.
        personBuilder.setAttribute(ArtifactFields.PROJECT,
                entity.getAttributeChecked(ArtifactFields.PROJECT));

        ToEntityValueConversion conversion = conversions.forEntity(personBuilder);
        conversion.convert(person.getUsername()).applyTo(PersonFields.USERNAME);

        conversion.convert(person.getFirstName()).applyTo(PersonFields.FIRST_NAME);
        conversion.convert(person.getLastName()).applyTo(PersonFields.LAST_NAME);
        conversion.convert(person.getEmail()).applyTo(PersonFields.EMAIL);

        return personBuilder.create();
    }

    @VisibleForTesting
    static String getFullName(QaSymphonyPerson person) {
        // Returning early for two nulls lets the caller fall back to the username; a single null
        // name is replaced by "", so first "Ada" and last null give "Ada ", which trims to "Ada".
        if ((person.getFirstName() == null) && (person.getLastName() == null)) {
            return "";
        }
        return MessageFormat.format("{0} {1}", Strings.nullToEmpty(person.getFirstName()),
                Strings.nullToEmpty(person.getLastName())).trim();
    }
}
