/*
 * Query record for the io_set_item table. It asks for the variable_set reference, its dotted type
 * field and sys_id, and collects results in VariableSetOwnerShipList.
 */
package com.selvovo.connector.servicenow.servicedesk.model;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class ServiceDeskVariableSets extends SingleTableStandardQueryRecord<ResultList.VariableSetOwnerShipList> {

    @SerializedName(value = "variable_set")
    private Map<String, String> variableSetValue;

    /**
     * The dotted name matches the requested field variable_set.type exactly, so Gson reads it as
     * one flat key of the returned record.
     */
    @SerializedName(value = "variable_set.type")
    private String type;

    @Override
    public @NonNull String getTableName() {
        return "io_set_item";
    }

    @Override
    public @NonNull Class<ResultList.VariableSetOwnerShipList> getListClass() {
        return ResultList.VariableSetOwnerShipList.class;
    }

    @Override
    protected @NonNull List<String> getFieldNames() {
        return ImmutableList.of("variable_set", "variable_set.type");
    }

    /**
     * Only the "value" entry of the reference object is exposed; null when variable_set was not
     * returned.
     */
    public @Nullable String getVariableSetValue() {
        return variableSetValue == null ? null : variableSetValue.get("value");
    }

    public @Nullable String getType() {
        return type;
    }

}
