/*
 * Converts a list of labelled values into a list of their ids as Integers for the TestRail model.
 * Each id is parsed with Ints.tryParse, and any id that is not a valid int is dropped rather than
 * failing the whole list.
 */
package com.selvovo.connector.gurock.testrail.convert.values;

import com.google.common.primitives.Ints;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class TestRailMultiValueWithLabelConverter implements
        ToModelValueConverter<List<ValueWithLabel>, List> {

    @Override
    @Nullable
    public List toModelValue(Entity entity, Field<List<ValueWithLabel>> field,
            List<ValueWithLabel> value) {
        return value.stream() //
                .map(this::convert) //
                .filter(Objects::nonNull) //
                .collect(Collectors.toList());
    }

    @Nullable
    private Integer convert(ValueWithLabel value) {
        String id = value.getId();
        // For example, ids ["3", "x", "7"] give [3, 7]. tryParse returns null for "x", and the
        // nonNull filter then removes it.
        return Ints.tryParse(id);
    }

}
