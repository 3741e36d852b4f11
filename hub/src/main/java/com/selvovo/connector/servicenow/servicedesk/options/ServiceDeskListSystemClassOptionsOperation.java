/*
 * Lists system classes by fetching table records with an empty query string, then mapping each
 * table to an option. Nulls and duplicates are dropped, and the result is presented sorted by
 * label.
 */
package com.selvovo.connector.servicenow.servicedesk.options;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.servicenow.servicedesk.crud.ServiceDeskQueryOperation;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskTable;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class ServiceDeskListSystemClassOptionsOperation extends ListFieldOptionsOperation {

    @Inject
    private RestClient client;

    @Override
    protected @Blocking @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
        // The empty query string adds no filter conditions, so every ServiceDeskTable record the
        // query returns is fetched in this blocking call.
        List<ServiceDeskTable> tables = new ServiceDeskQueryOperation<>(client, "", new ServiceDeskTable())
                .doGet();
        return getOptionsFromServiceDeskTables(tables);
    }

    @VisibleForTesting
    List<ValueWithLabel> getOptionsFromServiceDeskTables(List<ServiceDeskTable> tables) {
        return tables.stream().map(new ServiceDeskTableToSystemClassValueWithLabel())
                .filter(Objects::nonNull)
                .distinct()
                .collect(ImmutableList.toImmutableList());
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        // Unlike the other option lists here, these options are sorted by label rather than kept
        // in retrieval order.
        return OptionsOrdering.byLabel();
    }
}
