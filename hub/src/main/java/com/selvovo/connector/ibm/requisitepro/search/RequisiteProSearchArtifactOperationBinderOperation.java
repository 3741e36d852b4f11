/*
 * Links each search type to the operation that runs it and the definition class that declares its
 * input fields. Each of the four search types gets one pair. A type added to
 * RequisiteProSearchTypes needs both bindings here, or it has no operation or no fields.
 */
package com.selvovo.connector.ibm.requisitepro.search;

import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;

public class RequisiteProSearchArtifactOperationBinderOperation extends SearchArtifactOperationBinderOperation {
    @Override
    protected void bind(SearchArtifactOperationBinder binder) {
        binder.bindSearch(RequisiteProSearchByTypeOperation.class, RequisiteProSearchTypes.BY_TYPE);
        binder.bindSearchDefinition(RequisiteProSearchByTypeDefinition.class, RequisiteProSearchTypes.BY_TYPE);

        binder.bindSearch(RequisiteProSearchByViewOperation.class, RequisiteProSearchTypes.BY_VIEW);
        binder.bindSearchDefinition(RequisiteProSearchByViewDefinition.class, RequisiteProSearchTypes.BY_VIEW);

        binder.bindSearch(RequisiteProSearchByPackageOperation.class, RequisiteProSearchTypes.BY_PACKAGE);
        binder.bindSearchDefinition(RequisiteProSearchByPackageDefinition.class, RequisiteProSearchTypes.BY_PACKAGE);

        binder.bindSearch(RequisiteProSearchByFormattedIdOperation.class, RequisiteProSearchTypes.BY_FORMATTED_ID);
        binder.bindSearchDefinition(RequisiteProSearchByFormattedIdDefinition.class,
                RequisiteProSearchTypes.BY_FORMATTED_ID);
    }
}
