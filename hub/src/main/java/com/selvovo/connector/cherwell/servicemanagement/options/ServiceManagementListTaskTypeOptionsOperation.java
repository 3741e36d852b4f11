/*
 * Lists task-type options by fetching the summary of the business object named by the {#type} path
 * placeholder. Each group summary of the first returned summary becomes an option, and the options
 * are ordered by label. An empty response yields an empty list.
 */
package com.selvovo.connector.cherwell.servicemanagement.options;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObjectSummary;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class ServiceManagementListTaskTypeOptionsOperation extends ListFieldOptionsOperation {

    @Inject
    private RestClient client;

    @Nullable
    @Override
    protected List<ValueWithLabel> listOptions(Field<?> field) {
        // Arrays.asList wraps the returned array. An empty array gives an empty list, which the
        // check below handles.
        List<BusinessObjectSummary> response = Arrays.asList(client
                .createGet("/getbusinessobjectsummary/busobid/{#type}")
                .execute(BusinessObjectSummary[].class).getPayload());

        if (!response.isEmpty()) {
            // Only the first summary is used, and any further summaries in the response are
            // ignored.
            return createOptions(response.get(0));
        } else {
            return ImmutableList.of();
        }
    }

    private List<ValueWithLabel> createOptions(BusinessObjectSummary summary) {
        return summary.getGroupSummaries().stream().map(BusinessObjectSummary::toValueWithLabel)
                .collect(Collectors.toList());
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        return OptionsOrdering.byLabel();
    }

}
