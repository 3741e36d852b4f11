/*
 * Keeps the current user per thread, so each request-handling thread sees only the context set on
 * it.
 */
package com.selvovo.hub.auth;

import com.google.common.base.Preconditions;

import java.security.Principal;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class UserContextService {

    /**
     * Starts empty on every thread, so getUser returns an empty Optional rather than null before
     * setUser runs.
     */
    private final ThreadLocal<Optional<UserContext>> user = ThreadLocal.withInitial(() -> Optional.empty());

    UserContextService() {
    }

    public void setUser(Optional<UserContext> user) {
        this.user.set(Preconditions.checkNotNull(user, "Must provide user"));
    }

    public Optional<UserContext> getUser() {
        return this.user.get();
    }

    /**
     * Empty when no user is set.
     */
    public Optional<String> getUserName() {
        return user.get().map(UserContext::getPrincipal).map(Principal::getName);
    }
}
