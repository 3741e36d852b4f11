/*
 * Maps PpmPro person references to person handles and back. Toward the model it returns the
 * handle's ID attribute. Toward the entity, empty input gives null, as does "0" on a standard
 * field. Non-standard fields and the comment author are found by display name through a person
 * search; when no person matches, the result is a handle whose ID holds the display name plus a
 * marker suffix. Other standard fields use the raw value as the ID.
 */
package com.selvovo.connector.planview.ppmpro.convert.values;

import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.planview.ppmpro.convert.fields.PpmProFieldConverter;
import com.selvovo.connector.planview.ppmpro.schema.PpmProCommentSchema;
import com.selvovo.connector.planview.ppmpro.schema.PpmProPersonSchema;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PpmProPersonHandleConverter
        implements ToEntityValueConverter<String, PersonHandle>, ToModelValueConverter<PersonHandle, String> {

    private static final Logger LOGGER = LoggerFactory.getLogger(PpmProPersonHandleConverter.class);

    @Inject
    private ArtifactService artifactService;

    @Override
    @Nullable
    public String toModelValue(Entity entity, Field<PersonHandle> field, PersonHandle value) {
        // This is the inverse of the last branch of toEntityValue, which stores the raw value as
        // the ID.
        return value.getAttributeChecked(PersonFields.ID);
    }

    @SuppressWarnings("unchecked")
    @Override
    @Nullable
    public PersonHandle toEntityValue(Entity entity, @SuppressWarnings("rawtypes") Field<PersonHandle> field, String value) {
        // The empty checks come first, so the search below never runs for "" or for a standard
        // "0".
        if (Strings.isNullOrEmpty(value) || isEmptyStandardField(field, value)) {
            return null;
        } else if (PpmProFieldConverter.isNonStandardField(field) || PpmProCommentSchema.AUTHOR.equals(field)) {
            try {
                // The search scope comes from a freshly built default builder, and the match is on
                // the display name.
                return artifactService.retrievePersonHandle(artifactService.newPersonSearchScopeBuilder().create(), PpmProPersonSchema.DISPLAY_NAME, value);
            } catch (PersonNotFoundException e) {
                LOGGER.debug("Cound not find resource with display name {}", value);
                // This gives a placeholder instead of failing the conversion; for example, "X"
                // becomes the ID "X (display name of missing resource)".
                return artifactService.newPersonHandleBuilder().setAttribute(PersonFields.ID, value + " (display name of missing resource)").create();
            }
        } else {
            return artifactService.newPersonHandleBuilder().setAttribute(PersonFields.ID, value).create();
        }
    }

    @SuppressWarnings("unchecked")
    private boolean isEmptyStandardField(Field<PersonHandle> field, String value) {
        // On a non-standard field, "0" is not treated as empty and goes to the display-name search
        // like any other name.
        return !PpmProFieldConverter.isNonStandardField(field) && "0".equals(value);
    }

}
