/*
 * Fetches one user from the GeneralUsers endpoint by the numeric id in a person handle, then
 * copies id, first and last name, display name, e-mail, login and kind onto a person made by the
 * base operation's builder.
 */
package com.selvovo.connector.taucraft.targetprocess.crud;

import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.person.RetrievePersonOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessModelPerson;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessPersonHandleSchema;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessPersonSchema;

import java.text.MessageFormat;

import javax.inject.Inject;

public class TargetprocessRetrievePersonOperation extends RetrievePersonOperation {

    @Inject
    private RestClient client;

    @Override
    protected Person retrievePerson(PersonHandle handle) {
        // The primitive id from getPersonId is boxed for the request.
        TargetprocessModelPerson response = getPerson(getPersonId(handle));
        return buildPerson(response);
    }

    /**
     * Catches a NumberFormatException raised while reading the id, to report the handle as a
     * person that cannot be found.
     */
    private static long getPersonId(PersonHandle handle) {
        try {
            return handle.getAttributeChecked(TargetprocessPersonHandleSchema.ID);
        } catch (NumberFormatException e) {
            throw new PersonNotFoundException(MessageFormat.format("{0} is not a valid user id.",
                handle.getAttributeChecked(TargetprocessPersonHandleSchema.ID)), e);
        }

    }

    /**
     * The display name fills NAME and the login fills USERNAME.
     */
    private Person buildPerson(TargetprocessModelPerson asset) {
        PersonBuilder builder = newPersonBuilder();
        builder.setAttribute(TargetprocessPersonSchema.ID, asset.getId());
        builder.setAttribute(TargetprocessPersonSchema.FIRST_NAME, asset.getFirstName());
        builder.setAttribute(TargetprocessPersonSchema.LAST_NAME, asset.getLastName());
        builder.setAttribute(TargetprocessPersonSchema.NAME, asset.getDisplayName());
        builder.setAttribute(TargetprocessPersonSchema.EMAIL, asset.getEmail());
        builder.setAttribute(TargetprocessPersonSchema.USERNAME, asset.getLogin());
        builder.setAttribute(TargetprocessPersonSchema.KIND, asset.getKind());
        return builder.create();
    }

    /**
     * Example: id 7 gives a GET on /GeneralUsers/7.
     */
    private TargetprocessModelPerson getPerson(Long id) {
        return client.createGet("/GeneralUsers/{id}", id).execute(TargetprocessModelPerson.class).getPayload();
    }
}
