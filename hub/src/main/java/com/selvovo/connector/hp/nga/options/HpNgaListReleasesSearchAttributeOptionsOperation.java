/*
 * Provides release options for search attributes by querying the collection named by the
 * reference, and returns only Any for six test, epic and task types.
 */
package com.selvovo.connector.hp.nga.options;

import com.google.common.collect.ImmutableSet;
import com.selvovo.connector.hp.nga.HpNgaEntityType;
import com.selvovo.connector.hp.nga.url.HpNgaUrlBuilder;

import java.util.Set;

/**
 * Provides search attribute options for releases
 * 
 */
public class HpNgaListReleasesSearchAttributeOptionsOperation extends HpNgaListSearchAttributeOptionsOperation {
    @Override
    protected String getCollectionUrl(String reference) {
        // The reference here is the field identity that the base class's listOptions passes in.
        return HpNgaUrlBuilder.buildEntityCollectionUrl(reference);
    }

    @Override
    protected Set<String> getUnsupportedArtifactTypes() {
        return ImmutableSet.of(HpNgaEntityType.HpNgaSupportedEntityType.AUTOMATED_TEST.getId(),
                HpNgaEntityType.HpNgaSupportedEntityType.EPIC.getId(),
                HpNgaEntityType.HpNgaSupportedEntityType.GHERKIN_TEST.getId(),
                HpNgaEntityType.HpNgaSupportedEntityType.MANUAL_TEST.getId(),
                HpNgaEntityType.HpNgaSupportedEntityType.TEST_SUITE.getId(),
                HpNgaEntityType.HpNgaSupportedEntityType.TASK.getId());
    }
}
