/*
 * Pages through the tags of one workspace, asking only for their names, and returns them as
 * value-with-label options sorted by label. The binder attaches it to the task tags field only for
 * full artifacts.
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

public class AsanaListTagsOperation extends ListFieldOptionsOperation {

    @Inject
    private RestClient restClient;

    @Override
    protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {

        // Tags are read from a path nested under the workspace, so the workspace placeholder sits
        // in the path itself rather than in a query parameter.
        String uri = "/workspaces/{#workspace}/tags?opt_fields=name";
        return restClient.doGetPaged(uri, AsanaDataNamedResources.class, new AsanaPaginationStrategy<>(),
            AsanaDataNamedResources::getData).stream().map(AsanaNamedResource::toValueWithLabel)
            .collect(Collectors.toList());
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        return OptionsOrdering.byLabel();
    }
}
