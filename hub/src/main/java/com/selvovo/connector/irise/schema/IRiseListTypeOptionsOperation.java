/*
 * Offers a fixed list of two artifact types, chapter and requirement, in that order and without
 * any remote call.
 */
package com.selvovo.connector.irise.schema;

import com.google.common.collect.Lists;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

public class IRiseListTypeOptionsOperation extends ListFieldOptionsOperation {

    /**
     * The value strings are the collection names sent to the server, and the labels are what users
     * see.
     */
    public static final ValueWithLabel REQUIREMENT = ValueWithLabel.create("requirements", "Requirement");
    public static final ValueWithLabel CHAPTER = ValueWithLabel.create("chapters", "Chapter");

    @SuppressWarnings("null")
    @Override
    protected @NonNull List<ValueWithLabel> listOptions(Field<?> field) {
        // A new mutable list is built on every call, so a caller that changes it does not change
        // the shared constants.
        return Lists.newArrayList(CHAPTER, REQUIREMENT);
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        // we want ordering to match that returned from above
        return OptionsOrdering.none();
    }

}
