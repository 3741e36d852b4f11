/*
 * Stage option operation that offers no list: listOptions returns null for every field, and no
 * ordering is applied.
 */
package com.selvovo.connector.servicenow.servicedesk.options;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class ServiceDeskListStageOptionsOperation extends ListFieldOptionsOperation {

    @Override
    protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
        // Returns null, not an empty list; how a null result is treated is up to
        // ListFieldOptionsOperation.
        return null;
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        return OptionsOrdering.none();
    }

}
