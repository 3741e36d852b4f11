/*
 * Lists the templates of the project held in the operation's context, fetched from the server on
 * each call and sorted by label.
 */
package com.selvovo.connector.irise.schema;

import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.irise.IRiseClient;
import com.selvovo.connector.irise.IRiseFields;

import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class IRiseListTemplateOptionsOperation extends ListFieldOptionsOperation {

    @Inject
    private RestClient client;

    @Blocking
    @Override
    protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
        // A new client wrapper is made per call, so nothing is cached.
        IRiseClient irise = new IRiseClient(client);

        // The project must already be set as a context attribute; it is read with
        // getAttributeChecked.
        return ValueWithLabels.fromObjects(irise.getTemplates(getProject()));
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        // Applied to the returned options, so the server's order does not matter.
        return OptionsOrdering.byLabel();
    }

    private ValueWithLabel getProject() {
        return getContext().getAttributeChecked(IRiseFields.PROJECT);
    }
}
