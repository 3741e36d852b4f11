/*
 * Supplies option values for ordinary choice fields by posting a lookup to the field-values
 * endpoint. The lookup names the current business object type, the field, and the current values
 * of the fields it depends on. Returned values become ValueWithLabel entries with duplicates
 * removed, and the framework orders them by label. A not-found exception raised during the lookup
 * yields an empty list instead of an error.
 */
package com.selvovo.connector.cherwell.servicemanagement.options;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObjectField;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObjectFieldValues;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObjectFieldValuesLookup;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class ServiceManagementListStandardFieldOptionsOperation extends ListFieldOptionsOperation {

    @Inject
    private RestClient client;

    @Nullable
    @Override
    protected List<ValueWithLabel> listOptions(Field<?> field) {
        try {
            BusinessObjectFieldValues responseBody = client.doPost("/fieldvalueslookup",
                    BusinessObjectFieldValues.class, createLookup(field));

            // distinct relies on ValueWithLabel equality, so a value the server returns twice
            // produces a single option.
            return responseBody.getValues().stream().map(value -> ValueWithLabel.create(value)).distinct()
                    .collect(Collectors.toList());
        } catch (ServiceManagementOptionNotFoundException e) {
            return ImmutableList.of();
        }
    }

    private BusinessObjectFieldValuesLookup createLookup(Field<?> field) {
        // The artifact type must already be set in the context. Its id identifies the business
        // object whose field is being looked up.
        ValueWithLabel type = getContext().getAttributeChecked(ArtifactFields.TYPE);
        // The type dependency is dropped because the type is already sent as the business object
        // id. Every other dependency field must have a value in the context, and that value's id
        // is passed on.
        List<BusinessObjectField> dependencies = field.dependencies().stream()
                .filter(FieldPredicates.not(FieldPredicates.fieldTemplate(ArtifactFields.TYPE)))
                .map(this::convertDependency)
                .collect(Collectors.toList());

        return new BusinessObjectFieldValuesLookup(type.getId(), field.getIdentity(), dependencies);
    }

    private BusinessObjectField convertDependency(Field<?> field) {
        // The cast expects each remaining dependency field to hold a ValueWithLabel, since only
        // its id is sent to the server.
        ValueWithLabel value = (ValueWithLabel) getContext().getAttributeChecked(field);
        return new BusinessObjectField(field.getIdentity(), value.getId());
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        return OptionsOrdering.byLabel();
    }
}
