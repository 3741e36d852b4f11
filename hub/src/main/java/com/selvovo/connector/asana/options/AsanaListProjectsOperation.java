/*
 * Pages through the projects of the workspace, requesting only their names, and offers each
 * project as a value with label sorted by label.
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

public class AsanaListProjectsOperation extends ListFieldOptionsOperation {

    @Inject
    private RestClient restClient;

    @Override
    protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {

        String uri = "/projects?workspace={#workspace}&opt_fields=name";
        // The items from all fetched pages come back as one collection, which is then mapped. The
        // workspace placeholder in the URI means the result depends on how the rest client expands
        // it.
        return restClient.doGetPaged(uri, AsanaDataNamedResources.class, new AsanaPaginationStrategy<>(),
            AsanaDataNamedResources::getData).stream().map(AsanaNamedResource::toValueWithLabel)
            .collect(Collectors.toList());
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        return OptionsOrdering.byLabel();
    }
}
