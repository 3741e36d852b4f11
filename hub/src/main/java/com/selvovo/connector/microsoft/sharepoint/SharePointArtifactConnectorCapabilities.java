/*
 * Reports SharePoint connector abilities to the framework base class: the person fields usable in
 * searches, and that authentication and repository validation are separate steps.
 */
package com.selvovo.connector.microsoft.sharepoint;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactConnectorCapabilitiesOperation;
import com.selvovo.connector.microsoft.sharepoint.schema.SharePointPersonSchema;

import java.util.Set;

public class SharePointArtifactConnectorCapabilities extends DefineArtifactConnectorCapabilitiesOperation {

    @Override
    protected Set<Field<?>> getSupportedPersonSearchFields() {
        return ImmutableSet.of(SharePointPersonSchema.ID, SharePointPersonSchema.EMAIL,
                SharePointPersonSchema.USERNAME, SharePointPersonSchema.TITLE);
    }

    /**
     * Matches the connector, which binds validation and authentication to two different operation
     * classes.
     */
    @Override
    protected boolean supportsDistinctAuthenticationAndValidation() {
        return true;
    }

}
