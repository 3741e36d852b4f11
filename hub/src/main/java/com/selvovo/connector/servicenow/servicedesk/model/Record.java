package com.selvovo.connector.servicenow.servicedesk.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.MoreObjects.ToStringHelper;
import com.google.common.base.Preconditions;
import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * A row of a ServiceNow table, identified by its sys_id.
 */
public abstract class Record {

    /**
     * This stays null when the JSON row has no sys_id. getSysId passes that null on, and
     * getSysIdChecked rejects it.
     */
    @SerializedName("sys_id")
    protected @Nullable String sysId;

    public @Nullable String getSysId() {
        return sysId;
    }

    /**
     * Throws NullPointerException when the record carries no sys_id.
     */
    public @NonNull String getSysIdChecked() {
        return Preconditions.checkNotNull(sysId, "Record has no sys_id");
    }

    /**
     * A helper already holding the sys_id, for subclasses to add their own fields to.
     */
    protected ToStringHelper getToStringHelper() {
        // toStringHelper(this) uses the runtime class's simple name, so a subclass's output is
        // labelled with the subclass name.
        return MoreObjects.toStringHelper(this).add("sys_id", sysId);
    }

    @Override
    public String toString() {
        return getToStringHelper().toString();
    }
}
