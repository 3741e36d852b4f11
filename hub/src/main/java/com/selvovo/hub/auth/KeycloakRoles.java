/*
 * Holds the role names the hub recognises and groups them into fixed immutable lists, which
 * UserRoles reads once to filter and test a user's roles.
 */
package com.selvovo.hub.auth;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class KeycloakRoles {
	public static final String ADMINISTRATOR = "TasktopAdmin";
	public static final String USER = "TasktopUser";
	public static final String TROUBLESHOOTING = "TasktopTroubleshootingUser";

	public static final String DELETE_ARTIFACT_PAIRS = "TasktopDeleteArtifactPairsUser";
	public static final String VIEW_ARTIFACT_PAIR_DETAILS = "TasktopViewArtifactPairDetailsUser";

	/**
	 * Access roles come first, then supplementary ones, giving five names; UserRoles.create drops
	 * any role outside this list.
	 */
	public static List<String> getAll() {
        return ImmutableList.<String> builder().addAll(getApprovedAccessRoles())
                .addAll(getApprovedSupplementaryRoles()).build();
    }

	/**
	 * Leaves out the troubleshooting role, so that role grants approved access but not full access
	 * or write permission.
	 */
	public static List<String> getFullAccessRoles() {
		return ImmutableList.of(KeycloakRoles.USER, KeycloakRoles.ADMINISTRATOR);
	}

    public static List<String> getApprovedAccessRoles() {
        return ImmutableList.of(KeycloakRoles.USER, KeycloakRoles.TROUBLESHOOTING, KeycloakRoles.ADMINISTRATOR);
    }

    public static List<String> getApprovedSupplementaryRoles() {
        return ImmutableList.of(DELETE_ARTIFACT_PAIRS, VIEW_ARTIFACT_PAIR_DETAILS);
    }

    /**
     * Private, so the class is used only through its constants and static methods.
     */
    private KeycloakRoles() {

    }
}
