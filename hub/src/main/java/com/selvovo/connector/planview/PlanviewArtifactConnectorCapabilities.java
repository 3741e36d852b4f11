/*
 * Declares connector-level capabilities: person search is offered on the fields published by the
 * person search operation, and authentication is reported as separable from repository validation.
 */
package com.selvovo.connector.planview;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactConnectorCapabilitiesOperation;
import com.selvovo.connector.planview.search.PlanviewSearchPersonOperation;

import java.util.Set;

public class PlanviewArtifactConnectorCapabilities extends DefineArtifactConnectorCapabilitiesOperation {

    @Override
    protected Set<Field<?>> getSupportedPersonSearchFields() {
        return PlanviewSearchPersonOperation.SEARCHABLE_FIELDS;
    }

    @Override
    protected boolean supportsDistinctAuthenticationAndValidation() {
        return true;
    }

}
