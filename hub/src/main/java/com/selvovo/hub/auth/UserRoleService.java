/*
 * Contract for reading a request's role names, with an option to bypass any cache.
 */
package com.selvovo.hub.auth;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface UserRoleService {

    List<String> getRoles(HttpServletRequest request, boolean clearCache);
}
