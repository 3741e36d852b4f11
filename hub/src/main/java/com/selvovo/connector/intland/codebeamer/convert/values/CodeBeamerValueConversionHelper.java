/*
 * Picks the model-side type for a field's value and runs the conversion, for callers that need a
 * model object without knowing the field's type. The field is tested against a fixed order of
 * cases, and anything not matched falls back to a String.
 */
package com.selvovo.connector.intland.codebeamer.convert.values;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerObject;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerValueConversionHelper {

    @Nullable
    public static Object convertValueToModelObject(ToModelValueConversion conversion, Field<?> field) {
        Object modelObject;

        // Multi-value labelled fields become a list of strings; this test comes first because it
        // checks the component type together with isMultiValue.
        if (field.isMultiValue() && ValueWithLabel.class.equals(field.getComponentType())) {
            modelObject = conversion.convertValueOf(field).toListOf(String.class);
        } else if (field.getType().equals(PersonHandle.class) || field.getType().equals(ArtifactLink.class)) {
            modelObject = conversion.convertValueOf(field).to(CodeBeamerObject.class);
        } else if (PersonHandle.class.equals(field.getComponentType())
                || ArtifactLink.class.equals(field.getComponentType())) {
            modelObject = conversion.convertValueOf(field).toListOf(CodeBeamerObject.class);
        } else {
            // Everything else, including single-valued labelled fields, is converted to a String.
            modelObject = conversion.convertValueOf(field).to(String.class);
        }
        return modelObject;
    }

    private CodeBeamerValueConversionHelper() {
        // Prevent instantiation
    }
}
