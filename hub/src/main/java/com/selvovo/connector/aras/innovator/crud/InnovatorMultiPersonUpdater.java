/*
 * Applies added and removed person references from a delta as Innovator relationships on the
 * delta's item. Each person-list field is handled separately through a shared
 * InnovatorRelationshipUpdater. The person's id from the handle is used directly as the related
 * item id, with no lookup by config id.
 */
package com.selvovo.connector.aras.innovator.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.exceptions.ConnectorTransportException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.aras.innovator.schema.InnovatorPersonHandleSchema;

import java.text.MessageFormat;
import java.util.List;

public class InnovatorMultiPersonUpdater {

    private final ArtifactDelta delta;
    private final InnovatorRelationshipUpdater<PersonHandle> updater;

    public InnovatorMultiPersonUpdater(final RestClient restClient, final ArtifactDelta delta) {
        this.delta = delta;
        this.updater = new InnovatorRelationshipUpdater<>(restClient, delta);
    }

    public void updateUsers() {
        FieldIterable.from(delta.toArtifact()) //
                .componentType(PersonHandle.class) //
                .fields() //
                .forEach(this::updateUsersForField);
    }

    private void updateUsersForField(Field<List<PersonHandle>> field) {
        for (PersonHandle newPerson : delta.<PersonHandle> getPersonHandlesDelta(field).getNewValues()) {
            // A transport failure while adding a person is reported as PersonNotFoundException,
            // since the relationship POST is what fails for an unknown id. Failures while removing
            // a person propagate unchanged.
            try {
                updater.createRelationship(field,
                        newPerson.getAttributeChecked(InnovatorPersonHandleSchema.ID));
            } catch (ConnectorTransportException e) {
                throw new PersonNotFoundException(
                        MessageFormat.format("Person with id ''{0}'' not found in repository",
                                newPerson.getAttribute(InnovatorPersonHandleSchema.ID)),
                        e);
            }
        }
        for (PersonHandle removedPerson : delta.<PersonHandle> getPersonHandlesDelta(field).getRemovedValues()) {
            updater.deleteRelationship(field,
                    removedPerson.getAttributeChecked(InnovatorPersonHandleSchema.ID));
        }
    }

}
