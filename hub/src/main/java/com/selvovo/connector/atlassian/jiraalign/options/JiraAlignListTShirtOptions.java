/*
 * Gives six fixed T-shirt size options from X-Small to XXL and keeps them in size order.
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

public class JiraAlignListTShirtOptions extends ListFieldOptionsOperation {

    @Nullable
    @Override
    protected List<ValueWithLabel> listOptions(Field<?> field) {
        // The ids don't follow size: X-Small is 6 and Small is 7, while Medium to XXL are 1 to 4.
        // Sorting by id would therefore put the two smallest sizes last.
        return ImmutableList.of(
                ValueWithLabel.create("6","X-Small"),
                ValueWithLabel.create("7","Small"),
                ValueWithLabel.create("1", "Medium"),
                ValueWithLabel.create("2", "Large"),
                ValueWithLabel.create("3", "XL"),
                ValueWithLabel.create("4", "XXL")
        );
    }


    /**
     * No sorting, because neither id order nor label order matches size order.
     */
    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        return OptionsOrdering.none();
    }

}
