/*
 * Lists record types of the current object type from its describe result, dropping unavailable
 * ones and the master record type, in describe order.
 */
package com.selvovo.connector.salesforce.options;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.salesforce.model.SalesforceObjectDescription;
import com.selvovo.connector.salesforce.model.SalesforceRecordTypeInfo;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class SalesforceListRecordTypeOptionsOperation extends ListFieldOptionsOperation {
    @Inject
    private RestClient client;

    @Override
    @Nullable
    protected List<ValueWithLabel> listOptions(Field<?> field) {
        SalesforceObjectDescription objectDescription = client
                .doGet("/sobjects/{#$type}/describe", SalesforceObjectDescription.class);

        List<SalesforceRecordTypeInfo> recordTypes = objectDescription.getRecordTypeInfos();

        // Each remaining record type converts itself to a value-label pair.
        return recordTypes.stream()
                .filter(recordType -> shouldAddOption(recordType))
                .map(recordType -> recordType.toValueWithLabel())
                .collect(Collectors.toList());
    }

    private boolean shouldAddOption(SalesforceRecordTypeInfo recordType) {
        // Both conditions must hold: unavailable record types and the master record type are never
        // offered.
        return recordType.isAvailable() && !recordType.isMaster();
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        // No sorting, so the describe order of record types is kept.
        return OptionsOrdering.none();
    }
}
