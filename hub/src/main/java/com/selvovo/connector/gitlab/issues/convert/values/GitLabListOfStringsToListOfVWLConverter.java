/*
 * Converts a list of strings read from GitLab into ValueWithLabel entries, one per distinct
 * string, each created from that string by ValueWithLabel.create.
 */
package com.selvovo.connector.gitlab.issues.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class GitLabListOfStringsToListOfVWLConverter
        implements ToEntityValueConverter<List<String>, List<ValueWithLabel>> {

    /**
     * Example: ["bug", "ui", "bug"] yields two entries, "bug" then "ui"; an empty list yields an
     * empty list.
     */
    @Override
    public @Nullable List<ValueWithLabel> toEntityValue(Entity entity, Field<List<ValueWithLabel>> field,
            List<String> value) {
        // .distinct drops duplicate values, but the order of values in the list will be
        // maintained.
        return value.stream().distinct().map(ValueWithLabel::create).collect(Collectors.toList());
    }
}
