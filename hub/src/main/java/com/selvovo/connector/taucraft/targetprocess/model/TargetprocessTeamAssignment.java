/*
 * Gson-mapped entity that adds a nested assignable object, read from the JSON key "Assignable", to
 * the named-entity fields it inherits.
 */
package com.selvovo.connector.taucraft.targetprocess.model;

import com.google.gson.annotations.SerializedName;

public class TargetprocessTeamAssignment extends TargetprocessNamedEntity {

    @SerializedName("Assignable")
    private TargetprocessAssignableEntity assignable;

    public TargetprocessAssignableEntity getAssignable() {
        return assignable;
    }
}
