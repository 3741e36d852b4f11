/*
 * Tests whether a candidate field could stand for the same field as a fixed reference field, and
 * is built through the factory wherever a FieldPredicateFactory is expected. A candidate is
 * accepted when the reference reports it equivalent, or when type, component type and identity are
 * all equal and the two field templates do not name different standard fields.
 */
package com.selvovo.internal.services.artifact;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicate;
import com.selvovo.artifacts.schema.FieldPredicateFactory;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardField;

import java.text.MessageFormat;
import java.util.Objects;

/**
 * A predicate used to determine whether a field predicate potentially represents the same field as another.
 */
public class MatchingFieldPredicate extends FieldPredicate {

    public static FieldPredicateFactory factory() {
        return field -> new MatchingFieldPredicate(field);
    }

    private final Field<?> reference;

    MatchingFieldPredicate(Field<?> field) {
        this.reference = checkNotNull(field);
    }

    @Override
    public boolean accept(Field<?> field) {
        return typeAndIdMatch(field) || reference.equivalent(field);
    }

    private boolean typeAndIdMatch(Field<?> field) {
        return sameType(reference, field) && reference.getIdentity().equals(field.getIdentity())
                && compatibleFieldTemplates(field);
    }

    private boolean compatibleFieldTemplates(Field<?> field) {
        FieldTemplate<?> referenceFieldTemplate = reference.getFieldTemplate();
        FieldTemplate<?> fieldTemplate = field.getFieldTemplate();
        // Missing templates or missing standard fields count as compatible, so only two different
        // standard fields can reject an otherwise matching type and identity.
        if (referenceFieldTemplate == null || fieldTemplate == null) {
            // one is not out of a well known artifact schema
            return true;
        }
        StandardField referenceStandardField = referenceFieldTemplate.getStandardField();
        if (referenceStandardField == null || fieldTemplate.getStandardField() == null) {
            // one is not part of the well known standard fields
            return true;
        }
        return referenceStandardField.equals(fieldTemplate.getStandardField());
    }

    static boolean sameType(Field<?> field1, Field<?> field2) {
        // Objects.equals is used for the component type so that two fields which both have a null
        // component type still compare as the same type.
        return field2.getType().equals(field1.getType()) && Objects.equals(field2.getComponentType(), field1.getComponentType());
    }

    @Override
    public String toString() {
        // Used only for logging, built from the reference field's log identity.
        return MessageFormat.format("matching {0}", reference.logIdentity());
    }
}
