/*
 * Supplies a fixed two-choice frequency list, "Low" and "High", whose ids equal their labels, and
 * asks for no reordering.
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

public class JiraAlignListFrequencyOptions extends ListFieldOptionsOperation {

    @Override
    protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
        // The ids are the label strings themselves rather than numbers, unlike the other fixed
        // lists here.
        return ImmutableList.of(
                ValueWithLabel.create("Low", "Low"),
                ValueWithLabel.create("High", "High"));
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        // This requests OptionsOrdering.none() instead of the byId ordering.
        return OptionsOrdering.none();
    }
}
