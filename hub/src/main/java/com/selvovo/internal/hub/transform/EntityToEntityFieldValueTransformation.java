/*
 * Base for transformations that take an entity and return the value of one of its standard fields,
 * checked against the target value type. The standard field is fixed per instance, and subclasses
 * supply only a display name for the source type, which error messages use. A null entity passes
 * through as null, while a missing field or a missing value becomes a ValidationException rather
 * than a null result.
 */
package com.selvovo.internal.hub.transform;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Transformations from an entity to the value of one of its standard fields.
 * 
 * @param <S>
 *            the source entity type
 * @param <T>
 *            the target value type
 */
public abstract class EntityToEntityFieldValueTransformation<S extends Entity, T> extends
        AbstractValueTransformation<S, T> {

    /**
     * The field read from every source entity; checkNotNull in the constructor ensures it is
     * always present.
     */
    private final StandardField standardField;

    @Inject
    protected EntityToEntityFieldValueTransformation(String id, String label, Class<S> sourceType,
            Class<T> targetType, StandardField standardField) {
        super(id, label, ValueType.create(sourceType), ValueType.create(targetType));
        this.standardField = Preconditions.checkNotNull(standardField);
    }

    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public T transform(ValueTransformationContext context, @Nullable Entity value) throws ValidationException {
        if (value == null) {
            return null;
        }
        // The lookup matches both the standard field and the target value type, so a schema whose
        // field has a different type fails here with a validation error, just as a schema with no
        // such field does.
        Field<?> entityField = value.getSchema().getField(standardField, getTargetType().getType());
        if (entityField == null) {
            throw ValidationStatus
                    .builder()
                    .add("{0} schema has no {1} field.", getSourceTypeName(), standardField.getLabel())
                    .toException();
        }
        // A null value is reported as a validation failure, so a non-null entity never yields null
        // and null comes back only for a null entity.
        T entityValue = value.getAttribute(standardField, getTargetType().getType());
        if (entityValue == null) {
            throw ValidationStatus.builder()
                    .add("{0} has no {1}.", getSourceTypeName(), standardField.getLabel()).toException();
        }
        return entityValue;
    }

    /**
     * Fills {0} in both messages; for example, a subclass returning "Task" for a field labelled
     * "Owner" produces "Task has no Owner."
     */
    protected abstract String getSourceTypeName();
}
