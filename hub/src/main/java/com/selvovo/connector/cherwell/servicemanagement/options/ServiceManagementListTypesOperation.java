/*
 * Lists the business object types that artifacts may use. It fetches every business object summary
 * and keeps only those whose name is in the supported-types list. Each kept summary becomes an
 * option, sorted by label.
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

public class ServiceManagementListTypesOperation extends ListFieldOptionsOperation {

    /**
     * Names are matched exactly with equals. A summary named "incident" or "Task " with a trailing
     * space would not become an option.
     */
    private static final List<String> SUPPORTED_TYPES = ImmutableList.of("Incident", "Task");

    @Inject
    private RestClient client;

    @Nullable
    @Override
    protected List<ValueWithLabel> listOptions(Field<?> field) {
        List<BusinessObjectSummary> businessObjectSummaryList = Arrays
                .asList(client.doGet("/getbusinessobjectsummaries/type/All", BusinessObjectSummary[].class));

        // A supported name the server does not return simply yields no option. If neither name is
        // present, the result is empty.
        List<ValueWithLabel> types = businessObjectSummaryList.stream()
                .filter(busObj -> SUPPORTED_TYPES.contains(busObj.getName()))
                .map(BusinessObjectSummary::toValueWithLabel).collect(Collectors.toList());
        return types;
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        return OptionsOrdering.byLabel();
    }
}
