/*
 * Offers the selectable artifact types as field options, taking the list from a new
 * ToscaTypeRetriever on each call and sorting it by label.
 */
package com.selvovo.connector.tricentis.tosca.options;

import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class ToscaListTypeOptionsOperation extends ListFieldOptionsOperation {

    @Override
    @Blocking
    protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
        // Needs neither a client nor the context; the list comes from ToscaTypeRetriever alone.
        return new ToscaTypeRetriever().listTypes();
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        return OptionsOrdering.byLabel();
    }
}
