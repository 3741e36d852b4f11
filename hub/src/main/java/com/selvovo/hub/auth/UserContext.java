/*
 * Pairs an authenticated principal with its filtered roles; Lombok's generated constructor rejects
 * null for either field.
 */
package com.selvovo.hub.auth;

import java.security.Principal;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class UserContext {
    @NonNull
    private final Principal principal;
    @NonNull
    private final UserRoles userRoles;
}
