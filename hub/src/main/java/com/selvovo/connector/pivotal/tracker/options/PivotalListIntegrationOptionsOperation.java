/*
 * Lists the current project's integrations as options, sorted by label. One GET call fetches the
 * integration array, and each element becomes an option through ValueWithLabels.fromObjects.
 */
package com.selvovo.connector.pivotal.tracker.options;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.pivotal.tracker.model.PivotalIntegration;

import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class PivotalListIntegrationOptionsOperation extends ListFieldOptionsOperation {
    @Inject
    private RestClient client;

    @Override
    protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
        // The {#$project} template is passed unchanged to RestClient, so the call depends on a
        // project being in the current context.
        String url = "/projects/{#$project}/integrations";
        PivotalIntegration[] integrations = client.doGet(url, PivotalIntegration[].class);
        return ValueWithLabels.fromObjects(integrations);
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        // Sorting by label orders integrations by their display names, not by the order the server
        // returns them.
        return OptionsOrdering.byLabel();
    }
}
