/*
 * Registers which option-listing operation serves which field, for each of the four contexts the
 * base class offers: a schema scope, a concrete artifact, a search definition and an artifact
 * handle. Every context binds the object-type field to the object-type listing. Only the artifact
 * context adds record-type options and binds the generic picklist operation to that artifact's
 * single-select fields that lack a dedicated operation. Only the search context adds options for
 * the last-modified filter and the list-view selector.
 */
package com.selvovo.connector.salesforce.options;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicate;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.artifact.ListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.salesforce.schema.SalesforceFieldTemplates;
import com.selvovo.connector.salesforce.search.SalesforceRecentlyModifiedSearch;
import com.selvovo.connector.salesforce.search.SalesforceSearchByObjectView;

import java.util.List;

/**
 * Binds methods to retrieve possible field options (values of picklists)
 */
public class SalesforceListFieldOptionsBinderOperation extends ListArtifactFieldOptionsOperationBinderOperation {

    /**
     * Fields that have dedicated option operations and are therefore excluded from the generic picklist option
     * retrieval.
     */
    private static final List<FieldTemplate<ValueWithLabel>> FIELDS_REQUIRING_OPTION_RETRIEVAL = ImmutableList.of(
            ArtifactFields.TYPE,
            SalesforceFieldTemplates.RECORD_TYPE);

    @Override
    protected void bindListFieldOptionsOperations(ArtifactSchemaScope artifactSchemaScope,
            ListFieldOptionsOperationBinder binder) {
        bindCommonFieldOperations(binder);
    }

    @Override
    protected void bindListFieldOptionsOperations(Artifact artifact, ListFieldOptionsOperationBinder binder) {
        bindCommonFieldOperations(binder);

        binder.bind(SalesforceListRecordTypeOptionsOperation.class, SalesforceFieldTemplates.RECORD_TYPE);

        // Each ValueWithLabel field of the artifact's schema gets the generic picklist lookup,
        // except TYPE and RECORD_TYPE, which already received their dedicated bindings above.
        artifact.getSchema().getFields().stream()
                .filter(FieldPredicates.ofType(ValueWithLabel.class))
                .filter(requiresOptionRetrieval())
                .forEach(field -> binder.bind(SalesforceListFieldOptionsOperation.class, field));
    }

    @Override
    protected void bindListFieldOptionsOperations(SearchDefinition searchDefinition,
            ListFieldOptionsOperationBinder binder) {
        bindCommonFieldOperations(binder);
        // Search-only fields are the last-modified choice and the list view to search within.
        binder.bind(SalesforceRecentlyModifiedSearch.LastModifiedOptions.class,
                SalesforceRecentlyModifiedSearch.LAST_MODIFIED);
        binder.bind(SalesforceListViewOptionsOperation.class, SalesforceSearchByObjectView.VIEW);
    }

    @Override
    protected void bindListFieldOptionsOperations(ArtifactHandle artifactHandle, ListFieldOptionsOperationBinder binder) {
        bindCommonFieldOperations(binder);
    }

    /**
     * Package-visible predicate that accepts a field unless its template is one of the excluded
     * ones; toString gives a readable description of what the predicate selects.
     */
    static FieldPredicate requiresOptionRetrieval() {
        return new FieldPredicate() {
            @Override
            public boolean accept(Field<?> field) {
                return !FIELDS_REQUIRING_OPTION_RETRIEVAL.contains(field.getFieldTemplate());
            }

            @Override
            public String toString() {
                return "Single-select fields not part of Salesforce's provided object schema";
            }
        };
    }

    /**
     * Shared by all four overloads, so the object-type field gets the same operation in every
     * context.
     */
    private void bindCommonFieldOperations(ListFieldOptionsOperationBinder binder) {
        binder.bind(SalesforceListObjectTypeOptionsOperation.class, ArtifactFields.TYPE);
    }

}
