/*
 * Looks up a Planview person by the handle's resource code through a SOAP search and builds the
 * Person from the match. No match raises PersonNotFoundException; more than one match makes
 * Iterables.getOnlyElement throw IllegalArgumentException.
 */
package com.selvovo.connector.planview.crud.retrieve;

import com.google.common.collect.Iterables;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.person.RetrievePersonOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.planview.model.PlanviewPerson;
import com.selvovo.connector.planview.schema.PlanviewPersonSchema;
import com.selvovo.connector.planview.search.PlanviewPersonSearchByCode;

import java.util.List;

import javax.inject.Inject;

public class PlanviewRetrievePersonOperation extends RetrievePersonOperation {

    @Inject
    private SoapClient client;

    @Override
    protected Person retrievePerson(PersonHandle personHandle) throws PersonNotFoundException {
        String code = personHandle.getAttributeChecked(PlanviewPersonSchema.RESOURCE_CODE);

        List<PlanviewPerson> found = new PlanviewPersonSearchByCode(client, code).execute();
        if (found.isEmpty()) {
            throw new PersonNotFoundException();
        }

        return buildPerson(Iterables.getOnlyElement(found));
    }

    /**
     * The found person copies all its attributes onto a fresh builder, so this class holds no
     * field mapping of its own.
     */
    private Person buildPerson(PlanviewPerson person) {
        PersonBuilder builder = newPersonBuilder();
        person.applyAllAttributesTo(builder);
        return builder.create();
    }
}
