/*
 * Maps one status entry from a v3 field permission response: the status object and the list of
 * role, field, project and access-level permission entries that apply to it. Callers can read only
 * the number of permission entries.
 */
package com.selvovo.connector.intland.codebeamer.model.v3;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerV3TrackerFieldStatusPermission {

    @SerializedName("status")
    private CodeBeamerV3Object status;

    @SerializedName("permissions")
    @Nullable
    private List<CodeBeamerV3PermissionRole> permissions;

    /**
     * Gson fills these entries, but nothing outside this class reads them; they exist only to be
     * counted.
     */
    private class CodeBeamerV3PermissionRole {

        @SerializedName("role")
        @Nullable
        private CodeBeamerV3Object role;

        @SerializedName("field")
        private CodeBeamerV3Object field;

        @SerializedName("project")
        @Nullable
        private CodeBeamerV3Object project;

        @SerializedName("accessLevel")
        private String accessLevel;
    }

    /**
     * A missing "permissions" key leaves the list null, which counts as 0 instead of throwing.
     */
    public int getPermissionsSize() {
        if(permissions != null) {
            return permissions.size();
        }

        return 0;
    }
}
