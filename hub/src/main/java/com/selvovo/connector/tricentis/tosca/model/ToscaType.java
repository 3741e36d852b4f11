/*
 * Gson-mapped holder for a type description read from the JSON keys Name, Attributes and
 * Associations. Only the attributes are exposed, through a getter that turns an absent list into
 * an empty one, while toString prints all three fields.
 */
package com.selvovo.connector.tricentis.tosca.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class ToscaType {
    @SerializedName("Name")
    @Nullable
    private String name;

    @SerializedName("Attributes")
    @Nullable
    private List<ToscaTypeAttribute> attributes;

    @SerializedName("Associations")
    @Nullable
    private List<ToscaTypeAssociation> associations;

    /**
     * Callers can iterate the result without a null check. When the JSON had no Attributes key,
     * the immutable empty list is returned, so adding to it fails; otherwise the parsed list
     * itself is returned.
     */
    public @NonNull List<ToscaTypeAttribute> getAttributes() {
        return attributes == null ? Collections.emptyList() : Preconditions.checkNotNull(attributes);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("name", name).add("attributes", attributes)
                .add("associations", associations).toString();
    }

}
