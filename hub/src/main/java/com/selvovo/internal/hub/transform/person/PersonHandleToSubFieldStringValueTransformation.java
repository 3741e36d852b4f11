/*
 * Base for transformations that render one standard string field of a person handle, with the
 * field, id and label fixed by each subclass. The value is read from the handle when its schema
 * has the field and the attribute is non-empty. Otherwise a logical handle renders as its person
 * ID, and any other handle is retrieved from its own repository after checking that the
 * repository's person schema declares the field. A null handle gives null.
 */
package com.selvovo.internal.hub.transform.person;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.LogicalPersonHandle;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import javax.inject.Provider;

import org.eclipse.jdt.annotation.Nullable;

public abstract class PersonHandleToSubFieldStringValueTransformation
        extends AbstractValueTransformation<PersonHandle, String> {
    /**
     * Fetched anew on each repository lookup rather than once at construction.
     */
    private final Provider<ArtifactServiceLocator> artifactServiceLocatorProvider;
    private final StandardField standardField;

    protected PersonHandleToSubFieldStringValueTransformation(String id, String label,
            Provider<ArtifactServiceLocator> artifactServiceLocatorProvider, StandardField standardField) {
        super(id, label, ValueType.create(PersonHandle.class), ValueType.create(String.class));

        this.artifactServiceLocatorProvider = Preconditions.checkNotNull(artifactServiceLocatorProvider);
        this.standardField = Preconditions.checkNotNull(standardField);
    }

    @Override
    @Nullable
    public String transform(ValueTransformationContext context, @Nullable PersonHandle value) {
        if (value == null) {
            return null;
        }

        // Null when the handle's schema has no such string field, which sends the value on to the
        // fallbacks below.
        Field<String> targetField = getStandardField(value, standardField);
        if (targetField != null && !value.isAttributeEmpty(targetField)) {
            return value.getAttributeChecked(targetField);
        }

        // Logical handles have no repository to ask, so a logical handle without an email renders
        // as its ID under the email transformation.
        if (value instanceof LogicalPersonHandle) {
            // Stringify based on person id if possible.
            return value.getAttributeChecked(StandardFields.PERSON_ID).toString();
        }

        ArtifactRepositoryHandle artifactRepositoryHandle = value.getRepositoryHandle();
        ArtifactService artifactService = artifactServiceLocatorProvider.get()
                .getArtifactService(artifactRepositoryHandle);

        // Checked before retrieval, so a repository without the field raises a validation
        // exception and no retrieval call is made.
        validateDesiredPersonFieldIsSupported(artifactService);

        Person person = artifactService.retrievePerson(value);
        // The retrieved person's attribute is returned as it is.
        return person.getAttribute(standardField, String.class);
    }

    /**
     * Throws a validation exception whose message includes the field's identity.
     */
    private void validateDesiredPersonFieldIsSupported(ArtifactService artifactService) {
        Schema personSchema = artifactService.getPersonSchema();
        if (!personSchema.hasField(standardField)) {
            throw ValidationStatus.builder()
                    .add("The repository does not support the person field {0}", standardField.getIdentity())
                    .toException();
        }
    }

    @Nullable
    private Field<String> getStandardField(final Entity value, StandardField standardField) {
        return value.getSchema().getField(standardField, String.class);
    }

}
