/*
 * Gson-mapped description of one type attribute: its name, optional allowed values, read-only flag
 * and type. The getters shield callers from JSON keys that are absent.
 */
package com.selvovo.connector.tricentis.tosca.model;

import com.google.common.base.Preconditions;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class ToscaTypeAttribute {
    @SerializedName("Name")
    @Nullable
    private String name;

    @SerializedName("PossibleValues")
    @Nullable
    private String possibleValues[];

    @SerializedName("ReadOnly")
    private Boolean readOnly;

    @SerializedName("Type")
    @Nullable
    private String type;

    @Nullable
    public String getName() {
        return name;
    }

    /**
     * Returns a copy, so callers can't alter the parsed array; an absent PossibleValues key yields
     * an empty array.
     */
    public @NonNull String[] getPossibleValues() {
        return possibleValues == null ? new String[] {}
                : Arrays.copyOf(possibleValues, Preconditions.checkNotNull(possibleValues).length);
    }

    /**
     * A missing ReadOnly key counts as writable, so false is returned.
     */
    public Boolean isReadOnly() {
        if (readOnly == null)
            return false;
        else
            return readOnly;
    }

    public @Nullable String getType() {
        return type;
    }
}
