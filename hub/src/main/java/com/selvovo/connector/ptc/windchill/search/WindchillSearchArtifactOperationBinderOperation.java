/*
 * Registers, for each search type, the operation that defines its inputs and the operations that
 * run it.
 */
package com.selvovo.connector.ptc.windchill.search;

import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;

public class WindchillSearchArtifactOperationBinderOperation extends SearchArtifactOperationBinderOperation {

    @Override
    protected void bind(SearchArtifactOperationBinder binder) {
        bindSearchDefinitions(binder);
    }

    private void bindSearchDefinitions(SearchArtifactOperationBinder binder) {
        binder.bindSearchDefinition(WindchillDefineCollectionSearchOperation.class,
                WindchillListSearchTypesOperation.SEARCH_TYPE_COLLECTION);
        // Two search operations share the collection type; their complementary folder conditions
        // decide which one runs for a given artifact type.
        binder.bindSearch(WindchillCollectionSearchArtifactOperation.class,
                WindchillListSearchTypesOperation.SEARCH_TYPE_COLLECTION);
        binder.bindSearch(WindchillFolderCollectionSearchArtifactOperation.class,
                WindchillListSearchTypesOperation.SEARCH_TYPE_COLLECTION);
        binder.bindSearchDefinition(WindchillDefineFormattedIdSearchOperation.class,
                WindchillListSearchTypesOperation.SEARCH_TYPE_FORMATTED_ID);
        // The formatted-ID type has a single search operation, and that class carries no condition
        // annotation.
        binder.bindSearch(WindchillFormattedIdSearchArtifactOperation.class,
                WindchillListSearchTypesOperation.SEARCH_TYPE_FORMATTED_ID);
    }
}
