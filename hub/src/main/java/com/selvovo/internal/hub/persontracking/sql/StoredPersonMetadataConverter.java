/*
 * Builds a StoredPersonMetadata from an Entity by reading its standard person fields. Each field
 * is first looked up among the entity's fields. If the field is present and its value is set, that
 * value is converted to String through the transformation registry; otherwise the slot stays null.
 * The email is split at '@' into local part and domain before it is stored, and the person handle
 * id is always left null.
 */
package com.selvovo.internal.hub.persontracking.sql;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueTransformationRegistry;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.Optional;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
class StoredPersonMetadataConverter {

    private final ValueTransformationRegistry transformationRegistry;

    /**
     * Lets the email split return both parts together.
     */
    private static class EmailLocalPartAndDomain {
        @Nullable
        private final String emailLocalPart;

        @Nullable
        private final String emailDomain;

        public EmailLocalPartAndDomain(@Nullable String emailLocalPart, @Nullable String emailDomain) {
            this.emailLocalPart = emailLocalPart;
            this.emailDomain = emailDomain;
        }

        @Nullable
        public String getEmailLocalPart() {
            return emailLocalPart;
        }

        @Nullable
        public String getEmailDomain() {
            return emailDomain;
        }
    }

    @Inject
    public StoredPersonMetadataConverter(ValueTransformationRegistry transformationRegistry) {
        // A null registry is rejected at construction, so later conversions need not check it.
        this.transformationRegistry = checkNotNull(transformationRegistry);
    }

    public StoredPersonMetadata toMetadata(Entity entity) {
        checkNotNull(entity);
        EmailLocalPartAndDomain splitEmail = splitEmailLocalPartAndDomain(entity);

        // Argument order must match the StoredPersonMetadata constructor, and the final null is
        // the person handle id, which is not taken from the entity.
        return new StoredPersonMetadata(
                getFieldOrNull(StandardFields.PERSON_FIRST_NAME, entity),
                getFieldOrNull(StandardFields.PERSON_LAST_NAME, entity),
                getFieldOrNull(StandardFields.PERSON_DISPLAY_NAME, entity),
                splitEmail.getEmailLocalPart(),
                splitEmail.getEmailDomain(),
                getFieldOrNull(StandardFields.PERSON_USERNAME, entity),
                getFieldOrNull(StandardFields.PERSON_ID, entity),
                null
        );
    }

    private EmailLocalPartAndDomain splitEmailLocalPartAndDomain(Entity entity) {
        @Nullable String email = getFieldOrNull(StandardFields.PERSON_EMAIL, entity);

        if (email == null) {
            return new EmailLocalPartAndDomain(null, null);
        }
        // String.split drops trailing empty parts, so 'a@b' gives two parts, '@b' gives an empty
        // local part and 'b', 'a@' gives one part and 'a@b@c' gives three; only exactly two parts
        // count as a split.
        final String[] parts = email.split("@");
        if (parts.length != 2) {
            // Failed to split, treat whole thing as just the local part
            return new EmailLocalPartAndDomain(email, null);
        } else {
            final String emailLocalPart = parts[0];
            final String emailDomain = parts[1];
            return new EmailLocalPartAndDomain(emailLocalPart, emailDomain);
        }

    }

    @Nullable
    private String getFieldOrNull(StandardField standardField, Entity entity) {
        // The entity's schema is queried only after the field is confirmed present; a missing
        // field and an unset value both give null.
        if (hasField(standardField, entity)) {
            final Field<?> field = entity.getSchema().getFieldChecked(standardField);
            return getAttributeAsString(entity, field).orElse(null);
        } else {
            return null;
        }
    }

    /**
     * Returns true when any of the entity's fields matches the standard field; when none does,
     * toField() yields null.
     */
    private boolean hasField(StandardField standardField, Entity entity) {
        return FieldIterable
                .from(entity)
                .filter(FieldPredicates.standardField(standardField))
                .toField() != null;
    }

    private <T> Optional<String> getAttributeAsString(Entity entity, Field<T> field) {
        // A null attribute stays empty and never reaches the transformation.
        return Optional.ofNullable(entity.getAttribute(field))
                .map(v -> transformToString(field, v));
    }


    @Nullable
    private <T> String transformToString(Field<T> field, T value) {
        // Asks the registry for a converter from the field's value type to String.
        ValueTransformationBuilder<?, T, String> builder = transformationRegistry.getTransformationBuilder(
                ValueType.create(field),
                ValueType.create(String.class)
        );

        // If the registry has no converter, checkNotNull throws a NullPointerException that names
        // the field identity; a new transformation is created for every value converted.
        return checkNotNull(builder, "Unable to determine value transformation to String for field %s", field.getIdentity()).create()
                .transform(ValueTransformationContext.create(), value);
    }

}
