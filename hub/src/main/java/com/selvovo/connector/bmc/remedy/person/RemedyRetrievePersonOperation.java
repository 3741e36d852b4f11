/*
 * Resolves a person handle to a full Person by searching on its ID attribute through
 * RemedyPersonFetcher and requiring exactly one match. That entry is copied into a Person, with
 * the login name serving as both ID and username and the internal person identifier stored under a
 * connector-specific attribute. The injected SoapClient and ArtifactRepository feed a new fetcher
 * on each call.
 */
package com.selvovo.connector.bmc.remedy.person;

import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.person.RetrievePersonOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.bmc.remedy.RemedyUseSoapApi;
import com.selvovo.connector.bmc.remedy.model.soap.PeopleQueryListResponseEntry;
import com.selvovo.connector.bmc.remedy.schema.RemedyPersonSchema;

import java.text.MessageFormat;
import java.util.List;

import javax.inject.Inject;

@ConditionalOperation(RemedyUseSoapApi.class)
public class RemedyRetrievePersonOperation extends RetrievePersonOperation {

    @Inject
    private SoapClient soapClient;
    @Inject
    private ArtifactRepository repository;

    @Override
    protected Person retrievePerson(PersonHandle personHandle) throws PersonNotFoundException {
        // The fetcher searches the login-name field for this ID and matches only enabled profiles
        // that have a login name, so a disabled user is reported as not found.
        String loginName = personHandle.getAttributeChecked(PersonFields.ID);
        List<PeopleQueryListResponseEntry> response = new RemedyPersonFetcher(soapClient, repository).doSearch(
                PersonFields.ID, loginName);

        return getSingleResultChecked(loginName, response);
    }

    private Person getSingleResultChecked(String loginName, List<PeopleQueryListResponseEntry> response) {
        if (response.size() == 1) {
            return toPerson(response.get(0));
        }
        // Zero and several matches both raise PersonNotFoundException, differing only in the
        // message.
        if (response.isEmpty()) {
            throw new PersonNotFoundException(MessageFormat.format("No user found for: ''{0}''", loginName));
        } else {
            throw new PersonNotFoundException(MessageFormat.format("Too many users found for: ''{0}''", loginName));
        }
    }

    private Person toPerson(PeopleQueryListResponseEntry remedyPerson) {
        PersonBuilder personBuilder = newPersonBuilder();
        // ID and USERNAME get the same login name, matching how the fetcher maps both to one
        // search field.
        personBuilder.setAttribute(PersonFields.ID, remedyPerson.getLoginName());
        personBuilder.setAttribute(PersonFields.USERNAME, remedyPerson.getLoginName());
        personBuilder.setAttribute(PersonFields.DISPLAY_NAME, remedyPerson.getFullName());
        personBuilder.setAttribute(PersonFields.FIRST_NAME, remedyPerson.getFirstName());
        personBuilder.setAttribute(PersonFields.LAST_NAME, remedyPerson.getLastName());
        // A missing email becomes an empty string; other values are set as returned.
        personBuilder.setAttribute(PersonFields.EMAIL, Strings.nullToEmpty(remedyPerson.getEmail()));
        personBuilder.setAttribute(RemedyPersonSchema.INTERNAL_ID, remedyPerson.getInternalPersonId());

        return personBuilder.create();
    }
}
