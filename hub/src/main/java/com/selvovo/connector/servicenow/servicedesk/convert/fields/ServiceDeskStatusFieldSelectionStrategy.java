/*
 * Chooses the state field name for a schema. It takes the first predefined name, in list order,
 * that appears among fields that are active, writeable on creation and not excluded for the
 * scope's type. If none matches, it returns "state".
 */
package com.selvovo.connector.servicenow.servicedesk.convert.fields;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskFieldMetadata;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskSupportedFieldsPredicates;

import java.util.List;
import java.util.stream.Collectors;

public class ServiceDeskStatusFieldSelectionStrategy {
    /**
     * List order is priority: an earlier name wins whenever several are present.
     */
    private static final List<String> PREDEFINED_STATE_FIELDS =
            ImmutableList.of("u_tasktop_status_field", "problem_state", "incident_state");

    public String selectStatusField(List<ServiceDeskFieldMetadata> fieldMetadata, ArtifactSchemaScope scope) {
        for (String stateField : PREDEFINED_STATE_FIELDS) {
            // The filtered list is rebuilt for each predefined name, so filtering runs up to three
            // times per call.
            for (ServiceDeskFieldMetadata field : filterCreationFields(fieldMetadata, scope)) {
                if (stateField.equals(field.getName())) {
                    return stateField;
                }
            }
        }
        // Returned without checking that a field of this name exists in the metadata.
        return "state";
    }

    private List<ServiceDeskFieldMetadata> filterCreationFields(List<ServiceDeskFieldMetadata> fieldMetadata,
            ArtifactSchemaScope scope) {

        // getAttributeChecked is used for the scope's type, so the scope is expected to have a
        // type set.
        return fieldMetadata.stream()
                .filter(ServiceDeskSupportedFieldsPredicates.activeAndWriteableOnCreation(true))
                .filter(ServiceDeskSupportedFieldsPredicates.exclusionsBasedOnType(
                        scope.getAttributeChecked(ArtifactFields.TYPE), true))
                .collect(Collectors.toList());
    }
}
