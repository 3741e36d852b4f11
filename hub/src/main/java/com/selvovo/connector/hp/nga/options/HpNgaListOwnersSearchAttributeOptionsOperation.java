/*
 * Supplies search-attribute options for owner-style fields by listing the workspace user
 * collection through the shared flow in HpNgaListSearchAttributeOptionsOperation.
 */
package com.selvovo.connector.hp.nga.options;

import com.google.common.collect.ImmutableSet;
import com.selvovo.connector.hp.nga.HpNgaEntityType;
import com.selvovo.connector.hp.nga.url.HpNgaUrlBuilder;

import java.util.Set;

/**
 * Provides search attribute options for owner-like fields
 * 
 */
public class HpNgaListOwnersSearchAttributeOptionsOperation extends HpNgaListSearchAttributeOptionsOperation {
    @Override
    protected String getCollectionUrl(String reference) {
        // The reference argument is ignored, so every owner field reads the same user collection.
        return HpNgaUrlBuilder.buildWorkspaceUserCollectionUrl();
    }

    @Override
    protected Set<String> getUnsupportedArtifactTypes() {
        // For these four run-related types the base class returns only the Any option and sends no
        // request.
        return ImmutableSet.of(HpNgaEntityType.HpNgaSupportedEntityType.AUTOMATED_RUN.getId(),
                HpNgaEntityType.HpNgaSupportedEntityType.GHERKIN_AUTOMATED_RUN.getId(),
                HpNgaEntityType.HpNgaSupportedEntityType.MANUAL_RUN.getId(),
                HpNgaEntityType.HpNgaSupportedEntityType.RUN_SUITE.getId());
    }
}
