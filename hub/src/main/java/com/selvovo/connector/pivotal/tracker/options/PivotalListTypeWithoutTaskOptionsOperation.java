/*
 * Offers the epic, story and release types for searches that are not project searches, reusing the
 * option constants from the full type list so equality checks still match. They are sorted by
 * label.
 */
package com.selvovo.connector.pivotal.tracker.options;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.pivotal.tracker.search.PivotalListFullTypeOptionsOperation;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class PivotalListTypeWithoutTaskOptionsOperation extends ListFieldOptionsOperation {

    @Blocking
    @Override
    protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
        // The same constant instances let PivotalListSubtypeOperation's equals checks recognize a
        // type picked from this list.
        return ImmutableList.of(PivotalListFullTypeOptionsOperation.EPIC_TYPE,
                PivotalListFullTypeOptionsOperation.STORY_TYPE, PivotalListFullTypeOptionsOperation.RELEASE_TYPE);
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        return OptionsOrdering.byLabel();
    }

}
