/*
 * Registers which options operation answers which field, for each context in which options can be
 * asked for. Every context gets the same three bindings: the template list for the type field, a
 * fixed status list, and an empty list for tags. Only the artifact context adds more. There it
 * also binds the variable options operation to each field of that artifact's own schema that is
 * marked as a variable and has options. Each binding pairs an operation class with one field.
 */
package com.selvovo.connector.xebialabs.xlrelease.options;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinition;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.artifact.ListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.connector.xebialabs.xlrelease.schema.XlReleaseArtifactSchema;
import com.selvovo.connector.xebialabs.xlrelease.schema.XlReleaseFields;

/**
 * Binds operations related to field options
 */
public class XlReleaseListOptionsBinder extends ListArtifactFieldOptionsOperationBinderOperation {

    @Override
    protected void bindListFieldOptionsOperations(ArtifactSchemaScope artifactSchemaScope,
            ListFieldOptionsOperationBinder binder) {
        bindCommonOperations(binder);
    }

    @Override
    protected void bindListFieldOptionsOperations(Artifact r, ListFieldOptionsOperationBinder binder) {
        bindCommonOperations(binder);
        // Runs after the common bindings and adds one binding per qualifying field, so an artifact
        // whose schema has no such fields gets only the three common ones.
        bindVariableOperations(r, binder);
    }

    @Override
    protected void bindListFieldOptionsOperations(SearchDefinition sd, ListFieldOptionsOperationBinder binder) {
        bindCommonOperations(binder);
    }

    @Override
    protected void bindListFieldOptionsOperations(QueryLanguageSearchDefinition sd,
            ListFieldOptionsOperationBinder binder) {
        bindCommonOperations(binder);
    }

    @Override
    protected void bindListFieldOptionsOperations(Transition t, ListFieldOptionsOperationBinder binder) {
        bindCommonOperations(binder);
    }

    private void bindCommonOperations(ListFieldOptionsOperationBinder binder) {
        binder.bind(XlReleaseListReleaseTemplatesOperation.class, ArtifactFields.TYPE);
        binder.bind(XlReleaseListStatusOptionOperation.class, XlReleaseArtifactSchema.STATUS);
        binder.bind(XlReleaseListTagsNoOpOptionsOperation.class, XlReleaseArtifactSchema.TAGS);
    }

    private void bindVariableOperations(Artifact r, ListFieldOptionsOperationBinder binder) {
        // Reads the fields from the artifact's schema at bind time, so the set of bound variable
        // fields follows whatever that schema contains.
        r.getSchema().getFields().stream().filter(this::isVariableWithOptions)
            .forEach(f -> binder.bind(XlReleaseListVariableOptionsOperation.class, f));
    }

    /**
     * Both tests must hold: a field with the variable property but no options is skipped, and so
     * is a field with options but no variable property.
     */
    private boolean isVariableWithOptions(Field<?> field) {
        return field.hasProperty(XlReleaseFields.VARIABLE_FIELD) && field.hasOptions();
    }
}
