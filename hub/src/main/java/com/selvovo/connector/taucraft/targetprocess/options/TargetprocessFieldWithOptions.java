/*
 * Maps field identities to the plural path from which their selectable options are fetched.
 * Several identities share one path. For example, Team, ResponsibleTeam, AssignedTeams and
 * TeamStates all resolve to "Teams". The static lookup is the only public entry point.
 */
package com.selvovo.connector.taucraft.targetprocess.options;

import org.eclipse.jdt.annotation.Nullable;

public enum TargetprocessFieldWithOptions {
    PROJECT("Project", "Projects"),
    PROJECTS("Projects", "Projects"),
    TEAMS("Team", "Teams"),
    ENTITY_TYPES("EntityType", "EntityTypes"),
    RESPONSIBLE_TEAM("ResponsibleTeam", "Teams"),
    ASSIGNED_TEAMS("AssignedTeams", "Teams"),
    /**
     * TeamStates resolves to the Teams path, not to a states path.
     */
    TEAM_STATES("TeamStates", "Teams"),
    
    RELEASES("Release", "Releases"),
    LINKED_RELEASE("LinkedRelease", "Releases"),
    
    ITERATION("Iteration", "Iterations"),
    ITERATIONS("Iterations", "Iterations"),
    LINKED_ITERATION("LinkedIteration", "Iterations"),
    
    TEAM_ITERATION("TeamIteration", "TeamIterations"),
    TEAM_ITERATIONS("TeamIterations", "TeamIterations"),
    LINKED_TEAM_ITERATION("LinkedTeamIteration", "TeamIterations"),
    
    SEVERITY("Severity", "Severities"),
    ENTITYSTATE("EntityState", "EntityStates"),
    PRIORITY("Priority", "Priorities"),
    REQUESTTYPE("RequestType", "RequestTypes"),
    TAGS("Tags", "Tags"),
    PROCESS("Process", "Processes");

    private final String fieldId;

    private final String optionsPath;

    TargetprocessFieldWithOptions(String fieldId, String optionsPath) {
        this.fieldId = fieldId;
        this.optionsPath = optionsPath;
    }

    private String getFieldId() {
        return fieldId;
    }

    private String getOptionsPath() {
        return optionsPath;
    }

    /**
     * Linear, case-sensitive scan on fieldId, where the first match wins. "LinkedRelease" gives
     * "Releases". An unknown identity gives null, and a null identity throws NullPointerException.
     * This static overload is distinct from the private no-argument instance getter of the same
     * name.
     */
    @Nullable
    public static String getOptionsPath(String identity) {
        for (TargetprocessFieldWithOptions field : TargetprocessFieldWithOptions.values()) {
            if (identity.equals(field.getFieldId())) {
                return field.getOptionsPath();
            }
        }
        return null;
    }
}
