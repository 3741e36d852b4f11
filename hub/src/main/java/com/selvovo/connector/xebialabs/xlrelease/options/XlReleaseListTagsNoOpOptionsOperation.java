/*
 * Gives the tags field an options operation that offers nothing. listOptions always returns an
 * empty immutable list and no ordering is applied, so tags have an operation bound but no
 * predefined choices.
 */
package com.selvovo.connector.xebialabs.xlrelease.options;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class XlReleaseListTagsNoOpOptionsOperation extends ListFieldOptionsOperation {

    @Nullable
    @Override
    protected List<ValueWithLabel> listOptions(Field<?> field) {
        return Collections.emptyList();
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        return OptionsOrdering.none();
    }

}
