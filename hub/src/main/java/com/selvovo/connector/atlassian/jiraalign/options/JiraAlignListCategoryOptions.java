/*
 * Supplies a fixed list of four defect categories, with ids "1" to "4" and their labels, and asks
 * for no reordering of them.
 */
package com.selvovo.connector.atlassian.jiraalign.options;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class JiraAlignListCategoryOptions extends ListFieldOptionsOperation {

    @Override
    protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
        // The field argument is unused, and the returned immutable list cannot be modified by
        // callers.
        return ImmutableList.of(
                ValueWithLabel.create("1", "Bug"),
                ValueWithLabel.create("2", "Inquiry"),
                ValueWithLabel.create("3", "Question"),
                ValueWithLabel.create("4", "Enhancement"));
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        // OptionsOrdering.none() is requested here, unlike the byId ordering that the
        // developmental-step options use.
        return OptionsOrdering.none();
    }
}
