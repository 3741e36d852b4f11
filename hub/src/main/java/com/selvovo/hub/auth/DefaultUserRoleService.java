/*
 * Fallback Spring component that grants no roles to anyone, ignoring both the request and the
 * cache flag.
 */
package com.selvovo.hub.auth;

import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Component;

@Component
class DefaultUserRoleService implements UserRoleService {
    @Override
    public List<String> getRoles(HttpServletRequest request, boolean clearCache) {
        // An empty list leaves UserRoles reporting no approved, full-access or administrator role.
        return ImmutableList.<String>of();
    }
}
