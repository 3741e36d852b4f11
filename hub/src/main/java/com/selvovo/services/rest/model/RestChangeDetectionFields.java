/*
 * Splits fields for change detection into those that flow and those that do not. Both lists are
 * stored as passed, with no copy and no null check.
 */
package com.selvovo.services.rest.model;

import java.util.List;

public class RestChangeDetectionFields {
    public List<RestField> getFlowingFields() {
        return flowingFields;
    }

    public List<RestField> getNonFlowingFields() {
        return nonFlowingFields;
    }

    private final List<RestField> flowingFields;
    private final List<RestField> nonFlowingFields;

    public RestChangeDetectionFields(List<RestField> flowingFields, List<RestField> nonFlowingFields) {
        super();
        this.flowingFields = flowingFields;
        this.nonFlowingFields = nonFlowingFields;
    }

}
