/*
 * Tells the framework which option-listing operation serves which Pivotal field, with one overload
 * for each context: artifact handle, schema scope, full artifact and search definition. Every
 * context except the search definition gets the project and full type fields through
 * bindScopeFields. A full artifact also gets its editable fields, and a search definition gets
 * project, a type list that depends on the search type, and the since window.
 */
package com.selvovo.connector.pivotal.tracker.options;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.artifact.ListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.connector.pivotal.tracker.PivotalConstants;
import com.selvovo.connector.pivotal.tracker.schema.PivotalFields;
import com.selvovo.connector.pivotal.tracker.search.PivotalDefineRecentlyModifiedSearchOperation;
import com.selvovo.connector.pivotal.tracker.search.PivotalListFullTypeOptionsOperation;

public class PivotalListFieldOptionsOperationBinderOperation extends ListArtifactFieldOptionsOperationBinderOperation {
    @Override
    protected void bindListFieldOptionsOperations(ArtifactHandle artifactHandle,
            ListFieldOptionsOperationBinder binder) {
        // A handle carries no more field bindings than the two shared scope fields.
        bindScopeFields(binder);
    }

    @Override
    protected void bindListFieldOptionsOperations(ArtifactSchemaScope artifactSchemaScope,
            ListFieldOptionsOperationBinder binder) {
        bindScopeFields(binder);
    }

    @Override
    protected void bindListFieldOptionsOperations(Artifact artifact, ListFieldOptionsOperationBinder binder) {
        // Scope fields come first, then the fields that only exist on a loaded artifact.
        bindScopeFields(binder);

        binder.bind(PivotalListSubtypeOperation.class, PivotalFields.SUBTYPE);
        // One label operation serves both the labels field and the internal epic labels field, so
        // both offer the same project labels.
        binder.bind(PivotalListLabelOptionsOperation.class, PivotalFields.LABELS);
        binder.bind(PivotalListLabelOptionsOperation.class, PivotalFields.INTERNAL_LABELS_FOR_EPICS);
        binder.bind(PivotalListStateOptionsOperation.class, PivotalFields.STATE);
        binder.bind(PivotalListEstimateOptionsOperation.class, PivotalFields.ESTIMATE);
        binder.bind(PivotalListIntegrationOptionsOperation.class, PivotalFields.INTEGRATION);
    }

    @Override
    protected void bindListFieldOptionsOperations(SearchDefinition searchDefinition,
            ListFieldOptionsOperationBinder binder) {
        // Project is bound here directly rather than through bindScopeFields, because a search
        // must not get the full type list unless it is a project search.
        binder.bind(PivotalListProjectOptionsOperation.class, PivotalFields.PROJECT);

        // A project search may offer every type. Any other search type gets only epic, story and
        // release.
        if (searchDefinition.getSearchType().equals(PivotalConstants.SEARCH_TYPE_PROJECT)) {
            binder.bind(PivotalListFullTypeOptionsOperation.class, PivotalFields.TYPE);
        } else {
            binder.bind(PivotalListTypeWithoutTaskOptionsOperation.class, PivotalFields.TYPE);
        }

        // The since options belong to the recently modified search's SINCE field, not to a Pivotal
        // field.
        binder.bind(PivotalListSearchSinceOptionsOperation.class, PivotalDefineRecentlyModifiedSearchOperation.SINCE);

    }

    /**
     * Binds the two fields shared by the handle, scope and artifact overloads.
     */
    private void bindScopeFields(ListFieldOptionsOperationBinder binder) {
        binder.bind(PivotalListProjectOptionsOperation.class, PivotalFields.PROJECT);
        binder.bind(PivotalListFullTypeOptionsOperation.class, PivotalFields.TYPE);
    }

}
