/*
 * Parses a Project Server string into a UUID on the model side. A malformed string becomes a
 * not-found error chosen by the field's template, so a bad person GUID or artifact ID is reported
 * as a missing item rather than as a parse failure.
 */
package com.selvovo.connector.microsoft.projectserver.convert;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerFieldTemplates;

import java.util.UUID;

import org.eclipse.jdt.annotation.Nullable;

class ProjectServerStringToUUIDConverter implements ToModelValueConverter<String, UUID> {
    @Override
    public @Nullable UUID toModelValue(Entity entity, Field<String> entityField, String fromValue) {
        try {
            return UUID.fromString(fromValue);
        } catch (IllegalArgumentException e) {
            if (PersonFields.ID.equals(entityField.getFieldTemplate())) {
                // In the person case, PersonNotFoundException is wrapped in a ConnectorException;
                // in the artifact case, the exception is thrown directly.
                throw new ConnectorException("Person not found.", new PersonNotFoundException(
                        "Person has invalid GUID: " + fromValue, e));
            } else if (ProjectServerFieldTemplates.ID.equals(entityField.getFieldTemplate())) {
                throw new ArtifactNotFoundException("Artifact has invalid ID: " + fromValue, e);
            } else {
                // For any other field, the original IllegalArgumentException from UUID.fromString
                // is rethrown unchanged.
                throw e;
            }
        }
    }
}
