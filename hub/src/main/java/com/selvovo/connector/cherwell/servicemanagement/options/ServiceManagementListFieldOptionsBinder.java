/*
 * Tells the framework which options operation supplies the choice list for each field, in four
 * scopes: a schema scope, a concrete artifact, an artifact handle and a search definition. Every
 * scope binds the type field to the types operation. Only the artifact scope looks at the schema.
 * There it binds the task-type field, when the schema has one, to its own operation, and binds
 * every other field that has options to the standard lookup. The two exclusion filters keep the
 * type and task-type fields out of the standard binding.
 */
package com.selvovo.connector.cherwell.servicemanagement.options;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.artifact.ListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.connector.cherwell.servicemanagement.schema.ServiceManagementFieldTemplates;

public class ServiceManagementListFieldOptionsBinder extends ListArtifactFieldOptionsOperationBinderOperation {

    @Override
    protected void bindListFieldOptionsOperations(ArtifactSchemaScope artifactSchemaScope,
            ListFieldOptionsOperationBinder binder) {
        binder.bind(ServiceManagementListTypesOperation.class, ArtifactFields.TYPE);
    }

    @Override
    protected void bindListFieldOptionsOperations(Artifact artifact, ListFieldOptionsOperationBinder binder) {
        binder.bind(ServiceManagementListTypesOperation.class, ArtifactFields.TYPE);

        bindStandardFieldOptions(artifact, binder);

        // Task type is bound only when the artifact's schema declares that field, and the presence
        // check runs before the field is fetched from the schema.
        if (artifact.getSchema().hasField(ServiceManagementFieldTemplates.TASK_TYPE)) {
            binder.bind(ServiceManagementListTaskTypeOptionsOperation.class,
                    artifact.getSchema().getFieldChecked(ServiceManagementFieldTemplates.TASK_TYPE));
        }
    }

    private void bindStandardFieldOptions(Artifact artifact, ListFieldOptionsOperationBinder binder) {
        // Walks the schema's fields that carry options and skips the type and task-type fields,
        // which are bound to their dedicated operations above. Each remaining field is bound to
        // the standard lookup.
        FieldIterable.from(artifact.getSchema()).filter(FieldPredicates.hasOptions())
                .filter(FieldPredicates.not(FieldPredicates.fieldTemplate(ArtifactFields.TYPE)))
                .filter(FieldPredicates.not(FieldPredicates.fieldTemplate(ServiceManagementFieldTemplates.TASK_TYPE)))
                .forEach(v -> binder.bind(ServiceManagementListStandardFieldOptionsOperation.class, v));
    }

    @Override
    protected void bindListFieldOptionsOperations(ArtifactHandle artifactHandle, ListFieldOptionsOperationBinder binder) {
        binder.bind(ServiceManagementListTypesOperation.class, ArtifactFields.TYPE);
    }

    @Override
    protected void bindListFieldOptionsOperations(SearchDefinition searchDefinition,
            ListFieldOptionsOperationBinder binder) {
        binder.bind(ServiceManagementListTypesOperation.class, ArtifactFields.TYPE);
    }

}
