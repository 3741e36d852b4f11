/*
 * Lists top-level entity states for the current type and process. It builds the where clause from
 * the type label and process id in the context, and it requests the fields needed to filter on
 * them.
 */
package com.selvovo.connector.taucraft.targetprocess.options;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessFieldTemplates;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessFields;

public class TargetprocessListStatusOperation
        extends TargetprocessListValueWithLabelOptionsOperation {
    @Override
    protected String getFields(Field<?> field) {
        return "Id,Name,EntityType,Process,ParentEntityState";
    }

    @Override
    protected String getWhereClause(Field<?> field) {
        // For type "Bug" and process 7, the clause is "(EntityType.Name eq 'Bug') and (Process.Id
        // eq 7) and (ParentEntityState is null)". The last term keeps only states without a parent
        // state.
        return "(EntityType.Name eq '" + getTypeName() + "') and " +
                "(Process.Id eq " + getProcessId() + ") and " +
                "(ParentEntityState is null)";
    }

    /**
     * Inserted unquoted into the clause, so the id is compared as a number.
     */
    private String getProcessId() {
        return getContext().getAttributeChecked(TargetprocessFieldTemplates.PROCESS).getId();
    }

    private String getTypeName() {
        return getContext().getAttributeChecked(TargetprocessFields.TYPE).getLabel();
    }
}
