/*
 * Base for converters that turn one attribute definition into one schema field. A subclass
 * supplies the accepted type names and the base builder. createField then stamps the identity and
 * label from the attribute, applies the read-only and required constraints, and builds the field.
 * The type-name check in canConvert is the default gate that callers use before createField.
 */
package com.selvovo.connector.serena.dimensionsrm.convert.fields;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.connector.serena.dimensionsrm.model.AttributeDef;

import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

public abstract class SdrmAbstractAttributeToFieldConverter<S, T extends FieldBuilder<S, T>> {

    private final Set<String> typeNames;

    protected SdrmAbstractAttributeToFieldConverter(String... typeNames) {
        this.typeNames = ImmutableSet.copyOf(typeNames);
    }

    public boolean canConvert(@Nullable AttributeDef attr) {
        // A null attribute throws NullPointerException instead of returning false. Matching is
        // exact against the type names given at construction.
        return typeNames.contains(Preconditions.checkNotNull(attr).getTypeName());
    }

    public Field<S> createField(AttributeDef input) {
        return createFinalFieldBuilder(input).create();
    }

    private T createFinalFieldBuilder(AttributeDef input) {
        T builder = createBaseFieldBuilder(input).identity(input.getName()).label(input.getDisplayName());
        applyAttributeConstraints(input, builder);
        return builder;
    }

    protected abstract T createBaseFieldBuilder(AttributeDef attr);

    protected T applyAttributeConstraints(AttributeDef attributeDefinition, T builder) {
        applyReadOnlyConstraint(attributeDefinition, builder);
        applyRequiredConstraint(attributeDefinition, builder);

        return builder;
    }

    protected void applyRequiredConstraint(AttributeDef attributeDefinition, T builder) {
        // Non-editable attributes are never marked required, so an attribute that is both required
        // and read-only only gets readOnly from the other step.
        if (attributeDefinition.isRequired() && attributeDefinition.isEditable()) {
            builder.required();
        }
    }

    protected void applyReadOnlyConstraint(AttributeDef attributeDefinition, T builder) {
        if (!attributeDefinition.isEditable()) {
            builder.readOnly();
        }
    }
}
