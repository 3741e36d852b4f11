/*
 * Query record for the item_option_new table that requests the variable_set reference plus sys_id.
 * Results are read into the same VariableOwnershipList as the variable ownership record.
 */
package com.selvovo.connector.servicenow.servicedesk.model;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class ServiceDeskVariableSetOwnership extends SingleTableStandardQueryRecord<ResultList.VariableOwnershipList> {

    @SerializedName(value = "variable_set")
    private Map<String, String> variableOption;

    /**
     * Not listed in getFieldNames, unlike in ServiceDeskVariableSets, so a query limited to the
     * necessary fields does not ask for it.
     */
    @SerializedName(value = "variable_set.type")
    private String type;

    @Override
    public @NonNull String getTableName() {
        return "item_option_new";
    }

    @Override
    public @NonNull Class<ResultList.VariableOwnershipList> getListClass() {
        return ResultList.VariableOwnershipList.class;
    }

    @Override
    protected @NonNull List<String> getFieldNames() {
        return ImmutableList.of("variable_set");
    }

    /**
     * Returns the "value" entry of the variable_set reference object, or null when that object is
     * absent.
     */
    public @Nullable String getVariableOption() {
        return variableOption == null ? null : variableOption.get("value");
    }

    public @Nullable String getType() {
        return type;
    }

}
