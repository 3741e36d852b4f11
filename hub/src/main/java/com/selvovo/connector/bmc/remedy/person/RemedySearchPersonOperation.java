/*
 * Answers a person search by running RemedyPersonFetcher on the field's template with the value as
 * text, then passes one handle per matching entry to the visitor in the order returned. Each
 * handle carries only the ID attribute, set to the entry's login name, leaving other attributes
 * unset.
 */
package com.selvovo.connector.bmc.remedy.person;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.PersonHandleVisitor;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.person.SearchPersonOperation;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.bmc.remedy.RemedyUseSoapApi;
import com.selvovo.connector.bmc.remedy.model.soap.PeopleQueryListResponseEntry;

import java.text.MessageFormat;
import java.util.List;

import javax.inject.Inject;

@ConditionalOperation(RemedyUseSoapApi.class)
public class RemedySearchPersonOperation extends SearchPersonOperation {
    @Inject
    private SoapClient soapClient;
    @Inject
    private ArtifactRepository repository;

    @Override
    protected void performSearch(PersonSearchScope personSearchScope, Field<?> field, Object valueToSearchFor,
            PersonHandleVisitor visitor) {

        FieldTemplate<?> fieldTemplate = field.getFieldTemplate();
        // Fields without a template cannot be mapped to a query field; templates that exist but
        // are unsupported fail later in RemedyPersonFetcher with the same message form.
        if (fieldTemplate == null) {
            throw new IllegalStateException(MessageFormat.format("Cannot search for a user by {0}",
                    field.getIdentity()));
        }

        // String.valueOf turns any value into text, for example the Integer 42 into 42.
        List<PeopleQueryListResponseEntry> responseEntries = new RemedyPersonFetcher(soapClient, repository).doSearch(
                fieldTemplate, String.valueOf(valueToSearchFor));

        for (PeopleQueryListResponseEntry remedyPerson : responseEntries) {
            PersonHandle personHandle = toPersonHandle(remedyPerson);
            visitor.accept(personHandle);
        }
    }

    private PersonHandle toPersonHandle(PeopleQueryListResponseEntry remedyPerson) {
        return newPersonHandleBuilder().setAttribute(PersonFields.ID, remedyPerson.getLoginName()).create();
    }

}
