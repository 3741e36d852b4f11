/*
 * Turns rich text into its content string for the TestRail model. Empty rich text gives "", which
 * matches the value the null-value strategy uses for missing model values.
 */
package com.selvovo.connector.gurock.testrail.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.RichText;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converts an {@link RichText} to a {@link String}.
 * 
 */
class TestRailRichTextStringConverter implements ToModelValueConverter<RichText, String> {

    @Override
    @Nullable
    public String toModelValue(Entity entity, Field<RichText> field, RichText value) {
        return value.isEmpty() ? "" : value.getContent();
    }

}
