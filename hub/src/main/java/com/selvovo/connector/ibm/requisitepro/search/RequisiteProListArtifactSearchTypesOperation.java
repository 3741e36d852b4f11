/*
 * Reports the search types this connector offers by returning the fixed list from
 * RequisiteProSearchTypes.all(), whose order sets the order shown.
 */
package com.selvovo.connector.ibm.requisitepro.search;

import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.spi.artifact.ListArtifactSearchTypesOperation;

import java.util.List;

public class RequisiteProListArtifactSearchTypesOperation extends ListArtifactSearchTypesOperation {
    @Override
    @Blocking
    protected List<SearchType> listSearchTypes() {
        return RequisiteProSearchTypes.all();
    }
}
