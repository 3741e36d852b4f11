/*
 * Flattens a list of ValueWithLabel entries into one comma-separated string of their labels for
 * the outgoing payload.
 */
package com.selvovo.connector.gitlab.issues.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class GitLabListValueWithLabelToPayloadConverter implements ToModelValueConverter<List<ValueWithLabel>, String> {
    @Override
    public @Nullable String toModelValue(Entity entity, Field<List<ValueWithLabel>> field, List<ValueWithLabel> value) {
        // Labels are joined in list order with no spaces, e.g. bug and ui give "bug,ui"; an empty
        // list gives "".
        return value.stream().map(valueWithLabel -> valueWithLabel.getLabel()).collect(Collectors.joining(","));
    }
}
