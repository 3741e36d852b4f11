/*
 * Lists picklist options for a field of the current artifact by fetching the object's describe
 * result and reading that field's picklist values. Independent picklists return every value.
 * Dependent picklists, marked by a controller name, are narrowed to the values whose validFor
 * bitmap has a set bit for the controlling field's current value, which is read from the operation
 * context. An empty result is logged as a warning but still returned, in describe order.
 */
package com.selvovo.connector.salesforce.options;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.salesforce.model.SalesforceObjectDescription;
import com.selvovo.connector.salesforce.model.SalesforcePicklistValue;
import com.selvovo.connector.salesforce.model.SalesforceSchemaField;

import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Retrieves picklist values based on an artifact object.
 */
public class SalesforceListFieldOptionsOperation extends ListFieldOptionsOperation {
    private static final Logger LOGGER = LoggerFactory.getLogger(SalesforceListFieldOptionsOperation.class);
    /**
     * Injected; used for the describe request issued on each listing.
     */
    @Inject
    private RestClient client;

    @Override
    protected List<ValueWithLabel> listOptions(Field<?> field) {
        List<ValueWithLabel> options = listOptionsInternal(field);
        logWhenOptionsAreEmpty(options, field);
        return options;
    }

    private List<ValueWithLabel> listOptionsInternal(Field<?> field) {
        // One describe request per call; the same description also supplies the controlling
        // field's definition for dependent picklists.
        SalesforceObjectDescription objectDescription = client
                .doGet("/sobjects/{#$type}/describe", SalesforceObjectDescription.class);

        SalesforceSchemaField retrievedSchemaField = objectDescription.getSchemaFieldByIdChecked(field.getIdentity());
        // A non-empty controllerName marks a dependent picklist, whose full value list must be
        // narrowed.
        if (!Strings.isNullOrEmpty(retrievedSchemaField.getControllerName())) {
            return getAppropriateOptionsForDependentField(retrievedSchemaField, objectDescription);
        }

        return ValueWithLabels.fromObjects(retrievedSchemaField.getPicklistValues());
    }

    /**
     * The picklist values of dependent picklists contain all available values for that field (not just the ones
     * appropriate to the controlling field's current value). To only use the appropriate entries of the field's
     * picklist values, one has to consider fields 'controllerName' and 'validFor'.
     */
    private List<ValueWithLabel> getAppropriateOptionsForDependentField(SalesforceSchemaField retrievedSchemaField,
            SalesforceObjectDescription objectDescription) {
        String controllerName = Preconditions.checkNotNull(retrievedSchemaField.getControllerName());
        // With no value chosen yet for the controlling field, no dependent option can be valid, so
        // the result is empty.
        ValueWithLabel controllingFieldValue = getValueOfControllingField(controllerName);

        if (controllingFieldValue == null) {
            return Collections.emptyList();
        }

        SalesforceSchemaField controllingField = objectDescription.getSchemaFieldByIdChecked(controllerName);

        return retrievedSchemaField.getPicklistValues().stream()
                .filter(picklistValue -> shouldAddOption(picklistValue, controllingField, controllingFieldValue))
                .map(picklistValue -> picklistValue.toValueWithLabel())
                .collect(Collectors.toList());
    }

    @Nullable
    private ValueWithLabel getValueOfControllingField(@Nullable String controllingFieldId) {
        if (controllingFieldId == null) {
            return null;
        }
        Field<ValueWithLabel> controllingField = getControllingField(controllingFieldId);
        // checkNotNull throws NullPointerException when the context schema has no field with the
        // controller's identity; a field that is present but unset yields null instead.
        return getContext().getAttribute(Preconditions.checkNotNull(controllingField));
    }

    @Nullable
    private Field<ValueWithLabel> getControllingField(String controllingFieldId) {
        return getContext().getSchema().getFieldByIdentity(controllingFieldId);
    }

    /**
     * Decodes the Base64 validFor string into the bitmap that is tested against the controller's
     * picklist.
     */
    private boolean shouldAddOption(SalesforcePicklistValue picklistValue, SalesforceSchemaField controllingField,
            ValueWithLabel controllingFieldValue) {
        String validFor = picklistValue.getValidFor();
        if (validFor == null) {
            // A value without a validFor bitmap is never offered.
            return false;
        }
        byte[] validForBytes = Base64.getDecoder().decode(validFor);
        return testPicklistValueForPicklistController(validForBytes, controllingField.getPicklistValues(),
                controllingFieldValue);
    }

    private boolean testPicklistValueForPicklistController(byte[] validForBytes,
            List<SalesforcePicklistValue> controllerPicklistValues,
            ValueWithLabel controllingFieldValue) {
        // Bit i stands for the controlling field's i-th picklist value in describe order; the
        // option is kept as soon as a set bit matches the id of the controlling value.
        for (int i = 0; i < (validForBytes.length * 8); i++) {
            if (testBit(i, validForBytes) && Preconditions.checkNotNull(controllingFieldValue).getId()
                    .equals(controllerPicklistValues.get(i).getValue())) {
                return true;
            }
        }
        return false;
    }

    private boolean testBit(int index, byte[] bytes) {
        // Bits are read most significant first within each byte: index 10 tests bytes[1] against
        // 0x80 >> 2, which is 0x20.
        return (bytes[index >> 3] & (0x80 >> (index % 8))) != 0;
    }

    /**
     * Only logs; the empty list is still returned to the caller.
     */
    private void logWhenOptionsAreEmpty(List<ValueWithLabel> options, Field<?> field) {
        if (options.isEmpty()) {
            LOGGER.warn("No listable picklist values for field {} of artifact type {}.", field.getIdentity(),
                    getContext().getAttributeChecked(ArtifactFields.TYPE).getId());
        }
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        // Keeps the picklist order from the describe result.
        return OptionsOrdering.none();
    }
}
