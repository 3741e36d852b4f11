/*
 * Gson model of one field definition: a type code, a name, a display name and three flags. The
 * type and string getters throw NullPointerException through checkNotNull when the value was
 * missing from the JSON. The flags fall back to false instead. toString tolerates nulls, so it
 * works on partly filled instances.
 */
package com.selvovo.connector.mozilla.bugzilla.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class BugzillaFieldInformation {

    /**
     * Filled from the numeric code through the SerializedName values declared on
     * BugzillaFieldType.
     */
    @Nullable
    private BugzillaFieldType type;
    @Nullable
    private String name;
    @Nullable
    @SerializedName("display_name")
    private String displayName;

    @SerializedName("is_mandatory")
    private boolean isMandatory;
    @SerializedName("is_custom")
    private boolean isCustom;
    @SerializedName("is_on_bug_entry")
    private boolean isSpecifiableOnCreation;

    public BugzillaFieldType getType() {
        return Preconditions.checkNotNull(type);
    }

    public String getName() {
        return Preconditions.checkNotNull(name);
    }

    public String getDisplayName() {
        return Preconditions.checkNotNull(displayName);
    }

    public boolean isMandatory() {
        return this.isMandatory;
    }

    public boolean isCustom() {
        return this.isCustom;
    }

    public boolean isSpecifiableOnCreation() {
        return isSpecifiableOnCreation;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass())
                .add("type", type)
                .add("name", name)
                .add("is_custom", isCustom)
                .add("display_name", displayName)
                .toString();
    }

}
