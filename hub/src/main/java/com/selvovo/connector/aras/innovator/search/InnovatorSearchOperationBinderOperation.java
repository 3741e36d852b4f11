/*
 * Pairs each search type with the class that defines its inputs and the class that runs it. The
 * by-type search uses the collection classes, and the formatted-ID search uses the formatted-ID
 * classes.
 */
package com.selvovo.connector.aras.innovator.search;

import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;

public class InnovatorSearchOperationBinderOperation extends SearchArtifactOperationBinderOperation {

    @Override
    protected void bind(SearchArtifactOperationBinder binder) {
        // Each type gets two bindings, its definition and its search, both keyed by the same
        // constant.
        binder.bindSearchDefinition(InnovatorCollectionSearchDefinition.class,
                InnovatorListSearchTypesOperation.ARTIFACT_TYPE);
        binder.bindSearch(InnovatorCollectionSearchArtifactOperation.class,
                InnovatorListSearchTypesOperation.ARTIFACT_TYPE);

        binder.bindSearchDefinition(InnovatorFormattedIdSearchDefinition.class,
                InnovatorListSearchTypesOperation.FORMATTED_ID);
        binder.bindSearch(InnovatorFormattedIdSearchArtifactOperation.class,
                InnovatorListSearchTypesOperation.FORMATTED_ID);
    }
}
