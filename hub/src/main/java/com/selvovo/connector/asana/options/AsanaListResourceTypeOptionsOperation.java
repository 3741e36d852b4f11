/*
 * Offers the constants of AsanaResourceType as options without any remote call, sorted by label
 * rather than in declaration order.
 */
package com.selvovo.connector.asana.options;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.asana.model.AsanaResourceType;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class AsanaListResourceTypeOptionsOperation extends ListFieldOptionsOperation {

    @Override
    protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
        // The list is built from the enum alone and ignores the field, so it is identical for
        // every field it is bound to.
        return ValueWithLabels.fromEnum(AsanaResourceType.class);
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        return OptionsOrdering.byLabel();
    }
}
