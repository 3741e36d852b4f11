/*
 * Query record for the sc_item_option_mtom table. It requests only the sc_item_option reference,
 * plus sys_id, which the inherited getNecessaryFields adds to any non-empty field list. Results
 * are deserialized through VariableOwnershipList.
 */
package com.selvovo.connector.servicenow.servicedesk.model;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class ServiceDeskVariableOwnership extends SingleTableStandardQueryRecord<ResultList.VariableOwnershipList> {

    @SerializedName(value = "sc_item_option")
    private Map<String, String> variableOption;

    @Override
    public @NonNull String getTableName() {
        return "sc_item_option_mtom";
    }

    @Override
    public @NonNull Class<ResultList.VariableOwnershipList> getListClass() {
        return ResultList.VariableOwnershipList.class;
    }

    @Override
    protected @NonNull List<String> getFieldNames() {
        return ImmutableList.of("sc_item_option");
    }

    public @Nullable String getVariableOption() {
        // The reference arrives as a JSON object, and only its "value" entry is returned; null
        // when sc_item_option was absent from the response.
        return variableOption == null ? null : variableOption.get("value");
    }
}
