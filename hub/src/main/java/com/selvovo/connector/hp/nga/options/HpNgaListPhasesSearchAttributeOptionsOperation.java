/*
 * Provides phase options for search attributes with the same entity-scoped phase URL as
 * HpNgaListPhasesOperation, and returns only the Any option for six test and run types.
 */
package com.selvovo.connector.hp.nga.options;

import com.google.common.collect.ImmutableSet;
import com.selvovo.connector.hp.nga.HpNgaEntityType;

import java.util.Set;

/**
 * Provides search attribute options for phases
 * 
 */
public class HpNgaListPhasesSearchAttributeOptionsOperation extends HpNgaListSearchAttributeOptionsOperation {
    @Override
    protected String getCollectionUrl(String reference) {
        // The reference is ignored, so the URL depends only on the type of the artifact in
        // context.
        return HpNgaListPhasesOperation.buildListPhasesUrl(getContext());
    }

    @Override
    protected Set<String> getUnsupportedArtifactTypes() {
        return ImmutableSet.of(HpNgaEntityType.HpNgaSupportedEntityType.AUTOMATED_TEST.getId(),
                HpNgaEntityType.HpNgaSupportedEntityType.AUTOMATED_RUN.getId(),
                HpNgaEntityType.HpNgaSupportedEntityType.GHERKIN_AUTOMATED_RUN.getId(),
                HpNgaEntityType.HpNgaSupportedEntityType.MANUAL_RUN.getId(),
                HpNgaEntityType.HpNgaSupportedEntityType.RUN_SUITE.getId(),
                HpNgaEntityType.HpNgaSupportedEntityType.TEST_SUITE.getId());
    }
}
