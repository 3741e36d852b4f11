package com.selvovo.internal.services.rest;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.auth.UserContextService;
import com.selvovo.hub.auth.UserRoles;
import com.selvovo.services.rest.RestEndpointPaths;
import com.selvovo.services.rest.model.UserManagementDetails;

import javax.inject.Inject;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Web service that returns the details of the user of the request, from the user context that UserContextFilter
 * sets up; that filter clears the role cache on the details path, so the roles are read afresh.
 */
@RestController
@RequestMapping(RestEndpointPaths.USER_MANAGEMENT)
public class UserManagementWebService {

	static final String PATH_DETAILS = "details";

	private final UserContextService userContextService;

	@Inject
	UserManagementWebService(UserContextService userContextService) {
		this.userContextService = userContextService;
	}

	/**
	 * Without an authenticated user, user management is off and full access is assumed, as the filters assume it.
	 */
	@GetMapping(PATH_DETAILS)
	public UserManagementDetails retrieveDetails() {
		// Without a user: management off, full access, no roles and empty names.
		return userContextService.getUser().map(user -> {
			UserRoles roles = user.getUserRoles();
			String name = user.getPrincipal().getName();
			// The principal's name fills both name fields of the details.
			return new UserManagementDetails(roles.isUserManagementEnabled(), roles.hasFullAccessUserRole(),
					roles.getRoles(), name, name);
		}).orElseGet(() -> new UserManagementDetails(false, true, ImmutableList.of(), "", ""));
	}
}
