/*
 * Decides whether two person handles describe the same person, ignoring display, first and last
 * name fields. Both handles must be logical or both non-logical, and non-logical ones must also
 * share a repository handle. The remaining attributes are then matched field by field in both
 * directions. Each field of one schema is looked up in the other by equality, then by standard
 * field or template, then by identity. Found pairs compare values resolved by the injected
 * SemanticEqualityValueResolver, with a String and a Long compared through their text.
 */
package com.selvovo.internal.hub.artifact;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.LogicalPersonHandle;
import com.selvovo.artifacts.types.PersonHandle;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class PersonHandleSemanticEqualityComparator {

    private final SemanticEqualityValueResolver valueResolver;

    @Inject
    public PersonHandleSemanticEqualityComparator(SemanticEqualityValueResolver valueResolver) {
        this.valueResolver = checkNotNull(valueResolver);
    }

    public boolean equal(PersonHandle firstPersonHandle, PersonHandle secondPersonHandle) {
        checkNotNull(firstPersonHandle);
        checkNotNull(secondPersonHandle);
        boolean firstIsLogical = (firstPersonHandle instanceof LogicalPersonHandle);
        boolean secondIsLogical = (secondPersonHandle instanceof LogicalPersonHandle);
        if (firstIsLogical != secondIsLogical) {
            return false;
        } else if (!firstIsLogical
                && !firstPersonHandle.getRepositoryHandle().equals(secondPersonHandle.getRepositoryHandle())) {
            return false;
        } else {
            // The check runs both ways because each pass walks only the first handle's schema; a
            // non-empty field that exists only on the second handle is caught by the reversed
            // call.
            return attributesExcludingNameFieldsEqual(firstPersonHandle, secondPersonHandle)
                    && attributesExcludingNameFieldsEqual(secondPersonHandle, firstPersonHandle);
        }
    }

    private boolean attributesExcludingNameFieldsEqual(PersonHandle firstPersonHandle,
            PersonHandle secondPersonHandle) {
        List<Field<?>> fields = fieldsExcludingNameFields(firstPersonHandle.getSchema());
        for (Field<?> firstField : fields) {
            Optional<Field<?>> secondField = findEquivalentFieldIgnoringType(secondPersonHandle, firstField);
            if (secondField.isPresent()) {
                if (!compareAttributes(firstPersonHandle, firstField, secondPersonHandle, secondField.get())) {
                    return false;
                }
            } else {
                // A field with no counterpart in the other schema is acceptable only while it is
                // empty on this handle.
                if (!firstPersonHandle.isAttributeEmpty(firstField)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean compareAttributes(PersonHandle firstPersonHandle, Field<?> firstField,
            PersonHandle secondPersonHandle, Field<?> secondField) {
        boolean firstEmpty = firstPersonHandle.isAttributeEmpty(firstField);
        boolean secondEmpty = secondPersonHandle.isAttributeEmpty(secondField);
        // Emptiness is decided before any value is resolved, so getComparisonValueChecked runs
        // only when both attributes are non-empty.
        if (firstEmpty && secondEmpty) {
            return true;
        } else if (firstEmpty != secondEmpty) {
            return false;
        } else {
            Object value1 = valueResolver.getComparisonValueChecked(firstPersonHandle, firstField);
            Object value2 = valueResolver.getComparisonValueChecked(secondPersonHandle, secondField);
            // Example: "42" against 42L becomes "42".equals("42") and matches; values of the same
            // class are compared as they are.
            if (isStringAndLongValues(value1, value2)) {
                value1 = value1.toString();
                value2 = value2.toString();
            }
            return value1.equals(value2);
        }
    }

    /**
     * True only for one String and one Long, in either order; two Strings or two Longs give false
     * because the classes are equal.
     */
    boolean isStringAndLongValues(Object value1, Object value2) {
        Class<?> firstType = value1.getClass();
        Class<?> secondType = value2.getClass();
        return !firstType.equals(secondType) && isStringOrLong(firstType) && isStringOrLong(secondType);
    }

    boolean isStringOrLong(Class<?> c) {
        return c == String.class || c == Long.class;
    }

    /**
     * Keeps every schema field except the display, first and last name standard fields, so
     * differences in names never make handles unequal.
     */
    private List<Field<?>> fieldsExcludingNameFields(Schema schema) {
        return schema
                .getFields().stream().filter(FieldPredicates.standardField(StandardFields.PERSON_DISPLAY_NAME)
                        .or(FieldPredicates.standardField(StandardFields.PERSON_FIRST_NAME))
                        .or(FieldPredicates.standardField(StandardFields.PERSON_LAST_NAME)).negate())
                .collect(Collectors.toList());
    }

    /**
     * Lookup order matters: exact field equality first, then the template-based search, then
     * identity; at each stage the first hit in schema order wins.
     */
    Optional<Field<?>> findEquivalentFieldIgnoringType(PersonHandle otherValue, Field<?> field) {
        List<Field<?>> fields = otherValue.getSchema().getFields();
        Optional<Field<?>> found = fields.stream().filter(field::equals).findFirst();
        if (!found.isPresent()) {
            found = findEquivalentFieldByFieldTemplate(otherValue.getSchema(), field);
        }
        if (!found.isPresent()) {
            found = findEquivalentFieldById(otherValue.getSchema(), field);
        }
        return found;
    }

    private Optional<Field<?>> findEquivalentFieldById(Schema otherSchema, Field<?> field) {
        return otherSchema.getFields().stream().filter(f -> f.getIdentity().equals(field.getIdentity())).findFirst();
    }

    Optional<Field<?>> findEquivalentFieldByFieldTemplate(Schema otherSchema, Field<?> field) {
        FieldTemplate<?> template = field.getFieldTemplate();
        // A field without a template cannot match here, so the caller falls through to the
        // identity lookup.
        if (template != null) {
            StandardField standardField = template.getStandardField();
            // With a standard field the template itself is ignored, and the first field of the
            // other schema carrying that standard field matches.
            if (standardField != null) {
                return otherSchema.getFields().stream().filter(FieldPredicates.standardField(standardField))
                        .findFirst();
            }
            return otherSchema.getFields().stream().filter(FieldPredicates.fieldTemplate(template)).findFirst();
        }
        return Optional.empty();
    }

}
