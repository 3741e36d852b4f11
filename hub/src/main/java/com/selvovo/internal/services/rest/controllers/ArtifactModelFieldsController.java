/*
 * Makes sure an artifact model's schema contains a given standard field and returns that field. If
 * the schema lacks the field, a new field is built with an identity that no existing field uses,
 * appended to a copy of the field list, and the model is rebuilt with the extended schema and
 * saved through the artifact model service. If the field is already present, the existing field is
 * returned and nothing is saved.
 */
package com.selvovo.internal.services.rest.controllers;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.artifacts.spi.schema.Schemas;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.fielddescriptor.FieldDescriptorPredicates;
import com.selvovo.internal.services.rest.UniqueIdGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ArtifactModelFieldsController {

    private final ArtifactModelService artifactModelService;
    private final IntegrationModelFieldConfigurations integrationModelFieldConfigurations;

    @Inject
    ArtifactModelFieldsController(
            ArtifactModelService artifactModelService,
            IntegrationModelFieldConfigurations integrationModelFieldConfigurations) {
        this.artifactModelService = artifactModelService;
        this.integrationModelFieldConfigurations = integrationModelFieldConfigurations;
    }

    /**
     * Returns the schema's own field when present; otherwise returns the newly created field,
     * which is persisted as part of an updated model copy, so callers may receive an identity
     * different from the standard field's.
     */
    public Field<?> addFieldToArtifactModelIfNecessary(
            StandardField standardField,
            ArtifactModel artifactModel) {
        Schema schema = artifactModel.getArtifactSchemaModel().getSchema();
        if (!schema.hasField(standardField)) {
            // Works on a new list so the current schema's field collection is not touched; the
            // replacement schema is built from this list after the new field is appended.
            List<Field<?>> schemaFields = new ArrayList<>(schema.getFields());
            Field<?> newField = fieldWithUniqueId(standardField, schemaFields);
            schemaFields.add(newField);
            // The original model is left as is; a copy with the new schema is created and passed
            // to the service, which is the only write this method performs.
            ArtifactModel updated = artifactModel.copy()
                    .artifactSchema(Schemas.schemaWithFields(schemaFields))
                    .create();
            artifactModelService.update(updated);
            return newField;
        } else {
            return schema.getFieldChecked(standardField);
        }
    }

    /**
     * Collects the identities of all existing fields and lets the id generator derive a free id
     * from the standard field's identity, so the new field does not clash with any field already
     * in the schema.
     */
    private Field<?> fieldWithUniqueId(StandardField standardField, List<Field<?>> existingFields) {
        List<String> existingIds = existingFields.stream()
                .map(Field::getIdentity)
                .collect(Collectors.toList());
        return integrationModelFieldConfigurations
                .createField(standardField, new UniqueIdGenerator(existingIds).generateUniqueId(standardField.getIdentity()));
    }

    /**
     * True only for a list of exactly one descriptor that matches the standard field; an empty
     * list, or a list with the matching descriptor plus others, gives false.
     */
    boolean isField(StandardField standardField, List<FieldDescriptor<?>> fields) {
        return fields.size() == 1 && FieldDescriptorPredicates.standardField(standardField).test(fields.get(0));
    }

}
