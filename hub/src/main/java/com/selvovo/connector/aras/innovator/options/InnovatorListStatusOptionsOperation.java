/*
 * Offers status options built from the lifecycle states that InnovatorLifeCycleRetriever returns
 * for the current context. Each state's keyed name becomes one option, and options are sorted by
 * label.
 */
package com.selvovo.connector.aras.innovator.options;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.aras.innovator.crud.InnovatorLifeCycleRetriever;
import com.selvovo.connector.aras.innovator.model.InnovatorItem;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class InnovatorListStatusOptionsOperation extends ListFieldOptionsOperation {

    @Inject
    private RestClient restClient;

    @Override
    @Nullable
    protected List<ValueWithLabel> listOptions(Field<?> field) {
        // A retriever is created on each call around the injected client.
        List<InnovatorItem> states = new InnovatorLifeCycleRetriever(restClient).getLifeCycleStates(getContext());
        return states.stream().map(this::convertValue).collect(Collectors.toList());
    }

    private ValueWithLabel convertValue(InnovatorItem item) {
        // A state without a keyed name makes the checked getter throw, which aborts the whole
        // listing.
        return ValueWithLabel.create(item.getAttributeAsStringChecked("keyed_name"));
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        return OptionsOrdering.byLabel();
    }
}
