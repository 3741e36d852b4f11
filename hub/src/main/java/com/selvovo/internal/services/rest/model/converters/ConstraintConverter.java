/*
 * Transfers the accepts-new-values setting from optional REST value constraints onto a field
 * builder, and only for the "Single Select" and "Multi Select" types. Any other type, or null
 * constraints, leaves the builder untouched. The public method checks the type and the flag, then
 * the helper applies the setting according to the builder's concrete kind.
 */
package com.selvovo.internal.services.rest.model.converters;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.services.rest.model.RestValueConstraints;

import java.text.MessageFormat;

import org.eclipse.jdt.annotation.Nullable;

public class ConstraintConverter {

    public <T> void convertConstraintsToServiceField(@Nullable RestValueConstraints valueConstraints, String type,
            FieldBuilder<T, ?> fieldBuilder) {
        if (valueConstraints == null) {
            return;
        }

        if (type.equals("Single Select") || type.equals("Multi Select")) {
            Boolean acceptsNewValues = valueConstraints.getAcceptsNewValues();
            // A null flag counts as false, so the builder is left as it is.
            if (Boolean.TRUE.equals(acceptsNewValues)) {
                setAcceptsNewValue(fieldBuilder);
            }
        }
    }

    <T> void setAcceptsNewValue(FieldBuilder<T, ?> fieldBuilder) {
        if (fieldBuilder instanceof ValueWithLabelFieldBuilder) {
            ((ValueWithLabelFieldBuilder) fieldBuilder).acceptsNewValues();
        } else if (fieldBuilder instanceof ValueWithLabelCollectionFieldBuilder) {
            ((ValueWithLabelCollectionFieldBuilder) fieldBuilder).acceptsNewValues();
        } else {
            // Any builder besides the two value-with-label kinds is rejected, with its simple
            // class name in the message.
            throw new IllegalArgumentException(
                    MessageFormat.format("Invalid FieldBuilder type: {0}", fieldBuilder.getClass().getSimpleName()));
        }
    }

}
