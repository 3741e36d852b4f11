/*
 * Factory methods for the metadata predicates used by ServiceDeskSupportedFieldsFilter.
 */
package com.selvovo.connector.servicenow.servicedesk.schema;

import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskFieldMetadata;

import java.util.function.Predicate;

public class ServiceDeskSupportedFieldsPredicates {

    public static Predicate<ServiceDeskFieldMetadata> exclusionsBasedOnType(ValueWithLabel type,
            boolean isCreationSchema) {
        return new ServiceDeskFieldFilterBasedOnType(type, isCreationSchema);
    }

    public static Predicate<ServiceDeskFieldMetadata> activeAndWriteableOnCreation(boolean isCreation) {
        // For creation, inactive or read-only fields are rejected. Outside creation, every field
        // passes.
        return metadata -> (isCreation && (!metadata.isActive() || metadata.isReadOnly())) ? false : true;
    }
}
