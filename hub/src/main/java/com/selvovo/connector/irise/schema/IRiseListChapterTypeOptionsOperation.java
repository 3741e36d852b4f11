/*
 * Lists chapter type options from the IRiseChapterTypes enum without any remote call, keeping the
 * enum's own order.
 */
package com.selvovo.connector.irise.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class IRiseListChapterTypeOptionsOperation extends ListFieldOptionsOperation {

    @Override
    protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
        // There is one option per enum constant, in declaration order. A new constant appears here
        // automatically.
        return Arrays.stream(IRiseChapterTypes.values()).map(IRiseChapterTypes::getValueWithLabel)
                .collect(Collectors.toList());
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        // No ordering is applied, so the declaration order above is what callers see.
        return OptionsOrdering.none();
    }

}
