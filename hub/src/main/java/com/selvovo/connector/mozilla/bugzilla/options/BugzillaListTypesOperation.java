/*
 * Offers a single type option, id bug with label Bug, for any type field it is asked about.
 */
package com.selvovo.connector.mozilla.bugzilla.options;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class BugzillaListTypesOperation extends ListFieldOptionsOperation {
    public static final ValueWithLabel BUG = ValueWithLabel.create("bug", "Bug");

    @Override
    protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
        return Collections.singletonList(BUG);
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        return OptionsOrdering.byLabel();
    }

}
