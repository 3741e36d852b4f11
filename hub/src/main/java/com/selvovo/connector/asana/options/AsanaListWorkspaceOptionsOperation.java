/*
 * Pages through the workspaces endpoint, asking only for names, and offers each workspace as an
 * option sorted by label.
 */
package com.selvovo.connector.asana.options;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.asana.model.AsanaDataNamedResources;
import com.selvovo.connector.asana.model.AsanaNamedResource;
import com.selvovo.connector.asana.rest.AsanaPaginationStrategy;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class AsanaListWorkspaceOptionsOperation extends ListFieldOptionsOperation {

    @Inject
    private RestClient restClient;

    @Override
    protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {

        // Unlike the project and tag lists, this URI has no workspace placeholder, so the result
        // does not depend on a workspace already being chosen.
        String uri = "/workspaces?opt_fields=name";
        return restClient.doGetPaged(uri, AsanaDataNamedResources.class, new AsanaPaginationStrategy<>(),
            AsanaDataNamedResources::getData).stream().map(AsanaNamedResource::toValueWithLabel)
            .collect(Collectors.toList());
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        return OptionsOrdering.byLabel();
    }
}
