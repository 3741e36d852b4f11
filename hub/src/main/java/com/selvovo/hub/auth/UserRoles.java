/*
 * Wraps a user's role names after discarding unknown ones, then answers permission checks by
 * matching them against the fixed role groups. The private constructor makes create the only way
 * in, so every instance holds recognised names only.
 */
package com.selvovo.hub.auth;

import java.util.List;
import java.util.stream.Collectors;

public class UserRoles {

    private static final List<String> ALL_ROLES;

    static {
        ALL_ROLES = KeycloakRoles.getAll();
    }

    private static final List<String> APPROVED_ACCESS_ROLES;

    static {
        APPROVED_ACCESS_ROLES = KeycloakRoles.getApprovedAccessRoles();
    }

    private static final List<String> FULL_ACCESS_ROLES;

    static {
        FULL_ACCESS_ROLES = KeycloakRoles.getFullAccessRoles();
    }

    private static final List<String> APPROVED_SUPPLEMENTARY_ROLES;

    static {
        APPROVED_SUPPLEMENTARY_ROLES = KeycloakRoles.getApprovedSupplementaryRoles();
    }

    private final List<String> roles;

    public static UserRoles create(List<String> roles) {
        return new UserRoles(getFilteredRoles(roles));
    }

    private static List<String> getFilteredRoles(List<String> roles) {
        // Keeps order and duplicates, so [USER, "x", USER] becomes [USER, USER]; an empty input
        // gives an empty list.
        return roles.stream().filter(ALL_ROLES::contains).collect(Collectors.toList());
    }

    /**
     * True for any access or supplementary role, so a user holding only the delete-artifact-pairs
     * role still passes.
     */
    public boolean hasApprovedUserRole() {
        return this.roles.stream()
                .anyMatch(r -> APPROVED_ACCESS_ROLES.contains(r) || APPROVED_SUPPLEMENTARY_ROLES.contains(r));
    }

    public boolean hasFullAccessUserRole() {
        return this.roles.stream().anyMatch(FULL_ACCESS_ROLES::contains);
    }

    /**
     * Tied to full access, so a user whose only role is troubleshooting is approved but gets no
     * write permission.
     */
    public boolean hasWritePermissions() {
        return hasFullAccessUserRole();
    }

    /**
     * Follows the approved-role check rather than the administrator check.
     */
    public boolean isUserManagementEnabled() {
        return hasApprovedUserRole();
    }

    public boolean hasDeleteArtifactPairsPermission() {
        return this.roles.stream().anyMatch(KeycloakRoles.DELETE_ARTIFACT_PAIRS::equals);
    }

    public boolean isAdministrator() {
        return this.roles.stream().anyMatch(KeycloakRoles.ADMINISTRATOR::equals);
    }

    private UserRoles(List<String> roles) {
        this.roles = roles;
    }

    public List<String> getRoles() {
        return this.roles;
    }
}
