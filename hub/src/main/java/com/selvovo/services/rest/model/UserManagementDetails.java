/*
 * Holds an id, a display name, two access flags and a list of role names. The role list is copied
 * into an immutable list. Construction throws NullPointerException if id or displayName is null.
 */
package com.selvovo.services.rest.model;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

public class UserManagementDetails {
	private final String id;
	private final boolean userManagementEnabled;
	private final boolean hasFullAccess;
	private final List<String> userRoles;
	private final String displayName;

	/**
	 * Parameter order differs from field order: id comes last and displayName comes just before
	 * it.
	 */
	public UserManagementDetails(boolean userManagementEnabled, boolean hasFullAccess, @NonNull List<String> userRoles, String displayName, String id) {
		super();
		this.userManagementEnabled = userManagementEnabled;
		this.hasFullAccess = hasFullAccess;
		this.userRoles = ImmutableList.copyOf(userRoles);
		this.displayName = Preconditions.checkNotNull(displayName);
		this.id = Preconditions.checkNotNull(id);
	}

	public String getId() {
		return id;
	}

	public boolean isUserManagementEnabled() {
		return userManagementEnabled;
	}

	/**
	 * Named isFullAccessUser, while the field it reads is hasFullAccess.
	 */
	public boolean isFullAccessUser() {
		return hasFullAccess;
	}

	@NonNull
	public List<String> getUserRoles() {
		return userRoles;
	}

	public String getDisplayName() {
		return displayName;
	}
}
