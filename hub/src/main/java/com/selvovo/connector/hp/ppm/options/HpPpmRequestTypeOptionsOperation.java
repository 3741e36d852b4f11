/*
 * Builds type options from two REST GET calls, one for request types and one for project request
 * types. The results are joined into a single list, with the request types first. The list is
 * sorted by label. Both calls are made on every listing.
 */
package com.selvovo.connector.hp.ppm.options;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.hp.ppm.model.rest.ProjectRequestType;
import com.selvovo.connector.hp.ppm.model.rest.ProjectRequestTypes;
import com.selvovo.connector.hp.ppm.model.rest.RequestType;
import com.selvovo.connector.hp.ppm.model.rest.RequestTypes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * List the request types together with the project request types
 */
public class HpPpmRequestTypeOptionsOperation extends ListFieldOptionsOperation {

    @Inject
    private RestClient restClient;

    @Override
    protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {

        List<RequestType> requestTypes = restClient.doGet("dm/requestTypes", RequestTypes.class).getRequestTypes();
        List<ProjectRequestType> projectRequestTypes = restClient.doGet("dm/requestTypes/Projects",
                ProjectRequestTypes.class).getRequestTypes();

        // A mutable ArrayList is returned on purpose, because HpPpmTypeOptionsOperation appends
        // the Task type to this list.
        List<ValueWithLabel> types = new ArrayList<ValueWithLabel>();
        types.addAll(ValueWithLabels.fromObjects(requestTypes));
        types.addAll(ValueWithLabels.fromObjects(projectRequestTypes));

        return types;
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        return OptionsOrdering.byLabel();
    }
}
