package com.selvovo.connector.jama.convert;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.NullValueStrategy;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.connector.jama.schema.JamaTestStepFields;

import java.lang.reflect.Type;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Decides what value clears a field, both when it is read in and when it is written to Jama.
 */
public class JamaNullValueStrategy implements NullValueStrategy {

    public @Nullable Object toEntityNullValue(Entity from, Field<?> property) {
        return null;
    }

    public @Nullable Object toModelNullValue(Entity from, Field<?> property, Type expectedModelType) {
        if (property.getType() == Boolean.class) {
            // Booleans are cleared with the string "false" rather than null.
            return Boolean.FALSE.toString();
        } else if (property.getType() == RichText.class) {
            // rich text is cleared with an empty string instead of null
            return "";
        } else if (JamaTestStepFields.isTestStepField(property)) {
            // test step fields are cleared with an empty string as well
            return "";
        } else {
            return null;
        }

    }
}
