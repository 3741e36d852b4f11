/*
 * Maps between person handles and strings. Incoming display names are looked up through the
 * artifact service. Outgoing handles become either their raw id or the resolved person's username,
 * depending on the field.
 */
package com.selvovo.connector.hp.ppm.convert;

import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.PermissionDeniedException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.exceptions.TooManyPersonsFoundException;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.hp.ppm.schema.HpPpmFields;
import com.selvovo.connector.hp.ppm.schema.HpPpmPersonHandleSchema;
import com.selvovo.connector.hp.ppm.schema.HpPpmPersonSchema;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class HpPpmPersonHandleStringConverter implements ToEntityValueConverter<String, PersonHandle>,
        ToModelValueConverter<PersonHandle, String> {

    @Inject
    private ArtifactService artifactService;

    private static final Logger LOGGER = LoggerFactory.getLogger(HpPpmPersonHandleStringConverter.class);

    @Override
    @Nullable
    public PersonHandle toEntityValue(Entity scope, Field<PersonHandle> field, String fieldValue) {
        // A null or empty name maps to no handle, without any lookup.
        if (Strings.isNullOrEmpty(fieldValue)) {
            return null;
        }
        try {
            // Searches an empty person search scope by display name. A name that is not found,
            // matches several people, or is not permitted is logged at debug level and falls
            // through to a placeholder handle.
            return artifactService.retrievePersonHandle(artifactService.newPersonSearchScopeBuilder().create(),
                    HpPpmPersonSchema.DISPLAY_NAME, fieldValue);
        } catch (PersonNotFoundException e) {
            LOGGER.debug("Cound not find resource with display name {}", fieldValue);
        } catch (TooManyPersonsFoundException e) {
            LOGGER.debug("Found multiple users with display name {}.", fieldValue);
        } catch (PermissionDeniedException e) {
            LOGGER.debug("Insufficient permissions to retrieve user with display name {}.", fieldValue);
        }
        // The placeholder id is the display name plus a fixed suffix, so "X" becomes "X (display
        // name of resource)" and the name is kept rather than dropped.
        return artifactService.newPersonHandleBuilder()
                .setAttribute(PersonFields.ID, fieldValue + " (display name of resource)").create();

    }

    @Override
    @Nullable
    public String toModelValue(Entity scope, Field<PersonHandle> field, @Nullable PersonHandle fieldValue) {
        // A null handle, or one whose ID attribute is empty, maps to an empty string rather than
        // null.
        if (fieldValue != null && !Strings.isNullOrEmpty(fieldValue.getAttribute(HpPpmPersonHandleSchema.ID))) {
            // Comment creators and assigned resources send the handle id directly. Every other
            // field resolves the full person and sends its USERNAME attribute.
            if (CommentFields.CREATOR.equals(field.getFieldTemplate())
                    || HpPpmFields.ASSIGNED_RESOURCES.equals(field)) {
                return fieldValue.getAttribute(HpPpmPersonHandleSchema.ID);
            }
            Person person = artifactService.retrievePerson(fieldValue);
            return person.getAttribute(HpPpmPersonSchema.USERNAME);
        }
        return "";
    }

}
