/*
 * Wraps the list of users read from a server response.
 */
package com.selvovo.connector.cherwell.servicemanagement.model;

import static com.google.common.base.MoreObjects.firstNonNull;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Represents list of user from the container.
 */
public class ServiceManagementUsers {
	@Nullable
	private List<ServiceManagementUser> users;

	/**
	 * Returns an empty immutable list when the users key was absent.
	 */
	public List<ServiceManagementUser> getUsers() {
		return firstNonNull(users, ImmutableList.<ServiceManagementUser> of());
	}

}
