/*
 * Turns "text" definitions whose names are in a fixed list of person id fields into person handle
 * fields. Three of those names, in four spellings, are mapped onto the standard creator, assignee
 * and modified-by artifact fields. The field-conversion class lists this converter before the
 * string converter, so these names become person handles.
 */
package com.selvovo.connector.cherwell.servicemanagement.convert.fields;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObjectFieldDefinition;

import java.util.List;

public class ServiceManagementPersonHandleFieldConverter implements ServiceManagementFieldConverter<PersonHandle> {

    //@formatter:off
    public static final List<String> PERSON_ID_FIELDS = ImmutableList.of(
            "AcceptedByID", 
            "AssignedToID",
            "ClosedByID", 
            "CreatedByID",
            "LastModByID", 
            "LastModifiedByID",
            "OwnedByID",
            "ResolvedByID",
            "RequesterID");
    //@formatter:on

    @Override
    public boolean canConvert(BusinessObjectFieldDefinition definition) {
        // Both conditions are required, so a person id name with a type other than "text" is not
        // taken here.
        return "text".equalsIgnoreCase(definition.getType()) && isPersonField(definition);
    }

    /**
     * A package-private static helper, so the name test can be used without a converter instance.
     */
    static boolean isPersonField(BusinessObjectFieldDefinition definition) {
        return PERSON_ID_FIELDS.contains(definition.getName());
    }

    @Override
    public FieldBuilder<PersonHandle, ?> createFieldBuilder(BusinessObjectFieldDefinition definition,
            ManagedFields managedFields) {
        DefaultFieldBuilder<PersonHandle> builder = managedFields.newPersonHandleField();
        applyFieldMappings(builder, definition);
        return builder;
    }

    private void applyFieldMappings(FieldBuilder<PersonHandle, ?> builder, BusinessObjectFieldDefinition definition) {
        // Comparisons ignore case, but a definition accepted by canConvert already matched a list
        // name exactly. Listed names with no branch here, such as OwnedByID, become person fields
        // with no mapping.
        if ("CreatedByID".equalsIgnoreCase(definition.getName())) {
            builder.mapsTo(ArtifactFields.CREATOR);
        } else if ("AssignedToID".equalsIgnoreCase(definition.getName())) {
            builder.mapsTo(ArtifactFields.ASSIGNEE);
        } else if ("LastModByID".equalsIgnoreCase(definition.getName())
                || "LastModifiedByID".equalsIgnoreCase(definition.getName())) {
            // Both spellings of the last-modifier id map onto the same MODIFIED_BY field.
            builder.mapsTo(ArtifactFields.MODIFIED_BY);
        }
    }

}
