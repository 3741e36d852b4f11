/*
 * Supplies filters for schema fields and for requirement metadata entries. The field filters check
 * for the custom-field property or whether a working copy holds a value. The metadata filters
 * match a field identity, keep supported custom entries, or detect attachment entries.
 */
package com.selvovo.connector.irise.schema;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicate;
import com.selvovo.connector.irise.model.IRiseRequirementFieldType;
import com.selvovo.connector.irise.model.IRiseRequirementMetadatum;

import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

public class IRisePredicates {
    private IRisePredicates() {
    }

    /**
     * @return a predicate that accepts only custom fields
     */
    public static FieldPredicate isCustomField() {
        return new FieldPredicate() {
            @Override
            public String toString() {
                return "is custom field";
            }

            @Override
            public boolean accept(Field<?> field) {
                // Only checks that the property is present, not whether its Boolean value is true.
                return field.hasProperty(IRiseSchemaUtils.FIELD_PROPERTY_IS_CUSTOM);
            }
        };
    }

    public static FieldPredicate fieldHasValue(final ArtifactWorkingCopy workingCopy) {
        return new FieldPredicate() {

            @Override
            public String toString() {
                return "field has value";
            }

            @Override
            public boolean accept(Field<?> field) {
                // A field counts as having a value whenever the working copy returns anything
                // non-null for it, so an empty string still counts.
                return workingCopy.getAttribute(field) != null;
            }
        };
    }

    public static Predicate<IRiseRequirementMetadatum> hasFieldId(final String fieldId) {
        return new Predicate<IRiseRequirementMetadatum>() {
            @Override
            public boolean apply(@Nullable IRiseRequirementMetadatum input) {
                // Returns false for null input rather than throwing, so it is safe to use with
                // Iterables.find over mixed data.
                if (input == null || input.getFieldName() == null) {
                    return false;
                }
                // The metadata name is turned into an identity by adding "$": the name
                // "Details.Priority" matches the field id "$Details.Priority".
                return Objects.equals(IRiseSchemaUtils.fieldNameToIdentity(Preconditions.checkNotNull(input.getFieldName())), fieldId);
            }
        };
    }

    public static Predicate<IRiseRequirementMetadatum> isCustomFieldSupported() {
        return new Predicate<IRiseRequirementMetadatum>() {
            @Override
            public boolean apply(@Nullable IRiseRequirementMetadatum input) {
                // Unlike hasFieldId, this throws NullPointerException for a null entry or a null
                // type instead of returning false.
                return Preconditions.checkNotNull(input).isCustomName()
                        && Preconditions.checkNotNull(input.getType()).isSupported();
            }
        };
    }

    public static Predicate<IRiseRequirementMetadatum> isAttachment() {
        return new Predicate<IRiseRequirementMetadatum>() {
            @Override
            public boolean apply(@Nullable IRiseRequirementMetadatum input) {
                // Throws NullPointerException on a null entry. A null type simply does not match.
                return Preconditions.checkNotNull(input)
                        .getType() == IRiseRequirementFieldType.ATTACHMENT;
            }
        };
    }

}
