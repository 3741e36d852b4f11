/*
 * Holds parent ValueWithLabel values keyed by field identity, as built by
 * PlanviewParentFieldsRetriever, and exposes the project entry.
 */
package com.selvovo.connector.planview.crud.retrieve;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.schema.PlanviewFieldTemplates;

import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

class PlanviewParentFields {
    private final Map<String, ValueWithLabel> fields;

    PlanviewParentFields(Map<String, ValueWithLabel> fields) {
        this.fields = fields;
    }

    /**
     * Throws NullPointerException with a message when the map has no PROJECT entry, for example
     * when the parent search found no row.
     */
    ValueWithLabel getProject() {
        return Preconditions.checkNotNull(getValue(PlanviewFieldTemplates.PROJECT.getIdentity()),
                "No project key found in fields");
    }

    private @Nullable ValueWithLabel getValue(String fieldId) {
        return fields.get(fieldId);
    }
}
