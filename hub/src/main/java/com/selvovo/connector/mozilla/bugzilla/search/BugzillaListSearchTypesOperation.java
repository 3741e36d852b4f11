/*
 * Reports the Bugzilla search types in the order BugzillaSearchTypes lists them: product,
 * formatted ID, recently modified.
 */
package com.selvovo.connector.mozilla.bugzilla.search;

import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.spi.artifact.ListArtifactSearchTypesOperation;

import java.util.List;

public class BugzillaListSearchTypesOperation extends ListArtifactSearchTypesOperation {

    @Override
    protected List<SearchType> listSearchTypes() {
        return BugzillaSearchTypes.getSearchTypes();
    }
}
