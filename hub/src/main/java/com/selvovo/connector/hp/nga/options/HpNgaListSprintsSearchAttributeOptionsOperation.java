/*
 * Provides sprint options for search attributes by querying the sprints of the context's release
 * through the release-dependent URL builder, and returns only Any for feature and four run types.
 */
package com.selvovo.connector.hp.nga.options;

import com.google.common.collect.ImmutableSet;
import com.selvovo.connector.hp.nga.HpNgaEntityType;

import java.util.Set;

/**
 * Provides search attribute options for sprints
 * 
 */
public class HpNgaListSprintsSearchAttributeOptionsOperation extends HpNgaListSearchAttributeOptionsOperation {
    @Override
    protected String getCollectionUrl(String reference) {
        // The reference is ignored, and the sprint collection is always filtered by the context's
        // release.
        return HpNgaListReleaseDependentOptionsOperation.buildListOptionsUrl(getContext(), "sprint");
    }

    @Override
    protected Set<String> getUnsupportedArtifactTypes() {
        return ImmutableSet.of(HpNgaEntityType.HpNgaSupportedEntityType.FEATURE.getId(),
                HpNgaEntityType.HpNgaSupportedEntityType.AUTOMATED_RUN.getId(),
                HpNgaEntityType.HpNgaSupportedEntityType.GHERKIN_AUTOMATED_RUN.getId(),
                HpNgaEntityType.HpNgaSupportedEntityType.MANUAL_RUN.getId(),
                HpNgaEntityType.HpNgaSupportedEntityType.RUN_SUITE.getId());
    }
}
