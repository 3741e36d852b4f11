/*
 * Registers the three artifact search types. Each type is paired with the definition class that
 * describes its inputs and the operation class that runs it. Person search and the search-type
 * listing are not bound here.
 */
package com.selvovo.connector.mozilla.bugzilla.search;

import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;

public class BugzillaSearchArtifactOperationBinder extends SearchArtifactOperationBinderOperation {

    @Override
    protected void bind(SearchArtifactOperationBinder binder) {
        // Each definition is bound just before its operation, and both use the same type constant.
        binder.bindSearchDefinition(BugzillaProductSearchDefinition.class, BugzillaSearchTypes.PRODUCT);
        binder.bindSearch(BugzillaProductSearchOperation.class, BugzillaSearchTypes.PRODUCT);
        binder.bindSearchDefinition(BugzillaFormattedIdSearchDefinition.class, BugzillaSearchTypes.FORMATTED_ID);
        binder.bindSearch(BugzillaFormattedIdSearchOperation.class, BugzillaSearchTypes.FORMATTED_ID);
        binder.bindSearchDefinition(BugzillaRecentlyModifiedSearchDefinition.class, BugzillaSearchTypes.RECENTLY_MODIFIED);
        binder.bindSearch(BugzillaRecentlyModifiedSearchOperation.class, BugzillaSearchTypes.RECENTLY_MODIFIED);
    }
}
